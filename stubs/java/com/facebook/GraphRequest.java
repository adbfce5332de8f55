/*
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook.GraphRequest), written for this app:
 * only the members it calls. The "me" request answers with the fields of the user the access token
 * belongs to, as LoginManager read them from the system property "facebook.user" (all of them,
 * whatever the "fields" parameter asks for).
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    /** Answers on the main thread, after the current message, as the real request does. */
    public void executeAsync() {
        final JSONObject user = mAccessToken.getUser();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(user, new GraphResponse(user));
            }
        });
    }
}
