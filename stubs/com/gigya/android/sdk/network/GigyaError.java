/*
 * Stand-in for the Gigya Android SDK's error: one of the service's error codes and its message.
 */
package com.gigya.android.sdk.network;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GigyaError {
    private final int errorCode;
    private final String localizedMessage;

    public GigyaError(int errorCode, String localizedMessage) {
        this.errorCode = errorCode;
        this.localizedMessage = localizedMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }

    /**
     * The error as the service answers it. Its HTTP status is the code's first three digits.
     */
    public String getData() {
        Map<String, Object> data = new HashMap<>();
        data.put("errorCode", errorCode);
        data.put("errorMessage", localizedMessage);
        data.put("statusCode", errorCode / 1000);
        return new JSONObject(data).toString();
    }

    @Override
    public String toString() {
        return "GigyaError" + getData();
    }
}
