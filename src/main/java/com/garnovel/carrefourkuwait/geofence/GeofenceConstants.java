package com.garnovel.carrefourkuwait.geofence;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/**
 * Defines constants used for geofencing.
 */
public final class GeofenceConstants {

    /**
     * Preference file names and keys are prefixed with the package name so they stay distinct from
     * other stored keys.
     */
    public static final String PACKAGE_NAME = "com.garnovel.carrefourkuwait";

    public static final String SHARED_PREFERENCES_NAME =
            PACKAGE_NAME + ".SHARED_PREFERENCES_NAME";

    public static final String GEOFENCES_ADDED_KEY = PACKAGE_NAME + ".GEOFENCES_ADDED_KEY";

    /**
     * Used to set an expiration time for a geofence. After this amount of time Location Services
     * stops tracking the geofence.
     */
      public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = Geofence.NEVER_EXPIRE;

    /**
     * Geofence locations kept in memory.
     */

    public static HashMap<String, LatLng> BAY_AREA_LANDMARKS = new HashMap<String, LatLng>();

    /**
     * Geofence radius set to 1000 meters.
     */
    public static final float GEOFENCE_RADIUS_IN_METERS = 1000;

}
