/*
 * Stand-in for Google Play services' GcmListenerService (com.google.android.gms.gcm.GcmListenerService),
 * written for this app: only the member it overrides. A push message is delivered by starting the
 * service with the message as the intent's extras: onMessageReceived gets extra "from" as the
 * sender and all the extras as the data, on the thread that starts the service.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            onMessageReceived(intent.getStringExtra("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
