/*
 * Stand-in for Google Maps' MapsInitializer (com.google.android.gms.maps.MapsInitializer), written
 * for this app: only the member it calls. The stand-in map needs no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
