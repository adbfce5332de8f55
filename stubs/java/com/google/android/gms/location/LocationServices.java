/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location.LocationServices),
 * written for this app: only the members it uses. Fused location is handed on to Android's
 * LocationManager; geofences are watched by GeofenceMonitor.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationApiImpl();

    public static final GeofencingApi GeofencingApi = new GeofenceMonitor();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
