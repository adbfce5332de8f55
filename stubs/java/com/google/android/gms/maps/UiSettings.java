/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps.UiSettings), written for this
 * app: only the members it calls. Keeps the values; the stand-in map draws no compass or toolbar.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mCompassEnabled = true;
    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
