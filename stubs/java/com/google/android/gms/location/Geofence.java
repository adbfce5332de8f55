/*
 * Stand-in for Google Play services' Geofence (com.google.android.gms.location.Geofence), written
 * for this app: only the members it calls. A circle with a request id; GeofenceMonitor reports
 * entering and leaving it.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {

        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private long mExpirationDuration = NEVER_EXPIRE;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radiusMeters;
            return this;
        }

        /** Milliseconds the fence is watched after it is added; NEVER_EXPIRE keeps it. */
        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            return new CircleGeofence(mRequestId, mLatitude, mLongitude, mRadius, mExpirationDuration,
                    mTransitionTypes);
        }
    }
}
