package com.garnovel.carrefourkuwait.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background beacon scan, started from GHomeActivity.beaconHandling when Bluetooth is on.
 * Scanning for beacons (the Kontakt project of GConstants.KONTAKT_PROJECT_ID) needs a Bluetooth LE
 * device and the beacon SDK, neither of which is available here, so the service has nothing to
 * scan with: each start stops it again at once.
 */
public class BackgroundScanService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
