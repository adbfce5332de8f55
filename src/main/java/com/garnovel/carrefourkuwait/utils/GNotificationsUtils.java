package com.garnovel.carrefourkuwait.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Reads the system notification setting for this app. The app's own switch is
 * PreferenceUtils.isNotificationEnabled.
 */
public class GNotificationsUtils {

    /**
     * True when the user has not blocked this app's notifications in the system settings.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
