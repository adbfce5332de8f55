package com.garnovel.carrefourkuwait.geofence;

import android.content.Context;

/**
 * Turns a geofencing error code into a message for the log.
 */
public final class GeofenceErrorMessages {

    // Values of com.google.android.gms.location.GeofenceStatusCodes
    private static final int GEOFENCE_NOT_AVAILABLE = 1000;
    private static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    private static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceErrorMessages() {
    }

    /**
     * The messages are only logged, so they are plain English rather than resources; the context
     * is kept for the caller's signature.
     */
    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GEOFENCE_NOT_AVAILABLE:
                return "Geofence service is not available now";
            case GEOFENCE_TOO_MANY_GEOFENCES:
                return "Your app has registered too many geofences";
            case GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "You have provided too many PendingIntents to the addGeofences() call";
            default:
                return "Unknown geofence error: " + errorCode;
        }
    }
}
