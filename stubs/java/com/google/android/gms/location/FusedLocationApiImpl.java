/*
 * Part of the Google Play services location stand-in, written for this app (not a class of the
 * library): LocationServices.FusedLocationApi, handed on to Android's LocationManager. Updates of
 * the GPS, network and fused providers reach the listener on the main thread.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

final class FusedLocationApiImpl implements FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    @Override
    public Location getLastLocation(GoogleApiClient client) {
        return LocationProviders.lastKnown(client.getContext());
    }

    @Override
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener androidListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        LocationManager locationManager = LocationProviders.manager(client.getContext());
        for (String provider : LocationProviders.available(locationManager)) {
            // Only the fastest interval is used, as LocationManager's minimum time, and updates
            // come on the main looper; Play services aims at the request's interval and priority
            // and calls back on the calling thread's looper.
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, androidListener,
                    Looper.getMainLooper());
        }
        mListeners.put(listener, androidListener);
        return new PendingResult<>(new Status(LocationStatusCodes.SUCCESS));
    }

    @Override
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener androidListener = mListeners.remove(listener);
        if (androidListener != null) {
            LocationProviders.manager(client.getContext()).removeUpdates(androidListener);
        }
        return new PendingResult<>(new Status(LocationStatusCodes.SUCCESS));
    }
}
