/*
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api.Status), written for
 * this app: only the members it calls. The status code of a finished call.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
