package com.garnovel.carrefourkuwait.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GImageZoomActivity;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.app.PermissionHandler;
import com.garnovel.carrefourkuwait.cache.GCache;
import com.garnovel.carrefourkuwait.response.GNotificationResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by every screen: the signed-in user's data, theme colours, language,
 * dialogs and toasts, dates, device info and outgoing intents.
 * <p>
 * The user's data lives in its own preferences file, which logout clears. Theme and first-launch
 * flags live in a second file and survive logout. Language, country and cached replies are kept
 * by PreferenceUtils.
 */
public class GUtils {
    private static final String USER_PREFERENCES = "GUserPreferences";
    private static final String APP_PREFERENCES = "GAppSettings";

    private static final String KEY_CARD_NUMBER = "cardNumber";
    private static final String KEY_UNIQUE_SESSION_ID = "uniqueSessionId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_CURRENT_EMAIL = "currentEmail";
    private static final String KEY_PROFILE_PIC = "profilePic";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_TOTAL_POINTS = "totalPoints";
    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    private static final String KEY_REFERRAL_CODE = "referralCode";
    private static final String KEY_TAC_ACCEPTED = "tacAccepted";

    private static final String KEY_FIRST_TIME_LAUNCH = "firstTimeLaunch";
    private static final String KEY_SELECTED_THEME = "selectedTheme";
    private static final String KEY_SELECTED_THEME_ID = "selectedThemeId";

    private static final String NOTIFICATION_CHANNEL_ID = "general";

    /**
     * Server titles in the order of R.array.title_array.
     */
    private static final String[] TITLES = {"MR.", "MS.", "Mrs."};

    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Uri of the last photo saved by the in-app camera screens.
     */
    private static Uri capturedBitmapUri;

