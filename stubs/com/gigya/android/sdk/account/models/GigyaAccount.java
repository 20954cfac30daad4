/*
 * Stand-in for the Gigya Android SDK's account model, read from the account's JSON as the
 * service gives it. Only the getters that the module reads are here.
 */
package com.gigya.android.sdk.account.models;

import org.json.JSONObject;

public class GigyaAccount {
    private JSONObject json = new JSONObject();

    /**
     * Lets the stand-in's site hand the account's JSON to the model class that the app asked for.
     */
    public void fill(JSONObject json) {
        this.json = json;
    }

    public String getUID() {
        return Profile.text(json, "UID");
    }

    public String getSocialProviders() {
        return Profile.text(json, "socialProviders");
    }

    public boolean isActive() {
        return json.optBoolean("isActive");
    }

    public boolean isVerified() {
        return json.optBoolean("isVerified");
    }

    public String getVerified() {
        return Profile.text(json, "verified");
    }

    public String getLoginProvider() {
        return Profile.text(json, "loginProvider");
    }

    public String getLastLogin() {
        return Profile.text(json, "lastLogin");
    }

    /**
     * Milliseconds since 1970, as the service gives it; null when absent.
     */
    public Long getCreatedTimestamp() {
        return Profile.whole(json, "createdTimestamp");
    }

    public Long getLastLoginTimestamp() {
        return Profile.whole(json, "lastLoginTimestamp");
    }

    public Profile getProfile() {
        JSONObject profile = json.optJSONObject("profile");
        return profile == null ? null : new Profile(profile);
    }
}
