/*
 * Stand-in for the Gigya Android SDK's profile model, read from the profile's JSON. Numbers are
 * null when absent, as the service leaves out what it doesn't know.
 */
package com.gigya.android.sdk.account.models;

import org.json.JSONObject;

public class Profile {
    private final JSONObject json;

    public Profile(JSONObject json) {
        this.json = json;
    }

    static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    static Long whole(JSONObject json, String key) {
        return json.has(key) ? json.optLong(key) : null;
    }

    private Integer number(String key) {
        return json.has(key) ? json.optInt(key) : null;
    }

    public Integer getAge() {
        return number("age");
    }

    public Integer getBirthDay() {
        return number("birthDay");
    }

    public Integer getBirthMonth() {
        return number("birthMonth");
    }

    public Integer getBirthYear() {
        return number("birthYear");
    }

    public Long getFollowingCount() {
        return whole(json, "followingCount");
    }

    public String getFirstName() {
        return text(json, "firstName");
    }

    public String getLastName() {
        return text(json, "lastName");
    }

    public String getEmail() {
        return text(json, "email");
    }

    public String getGender() {
        return text(json, "gender");
    }

    public String getCity() {
        return text(json, "city");
    }

    public String getState() {
        return text(json, "state");
    }

    public String getCountry() {
        return text(json, "country");
    }

    public String getZip() {
        return text(json, "zip");
    }

    public String getPhotoURL() {
        return text(json, "photoURL");
    }

    public String getThumbnailURL() {
        return text(json, "thumbnailURL");
    }

    public String getInterests() {
        return text(json, "interests");
    }

    public String getLanguages() {
        return text(json, "languages");
    }

    public String getAddress() {
        return text(json, "address");
    }

    public String getHonors() {
        return text(json, "honors");
    }

    public String getBio() {
        return text(json, "bio");
    }

    public String getIndustry() {
        return text(json, "industry");
    }

    public String getReligion() {
        return text(json, "religion");
    }

    public String getInterestedIn() {
        return text(json, "interestedIn");
    }

    public String getRelationshipStatus() {
        return text(json, "relationshipStatus");
    }

    public String getHometown() {
        return text(json, "hometown");
    }

    public String getLocale() {
        return text(json, "locale");
    }

    public String getVerified() {
        return text(json, "verified");
    }

    public String getTimezone() {
        return text(json, "timezone");
    }
}
