/*
 * Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents.AppEventsLogger), written
 * for this app: only the members it calls. There is no analytics server, so nothing is recorded.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
