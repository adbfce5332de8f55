package com.garnovel.carrefourkuwait.managers;

import org.json.JSONObject;

/**
 * Outcome of one GNetworkManager call. On success it holds the JSON body and a null message; on
 * failure the body is null and the message is the text to show the user.
 */
public class GApiResponseWrapper {

    private final JSONObject jsonObjectResponse;
    private final boolean success;
    private final String message;

    public GApiResponseWrapper(JSONObject jsonObjectResponse, boolean success, String message) {
        this.jsonObjectResponse = jsonObjectResponse;
        this.success = success;
        this.message = message;
    }

    public JSONObject getJsonObjectResponse() {
        return jsonObjectResponse;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "success=" + success + ", message=" + message + ", response=" + jsonObjectResponse;
    }
}
