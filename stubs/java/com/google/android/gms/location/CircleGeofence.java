/*
 * Part of the Google Play services geofencing stand-in, written for this app (not a class of the
 * library): the Geofence that Geofence.Builder builds.
 */
package com.google.android.gms.location;

import android.location.Location;

final class CircleGeofence implements Geofence {

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpirationDuration;
    private final int mTransitionTypes;

    CircleGeofence(String requestId, double latitude, double longitude, float radius, long expirationDuration,
                   int transitionTypes) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpirationDuration = expirationDuration;
        mTransitionTypes = transitionTypes;
    }

    /** A fence read back from a transition intent, which carries only the request id. */
    CircleGeofence(String requestId) {
        this(requestId, 0, 0, 0, NEVER_EXPIRE, 0);
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    long getExpirationDuration() {
        return mExpirationDuration;
    }

    boolean reports(int transition) {
        return (mTransitionTypes & transition) != 0;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= mRadius;
    }
}
