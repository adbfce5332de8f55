/*
 * Runs on a worker thread for each start. It obtains a GCM token, posts it to the backend as a
 * guest profile, subscribes it to the topics, stores it with PreferenceUtils and marks
 * SENT_TOKEN_TO_SERVER true. Then it broadcasts REGISTRATION_COMPLETE locally with the token. Any
 * exception from getToken or subscribeTopics skips the remaining steps, sets the flag false and
 * sends no broadcast. GInstanceIDListenerService starts this service again whenever the token is
 * refreshed.
 */
package com.garnovel.carrefourkuwait.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.model.GGuestUserData;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GRegistrationIntentService extends IntentService {

    private static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    private static final String TAG = "RegIntentService";

    /**
     * Each entry becomes a /topics/ subscription; with only "global", the token joins
     * /topics/global.
     */
    private static final String[] TOPICS = {"global"};

    public GRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String resultToken = instanceID.getToken(PROJECT_NUMBER, "GCM", null);
            Log.i(TAG, "GCM Registration Token received");

            // The flag set below only records that these calls returned; the server reply is just
            // logged in sendRegistrationToServer. If subscribeTopics throws IOException, the token
            // is neither stored nor broadcast, and the flag becomes false.
            sendRegistrationToServer(resultToken);
            subscribeTopics(resultToken);
            PreferenceUtils.setDeviceToken(this, resultToken);
            sharedPreferences.edit().putBoolean(GQuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
            // Notify listeners that registration has completed.
            Intent registrationComplete = new Intent(GQuickstartPreferences.REGISTRATION_COMPLETE);
            // Receivers of the local broadcast read the token from the "deviceToken" extra.
            registrationComplete.putExtra("deviceToken",resultToken);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(GQuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }

    }
    /**
     * Builds a guest-profile request with brand, source, token, device type and current language,
     * serializes it with Gson and posts it to profile/CreateGuestProfile. A null token sends
     * nothing.
     */
    private void sendRegistrationToServer(String deviceToken) {
        if (deviceToken != null) {
            try {
                GGuestUserData requestObject = new GGuestUserData();
                requestObject.setBrand("happyME");
                requestObject.setSource("Mobile Device");
                requestObject.setDeviceID(deviceToken);
                requestObject.setDeviceType("Android");
                requestObject.setLanguage(GUtils.getLanguageString(this));
                Gson gson = new Gson();
                String jsonRequest = gson.toJson(requestObject);
                StringEntity requestEntity = new StringEntity(jsonRequest);
                GNetworkManager.post(this, "profile/CreateGuestProfile", requestEntity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper apiResponse) {
                        Log.d("","Response>>" + apiResponse);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // StringEntity's constructor declares UnsupportedEncodingException; in that case
                // the trace is printed and no post is made.
                e.printStackTrace();
            }
        }
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

}
