/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager), written for this
 * app: only the members it calls. It holds the sign-in callback LoginManager.registerCallback gives
 * it. The stand-in sign-in opens no Facebook screen, so no activity result is Facebook's and
 * onActivityResult returns false; LoginManager calls the callback itself.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }

    /** The manager Factory.create makes; LoginManager reaches the callback through it. */
    final class CallbackManagerImpl implements CallbackManager {

        private FacebookCallback<LoginResult> mLoginCallback;

        public void setLoginCallback(FacebookCallback<LoginResult> callback) {
            mLoginCallback = callback;
        }

        public FacebookCallback<LoginResult> getLoginCallback() {
            return mLoginCallback;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}
