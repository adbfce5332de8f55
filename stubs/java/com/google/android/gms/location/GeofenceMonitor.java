/*
 * Part of the Google Play services geofencing stand-in, written for this app (not a class of the
 * library): LocationServices.GeofencingApi. It keeps the fences added per PendingIntent and, while
 * any are kept, listens to the GPS, network and fused providers of Android's LocationManager. When
 * a reported location enters (or leaves) a fence that asked for that transition, it fires the
 * fence's PendingIntent with the extras GeofencingEvent.fromIntent reads.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GeofenceMonitor implements GeofencingApi {

    /** A kept fence, whether the last location was inside it, and when it expires. */
    private static final class Watched {
        final CircleGeofence fence;
        final long expiresAt;
        boolean inside;

        Watched(CircleGeofence fence, boolean inside) {
            this.fence = fence;
            this.inside = inside;
            long duration = fence.getExpirationDuration();
            this.expiresAt = duration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + duration;
        }
    }

    /**
     * Fences live only in this process's memory, so they end with it, whereas fences added through
     * Play services are kept by that service and outlive the app's process.
     */
    private final Map<PendingIntent, Map<String, Watched>> mFences = new LinkedHashMap<>();
    private Context mContext;
    private android.location.LocationListener mLocationListener;

    @Override
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              final PendingIntent pendingIntent) {
        Context context = client.getContext().getApplicationContext();
        if (context != mContext) {
            // A new application instance (the process started again) keeps none of the fences or
            // the listener of the one before.
            mFences.clear();
            mLocationListener = null;
            mContext = context;
        }
        final Location location = LocationProviders.lastKnown(mContext);
        Map<String, Watched> fences = mFences.get(pendingIntent);
        if (fences == null) {
            fences = new LinkedHashMap<>();
            mFences.put(pendingIntent, fences);
        }
        final List<CircleGeofence> entered = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            CircleGeofence fence = (CircleGeofence) geofence;
            boolean inside = location != null && fence.contains(location);
            // A fence added again under the same request id replaces the earlier one.
            fences.put(fence.getRequestId(), new Watched(fence, inside));
            // Only the enter initial trigger is checked here; Play services also supports exit and
            // dwell initial triggers.
            if (inside && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                    && fence.reports(Geofence.GEOFENCE_TRANSITION_ENTER)) {
                entered.add(fence);
            }
        }
        startListening();
        if (!entered.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fire(pendingIntent, Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
                }
            });
        }
        return new PendingResult<>(new Status(LocationStatusCodes.SUCCESS));
    }

    @Override
    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        mFences.remove(pendingIntent);
        if (mFences.isEmpty()) {
            stopListening();
        }
        return new PendingResult<>(new Status(LocationStatusCodes.SUCCESS));
    }

    private void startListening() {
        if (mLocationListener != null) {
            return;
        }
        mLocationListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocation(location);
            }
        };
        LocationManager locationManager = LocationProviders.manager(mContext);
        for (String provider : LocationProviders.available(locationManager)) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, mLocationListener, Looper.getMainLooper());
        }
    }

    private void stopListening() {
        if (mLocationListener != null) {
            LocationProviders.manager(mContext).removeUpdates(mLocationListener);
            mLocationListener = null;
        }
    }

    private void onLocation(Location location) {
        long now = SystemClock.elapsedRealtime();
        for (PendingIntent pendingIntent : new ArrayList<>(mFences.keySet())) {
            Map<String, Watched> fences = mFences.get(pendingIntent);
            List<CircleGeofence> entered = new ArrayList<>();
            List<CircleGeofence> exited = new ArrayList<>();
            for (Iterator<Watched> it = fences.values().iterator(); it.hasNext(); ) {
                Watched watched = it.next();
                // An expired fence is dropped only when the next location arrives, rather than at
                // its expiry time as in Play services.
                if (now >= watched.expiresAt) {
                    it.remove();
                    continue;
                }
                boolean inside = watched.fence.contains(location);
                if (inside == watched.inside) {
                    continue;
                }
                watched.inside = inside;
                if (inside && watched.fence.reports(Geofence.GEOFENCE_TRANSITION_ENTER)) {
                    entered.add(watched.fence);
                } else if (!inside && watched.fence.reports(Geofence.GEOFENCE_TRANSITION_EXIT)) {
                    exited.add(watched.fence);
                }
            }
            if (fences.isEmpty()) {
                mFences.remove(pendingIntent);
            }
            if (!entered.isEmpty()) {
                fire(pendingIntent, Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
            }
            if (!exited.isEmpty()) {
                fire(pendingIntent, Geofence.GEOFENCE_TRANSITION_EXIT, exited, location);
            }
        }
        if (mFences.isEmpty()) {
            stopListening();
        }
    }

    private void fire(PendingIntent pendingIntent, int transition, List<CircleGeofence> fences, Location location) {
        ArrayList<String> requestIds = new ArrayList<>();
        for (CircleGeofence fence : fences) {
            requestIds.add(fence.getRequestId());
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
        fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            pendingIntent.send(mContext, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // The receiver is gone, so its fences are dropped.
            mFences.remove(pendingIntent);
        }
    }
}
