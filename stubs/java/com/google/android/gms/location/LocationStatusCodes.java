/*
 * Stand-in for Google Play services' LocationStatusCodes
 * (com.google.android.gms.location.LocationStatusCodes), written for this app: only the member it
 * reads.
 */
package com.google.android.gms.location;

public final class LocationStatusCodes {

    public static final int SUCCESS = 0;

    private LocationStatusCodes() {
    }
}
