/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps.CameraUpdate), written for this
 * app: only what it uses. The camera position to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
