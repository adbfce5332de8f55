/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook.AccessToken), written for this app: only
 * what it uses. The token of a signed-in user: a random string made at sign-in, with the user's
 * fields that GraphRequest's "me" request answers with.
 */
package com.facebook;

import org.json.JSONObject;

import java.util.UUID;

public final class AccessToken {

    private final String mToken = UUID.randomUUID().toString();
    private final JSONObject mUser;

    /** Made by LoginManager for the user it signed in. */
    public AccessToken(JSONObject user) {
        mUser = user;
    }

    public String getToken() {
        return mToken;
    }

    JSONObject getUser() {
        return mUser;
    }
}
