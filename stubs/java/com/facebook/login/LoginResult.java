/*
 * Stand-in for the Facebook SDK's LoginResult (com.facebook.login.LoginResult), written for this
 * app: only the members it calls. A finished sign-in.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }
}
