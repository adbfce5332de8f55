package com.garnovel.carrefourkuwait.utils;

import android.util.Log;

/**
 * App-wide logger over android.util.Log, all under one tag.
 */
public class GLog {
    private static final String TAG = "GLog";

    /**
     * Debug level. A null message is logged as the text "null".
     */
    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
