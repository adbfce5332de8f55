/*
 * Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api.PendingResult),
 * written for this app: only the members it calls. The stand-ins finish their work at once, so the
 * result is known when this is made; the callback still arrives later on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
