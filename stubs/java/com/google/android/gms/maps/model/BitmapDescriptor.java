/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model.BitmapDescriptor),
 * written for this app: only what it uses. Names the drawable a marker is drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** Read by MapView to draw the marker. */
    public int getResourceId() {
        return mResourceId;
    }
}
