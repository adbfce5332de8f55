package com.garnovel.carrefourkuwait.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnovel.carrefourkuwait.app.GConstants;

/**
 * App settings and cached server replies kept in SharedPreferences. The signed-in user's own data
 * is kept by GUtils.
 */
public class PreferenceUtils {
    private static final String PREFERENCES_NAME = "GAppPreferences";

    private static final String KEY_COUNTRY_OF_RESIDENCY = "countryOfResidency";
    private static final String KEY_COUNTRY_CODE = "countryCode";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_FEEDBACK_EMAIL = "feedbackEmail";
    private static final String KEY_GEOFENCE_STATUS = "geofenceStatus";
    private static final String KEY_GEOFENCE_NOTIFICATION_STATUS = "geoFenceNotificationStatus";
    private static final String KEY_GEOFENCE_OFFER_ID = "geoFenceOfferId";
    private static final String KEY_VOUCHER_RESPONSE = "voucherResponse";
    private static final String KEY_COUPON_RESPONSE = "couponResponse";
    private static final String KEY_NOTIFICATION_ENABLED = "notificationEnabled";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Country of residence id (a GUID) picked on the country screen, or null before that.
     */
    public static String getCountryOfResidency(Context context) {
        return getPreferences(context).getString(KEY_COUNTRY_OF_RESIDENCY, null);
    }

    public static void setCountryOfResidency(Context context, String countryId) {
        putString(context, KEY_COUNTRY_OF_RESIDENCY, countryId);
    }

    /**
     * Dial code of the country of residence, e.g. "+965", or null before a country is picked.
     */
    public static String getCountryCode(Context context) {
        return getPreferences(context).getString(KEY_COUNTRY_CODE, null);
    }

    public static void saveCountryCode(Context context, String countryCode) {
        putString(context, KEY_COUNTRY_CODE, countryCode);
    }

    /**
     * Push registration token, or null until registration has stored one.
     */
    public static String getDeviceToken(Context context) {
        return getPreferences(context).getString(GConstants.DEVICE_TOKEN, null);
    }

    public static void setDeviceToken(Context context, String deviceToken) {
        putString(context, GConstants.DEVICE_TOKEN, deviceToken);
    }

    /**
     * "english" or "arabic"; English until a language is chosen.
     */
    public static String getLanguage(Context context) {
        return getPreferences(context).getString(KEY_LANGUAGE, GConstants.LANG_ENGLISH);
    }

    public static void setLanguage(Context context, String language) {
        putString(context, KEY_LANGUAGE, language);
    }

    /**
     * Feedback address fetched from the server, or null until it has been fetched once.
     */
    public static String getFeedbackEmail(Context context) {
        return getPreferences(context).getString(KEY_FEEDBACK_EMAIL, null);
    }

    public static void setFeedbackEmail(Context context, String email) {
        putString(context, KEY_FEEDBACK_EMAIL, email);
    }

    /**
     * True once the store geofences have been added successfully.
     */
    public static boolean getGeofenceStatus(Context context) {
        return getPreferences(context).getBoolean(KEY_GEOFENCE_STATUS, false);
    }

    public static void setGeofenceStatus(Context context, boolean isAdded) {
        getPreferences(context).edit().putBoolean(KEY_GEOFENCE_STATUS, isAdded).apply();
    }

    /**
     * JSON of the store list with each store's lastNotificationTime, or null before the first
     * store fetch.
     */
    public static String getGeoFenceNotificationStatusString(Context context) {
        return getPreferences(context).getString(KEY_GEOFENCE_NOTIFICATION_STATUS, null);
    }

    public static void setGeoFenceNotificationStatusString(Context context, String statusJson) {
        putString(context, KEY_GEOFENCE_NOTIFICATION_STATUS, statusJson);
    }

    /**
     * Id of the last geofence offer notified; 0 when none is stored.
     */
    public static int getGeoFenceOfferId(Context context) {
        return getPreferences(context).getInt(KEY_GEOFENCE_OFFER_ID, 0);
    }

    /**
     * Voucher list JSON accepted with the voucher terms, or null when none is saved. Saving null
     * removes it.
     */
    public static String getVoucherResponse(Context context) {
        return getPreferences(context).getString(KEY_VOUCHER_RESPONSE, null);
    }

    public static void saveVoucherResponse(Context context, String voucherResponse) {
        putString(context, KEY_VOUCHER_RESPONSE, voucherResponse);
    }

    /**
     * Last successful coupon list JSON, used offline; null when none is saved.
     */
    public static String getCouponResponse(Context context) {
        return getPreferences(context).getString(KEY_COUPON_RESPONSE, null);
    }

    public static void saveCouponResponse(Context context, String couponResponse) {
        putString(context, KEY_COUPON_RESPONSE, couponResponse);
    }

    /**
     * The app's own notification switch; on until the user turns it off.
     */
    public static boolean isNotificationEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public static void setNotificationEnabled(Context context, boolean isEnabled) {
        getPreferences(context).edit().putBoolean(KEY_NOTIFICATION_ENABLED, isEnabled).apply();
    }
}
