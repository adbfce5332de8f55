/*
 * Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api.ResultCallback),
 * written for this app: only the member it implements. Receives the result of a PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
