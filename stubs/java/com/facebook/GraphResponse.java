/*
 * Stand-in for the Facebook SDK's GraphResponse (com.facebook.GraphResponse), written for this app:
 * only what it uses. The answer of a GraphRequest.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJsonObject;

    public GraphResponse(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return mJsonObject;
    }
}
