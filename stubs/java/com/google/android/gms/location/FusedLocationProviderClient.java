/*
 * Stand-in for Google Play services' FusedLocationProviderClient
 * (com.google.android.gms.location.FusedLocationProviderClient), written for this app: only the
 * member it calls. The last location is the newest last known location of the GPS, network and
 * fused providers of Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {

    private final Context mContext;

    public FusedLocationProviderClient(Context context) {
        mContext = context;
    }

    /** Succeeds with null when no provider has a location; fails without location permission. */
    public Task<Location> getLastLocation() {
        try {
            return Task.forResult(LocationProviders.lastKnown(mContext));
        } catch (SecurityException e) {
            return Task.forException(e);
        }
    }
}
