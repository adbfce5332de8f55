/*
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api.Api), written for this
 * app: only what LocationServices.API needs. Names an API added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