    private static SharedPreferences getUserPreferences(Context context) {
        return context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String getUserString(Context context, String key) {
        return getUserPreferences(context).getString(key, null);
    }

    private static void setUserString(Context context, String key, String value) {
        getUserPreferences(context).edit().putString(key, value).apply();
    }

    // ---------------------------------------------------------------- signed-in user

    /**
     * Card number of the signed-in member, or null for a guest.
     */
    public static String getCardNumber(Context context) {
        return getUserString(context, KEY_CARD_NUMBER);
    }

    public static void setCardNumber(Context context, String cardNumber) {
        setUserString(context, KEY_CARD_NUMBER, cardNumber);
    }

    public static String getUniqueSessionId(Context context) {
        return getUserString(context, KEY_UNIQUE_SESSION_ID);
    }

    public static void setUniqueSessionId(Context context, String uniqueSessionId) {
        setUserString(context, KEY_UNIQUE_SESSION_ID, uniqueSessionId);
    }

    public static String getUserName(Context context) {
        return getUserString(context, KEY_USER_NAME);
    }

    public static void setUserName(Context context, String userName) {
        setUserString(context, KEY_USER_NAME, userName);
    }

    public static String getCurrentEmail(Context context) {
        return getUserString(context, KEY_CURRENT_EMAIL);
    }

    public static void setCurrentEmail(Context context, String email) {
        setUserString(context, KEY_CURRENT_EMAIL, email);
    }

    public static String getProfilePic(Context context) {
        return getUserString(context, KEY_PROFILE_PIC);
    }

    public static void setProfilePic(Context context, String profilePicUrl) {
        setUserString(context, KEY_PROFILE_PIC, profilePicUrl);
    }

    /**
     * The password as last entered or returned by the server; screens compare against it before
     * changing email, phone or password.
     */
    public static String getPassword(Context context) {
        return getUserString(context, KEY_PASSWORD);
    }

    public static void setPassword(Context context, String password) {
        setUserString(context, KEY_PASSWORD, password);
    }

    /**
     * Formatted point balance last shown, or null before any was stored.
     */
    public static String getTotalPoints(Context context) {
        return getUserString(context, KEY_TOTAL_POINTS);
    }

    public static void setTotalPoints(Context context, String totalPoints) {
        setUserString(context, KEY_TOTAL_POINTS, totalPoints);
    }

    /**
     * Mobile number with its dial code as the server returns it, e.g. "96512345678".
     */
    public static String getPhoneNumber(Context context) {
        return getUserString(context, KEY_PHONE_NUMBER);
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        setUserString(context, KEY_PHONE_NUMBER, phoneNumber);
    }

    public static String getReferralCode(Context context) {
        return getUserString(context, KEY_REFERRAL_CODE);
    }

    public static void setReferralCode(Context context, String referralCode) {
        setUserString(context, KEY_REFERRAL_CODE, referralCode);
    }

    /**
     * Whether the group terms were accepted for the member being added.
     */
    public static boolean isTACAccepted(Context context) {
        return getUserPreferences(context).getBoolean(KEY_TAC_ACCEPTED, false);
    }

    public static void setTACAccepted(Context context, boolean isAccepted) {
        getUserPreferences(context).edit().putBoolean(KEY_TAC_ACCEPTED, isAccepted).apply();
    }

    /**
     * Forgets the signed-in user: everything set through the user setters above plus the cached
     * voucher and coupon replies. Language, country, theme and push token are kept. The caller
     * opens the next screen.
     */
    public static void logout(Context context) {
        getUserPreferences(context).edit().clear().apply();
        PreferenceUtils.saveVoucherResponse(context, null);
        PreferenceUtils.saveCouponResponse(context, null);
    }

    // ---------------------------------------------------------------- app settings

    /**
     * True until the country screen has been reached once.
     */
    public static boolean isFirstTimeLaunch(Context context) {
        return getAppPreferences(context).getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public static void setFirstTimeLaunch(Context context, boolean isFirstTime) {
        getAppPreferences(context).edit().putBoolean(KEY_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    /**
     * Theme colour as "#RRGGBB" or "#AARRGGBB"; white until the user picks one.
     */
    public static String getSelectedTheme(Context context) {
        return getAppPreferences(context).getString(KEY_SELECTED_THEME, GConstants.DEFAULT_THEME_COLOUR);
    }

    public static void saveSelectedTheme(Context context, String themeColour) {
        getAppPreferences(context).edit().putString(KEY_SELECTED_THEME, themeColour).apply();
    }

    public static void saveSelectedThemeId(Context context, int themeId) {
        getAppPreferences(context).edit().putInt(KEY_SELECTED_THEME_ID, themeId).apply();
    }

    /**
     * Header colour: the picked theme colour, or the default header yellow until one is picked.
     */
    private static int getHeaderColor(Context context) {
        return Color.parseColor(getAppPreferences(context).getString(KEY_SELECTED_THEME, GConstants.DEFAULT_HEADER_COLOUR));
    }

    /**
     * Paints the view's background with the theme colour.
     */
    public static void setThemeColor(Context context, View view) {
        view.setBackgroundColor(Color.parseColor(getSelectedTheme(context)));
    }

    public static void setHeaderThemeColor(Context context, View view) {
        view.setBackgroundColor(getHeaderColor(context));
    }

    /**
     * From Lollipop on, gives an activity's status bar a darker shade (80 %) of the header colour.
     */
    public static void setStatusBarColor(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context instanceof Activity) {
            int color = getHeaderColor(context);
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            Window window = ((Activity) context).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.HSVToColor(hsv));
        }
    }

    // ---------------------------------------------------------------- language

    /**
     * GConstants.LANG_ARABIC when "arabic" is stored (any case), otherwise GConstants.LANG_ENGLISH.
     */
    public static String getLanguageString(Context context) {
        if (GConstants.LANG_ARABIC.equalsIgnoreCase(PreferenceUtils.getLanguage(context))) {
            return GConstants.LANG_ARABIC;
        }
        return GConstants.LANG_ENGLISH;
    }

    /**
     * Applies the stored language ("ar" or "en") as the default locale and to the resources of the
     * given context and of the application, so strings and layout direction follow it.
     */
    public static void setLanguageLocate(Context context) {
        Locale locale = new Locale(GConstants.LANG_ARABIC.equals(getLanguageString(context)) ? "ar" : "en");
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    // ---------------------------------------------------------------- views

    /**
     * Sets the text of a TextView (or EditText).
     */
    public static void setValueToView(View view, CharSequence value) {
        ((TextView) view).setText(value);
    }

    /**
     * Trimmed text of a TextView (or EditText), or null when it is empty.
     */
    public static String getValueFromView(View view) {
        String value = ((TextView) view).getText().toString().trim();
        return value.length() > 0 ? value : null;
    }

    public static void setEditTextMaxLength(int maxLength, EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Closes an open spinner drop-down through the spinner's onDetachedFromWindow.
     */
    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Typeface getBoldTypeFace(Context context) {
        return getTypeFace(context, GConstants.FONT_NOTEWORTHY_BOLD, GConstants.FONT_PATH_NOTEWORTHY_BOLD_OTF);
    }

    public static Typeface getNormalTypeFace(Context context) {
        return getTypeFace(context, GConstants.FONT_NOTEWORTHY_LIGHT, GConstants.FONT_PATH_NOTEWORTHY_LIGHT_TTF);
    }

    /**
     * Loads an asset font once and keeps it in the GCache font cache under its family name.
     */
    private static Typeface getTypeFace(Context context, String name, String path) {
        Typeface typeface = GCache.getSharedGCache().getFontCache().get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            GCache.getSharedGCache().setFontCache(name, typeface);
        }
        return typeface;
    }

    /**
     * Width of the screen in dp.
     */
    public static float getDeviceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    /**
     * Height of the screen in dp.
     */
    public static float getDeviceHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    /**
     * dp to pixels with the screen density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2px(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    // ---------------------------------------------------------------- dialogs and toasts

    /**
     * Shows and returns a non-cancelable spinner dialog; the caller dismisses it.
     */
    public static Dialog showProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastOnTop(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dpToPx(80));
        toast.show();
    }

    /**
     * Shows why a permission is needed. OK calls allowPermission and Cancel cancelPermission;
     * back cannot close it, so one of the two always runs.
     */
    public static Dialog permissionDilaog(Context context, String message, final PermissionHandler permissionHandler) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        permissionHandler.allowPermission();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        permissionHandler.cancelPermission();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Asks to turn location on; OK opens the system location settings.
     */
    public static Dialog showGPSDisabledAlertToUser(final Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("Location is turned off. Turn it on to get offers from stores near you.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Opens GImageZoomActivity on the image, optionally locked to landscape.
     */
    public static void showZoomedImage(Context context, String imageUrl, boolean isLandscape) {
        Intent intent = new Intent(context, GImageZoomActivity.class);
        intent.putExtra(GConstants.IMAGE_URL, imageUrl);
        intent.putExtra(GConstants.LANDSCAPE, isLandscape);
        context.startActivity(intent);
    }

    /**
     * Shows the image full screen in a dialog, zoomable by pinch; a tap closes it.
     */
    public static void showZoomedImageDialog(Context context, String imageUrl) {
        final Dialog dialog = new Dialog(context, R.style.full_screen_dialog);
        final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(context);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        Glide.with(context.getApplicationContext())
                .load(imageUrl).asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        imageView.setImage(ImageSource.cachedBitmap(bitmap));
                    }
                });
        dialog.show();
    }

    // ---------------------------------------------------------------- dates and numbers

    /**
     * Reformats a date read with the given pattern as e.g. "05 March 2017" in the current locale.
     * Text that does not fit the pattern is returned unchanged.
     */
    public static String getFormattedDate(String date, String pattern) {
        return formatDate(date, pattern, "dd MMMM yyyy");
    }

    /**
     * Like getFormattedDate with the weekday, e.g. "Sunday, 05 March 2017".
     */
    public static String getFormattedFullDate(String date, String pattern) {
        return formatDate(date, pattern, "EEEE, dd MMMM yyyy");
    }

    private static String formatDate(String date, String inputPattern, String outputPattern) {
        try {
            Date parsed = new SimpleDateFormat(inputPattern, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(outputPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Whole days from a "dd/MM/yyyy" date to now, e.g. about 4745 for a date 13 years ago. An
     * unreadable date gives 0.
     */
    public static long calculateAgeDifference(String date) {
        try {
            Date birthDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(date);
            return (System.currentTimeMillis() - birthDate.getTime()) / DAY_IN_MILLIS;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Inserts a date row (mtype GConstants.TYPE_DATE) before the first message of each day. The
     * list must already be sorted; created_at is "yyyy-MM-dd hh:mm:ss" and the header row carries
     * the created_at of the message it precedes.
     */
    public static List<GNotificationResponse.GNotification> createNotificationList(List<GNotificationResponse.GNotification> notifications) {
        List<GNotificationResponse.GNotification> list = new ArrayList<>();
        String previousDay = null;
        for (GNotificationResponse.GNotification notification : notifications) {
            String day = getFormattedDate(notification.getCreatedAt(), "yyyy-MM-dd");
            if (day == null || !day.equals(previousDay)) {
                GNotificationResponse.GNotification header = new GNotificationResponse().new GNotification();
                header.setMtype(GConstants.TYPE_DATE);
                header.setCreatedAt(notification.getCreatedAt());
                list.add(header);
                previousDay = day;
            }
            list.add(notification);
        }
        return list;
    }

    /**
     * Points as text with thousands separators and at most two decimals, e.g. "1250.0" gives
     * "1,250". Text that is not a number is returned unchanged.
     */
    public static String getPrecisionPointValue(String points, Context context) {
        if (points == null) {
            return null;
        }
        try {
            return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(Double.parseDouble(points));
        } catch (NumberFormatException e) {
            return points;
        }
    }

    /**
     * Group member points, formatted as getPrecisionPointValue.
     */
    public static String getPrecisionPointValueGroup(String points, Context context) {
        return getPrecisionPointValue(points, context);
    }

    /**
     * Display label (R.array.gender) for a server gender such as "Male"; unknown values as is.
     */
    public static String getGenderValue(String gender, Context context) {
        return getLabel(gender, GConstants.GENDER, context.getResources().getStringArray(R.array.gender));
    }

    public static String getMaritalStatus(String maritalStatus, Context context) {
        return getLabel(maritalStatus, GConstants.MARITAL_STATUS, context.getResources().getStringArray(R.array.marital_status));
    }

    public static String getTitleValue(String title, Context context) {
        return getLabel(title, TITLES, context.getResources().getStringArray(R.array.title_array));
    }

    private static String getLabel(String value, String[] serverValues, String[] labels) {
        for (int i = 0; i < serverValues.length && i < labels.length; i++) {
            if (serverValues[i] != null && serverValues[i].equalsIgnoreCase(value)) {
                return labels[i];
            }
        }
        return value;
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Straight-line distance in metres.
     */
    public static double meterDistanceBetweenPoints(double latitudeA, double longitudeA, double latitudeB, double longitudeB) {
        float[] results = new float[1];
        Location.distanceBetween(latitudeA, longitudeA, latitudeB, longitudeB, results);
        return results[0];
    }

    // ---------------------------------------------------------------- device

    public static boolean isInternetOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when either GPS or network location is switched on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    // ---------------------------------------------------------------- images

    public static Uri getCapturedBitmapUri() {
        return capturedBitmapUri;
    }

    public static void setCapturedBitmapUri(Uri uri) {
        capturedBitmapUri = uri;
    }

    /**
     * Writes the bitmap as a JPEG to a new file under the app's cache "images" folder and returns
     * the file, or null if it cannot be written.
     */
    public static File saveImageBitmap(Bitmap bitmap) {
        File directory = new File(GApplication.getInstance().getCacheDir(), "images");
        directory.mkdirs();
        File file = new File(directory, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * File path behind a gallery content Uri; a Uri without a media path gives its own path.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && cursor.getString(columnIndex) != null) {
                return cursor.getString(columnIndex);
            }
            return uri.getPath();
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- outgoing intents

    /**
     * Opens the link in a browser or the app that handles it. Throws ActivityNotFoundException
     * when nothing can open it.
     */
    public static void openLink(String url, Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens a web page; "http://" is added when the address has no scheme.
     */
    public static void showWebBrowser(Context context, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        openLink(url, context);
    }

    /**
     * Lets the user pick a mail app with the address, subject and body filled in; the address may
     * be empty.
     */
    public static void sendEmail(Context context, String emailTo, String body, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailTo, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens a messaging app with the text filled in; the number may be empty.
     */
    public static void sendSMSMessage(Context context, String message, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Shares plain text through the system share sheet.
     */
    public static void shareData(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Posts a notification with the app name as title and the message as text; tapping it starts
     * the given intent. Nothing is posted while the app's own notification switch
     * (PreferenceUtils.isNotificationEnabled) is off.
     */
    public static void sendNotification(Context context, String message, Intent intent) {
        if (!PreferenceUtils.isNotificationEnabled(context)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Each notification gets its own id and request code, so several can be shown and each
        // keeps its own extras.
        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(appName)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }
}
