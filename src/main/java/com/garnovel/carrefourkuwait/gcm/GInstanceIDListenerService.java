package com.garnovel.carrefourkuwait.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called if InstanceID token is updated; restarts the registration service
     * to fetch the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Rerunning registration fetches the new token, posts it as a guest profile and
        // resubscribes to the topics.
        Intent intent = new Intent(this, GRegistrationIntentService.class);
        startService(intent);
    }
}
