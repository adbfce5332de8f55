/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager), written for this
 * app: only the members it calls. A sign-in service for this machine: the user is the JSON object
 * in the Java system property "facebook.user" (e.g. {"id":"1","name":"Ann","email":"a@b.c",
 * "last_name":"Lee"}). No screen is shown and the permissions asked for are not checked: the
 * registered callback is answered on the main thread, with onSuccess for that user, onCancel when
 * the property is unset, onError when it is not a JSON object.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LoginManager {

    private static final String USER_PROPERTY = "facebook.user";

    private static LoginManager sInstance;

    /** Managers in the order their callbacks were registered; they belong to the activities. */
    private final List<WeakReference<CallbackManager.CallbackManagerImpl>> mManagers = new ArrayList<>();
    private AccessToken mAccessToken;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        CallbackManager.CallbackManagerImpl manager = (CallbackManager.CallbackManagerImpl) callbackManager;
        manager.setLoginCallback(callback);
        for (Iterator<WeakReference<CallbackManager.CallbackManagerImpl>> it = mManagers.iterator(); it.hasNext(); ) {
            CallbackManager.CallbackManagerImpl registered = it.next().get();
            if (registered == null || registered == manager) {
                it.remove();
            }
        }
        mManagers.add(new WeakReference<>(manager));
    }

    public void logOut() {
        mAccessToken = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = callbackFor(activity);
        final String userJson = System.getProperty(USER_PROPERTY);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userJson == null) {
                    mAccessToken = null;
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                try {
                    mAccessToken = new AccessToken(new JSONObject(userJson));
                } catch (JSONException e) {
                    mAccessToken = null;
                    if (callback != null) {
                        callback.onError(new FacebookException(USER_PROPERTY + " is not a JSON object", e));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(new LoginResult(mAccessToken));
                }
            }
        });
    }

    /**
     * The real SDK answers through the activity's onActivityResult and so reaches that activity's
     * CallbackManager. Here the answer goes to the newest callback declared inside the signing-in
     * activity's class (the app registers anonymous callbacks in the activity), else the newest.
     */
    private FacebookCallback<LoginResult> callbackFor(Activity activity) {
        FacebookCallback<LoginResult> newest = null;
        for (int i = mManagers.size() - 1; i >= 0; i--) {
            CallbackManager.CallbackManagerImpl manager = mManagers.get(i).get();
            if (manager == null || manager.getLoginCallback() == null) {
                continue;
            }
            FacebookCallback<LoginResult> callback = manager.getLoginCallback();
            Class<?> owner = callback.getClass().getEnclosingClass();
            if (owner != null && owner.isInstance(activity)) {
                return callback;
            }
            if (newest == null) {
                newest = callback;
            }
        }
        return newest;
    }
}
