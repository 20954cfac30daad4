/*
 * Stand-in for the Gigya Android SDK's API response: the service's JSON answer.
 */
package com.gigya.android.sdk.api;

import org.json.JSONObject;

public class GigyaApiResponse {
    private final JSONObject json;

    public GigyaApiResponse(JSONObject json) {
        this.json = json;
    }

    public <T> T getField(String key, Class<T> type) {
        return type.cast(json.opt(key));
    }

    public String asJson() {
        return json.toString();
    }
}
