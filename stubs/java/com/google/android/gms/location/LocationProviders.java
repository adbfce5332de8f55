/*
 * Part of the Google Play services location stand-in, written for this app (not a class of the
 * library): the Android LocationManager providers the fused stand-ins read.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

final class LocationProviders {

    private static final String[] NAMES = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused"};

    private LocationProviders() {
    }

    static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The GPS, network and fused providers this device has. */
    static List<String> available(LocationManager locationManager) {
        List<String> all = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        for (String name : NAMES) {
            if (all.contains(name)) {
                providers.add(name);
            }
        }
        return providers;
    }

    /** The newest last known location of those providers, or null when none has one. */
    static Location lastKnown(Context context) {
        LocationManager locationManager = manager(context);
        Location newest = null;
        for (String provider : available(locationManager)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
