/*
 * Stand-in for Google Play services' LocationListener (com.google.android.gms.location.LocationListener),
 * written for this app: only the member it implements. Receives fused location updates.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
