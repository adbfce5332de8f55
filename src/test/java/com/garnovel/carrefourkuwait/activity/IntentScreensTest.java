/*
 * Robolectric tests for screens that are opened straight from an intent: settings, the member card
 * and its zoom, the colour picker and the social-login registration form. A local server that
 * AppDriver starts once for the class answers the app's requests. Each test builds or starts its
 * screen, drives it by clicking views and advancing the main looper, and checks the text colours,
 * text, stored preferences and started intents that follow. The settings test is one long sequence
 * on a single controller, so each of its steps depends on the state left by the steps before it.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.gcm.GGcmListenerService;
import com.garnovel.carrefourkuwait.model.GFaceBookUserData;
import com.garnovel.carrefourkuwait.response.GFetchStoreResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens only an intent opens: settings, my card and its zoom, the colour picker, Facebook registration. */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest {

    /**
     * The application context, used both to reach system services that the shadows adjust and to
     * read the preferences that the screens write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test in the class. The image test calls startServer again only to get
     * the base address the server returns.
     */
    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Test
    public void settingsShowTheLocationAndNotificationStateAndTheNotificationSwitchStopsPushes() throws Exception {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before the screen is built, so its first render shows location as
        // off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<GSettingsActivity> controller = Robolectric.buildActivity(GSettingsActivity.class).setup();
        GSettingsActivity settings = controller.get();
        // White text marks the active half of each on/off pair. Here that is location off, and
        // notifications on, which is the default.
        assertEquals(Color.WHITE, color(settings, R.id.location_enable_off));
        assertEquals(Color.WHITE, color(settings, R.id.notification_enable_on));

        // Tapping "on" does not toggle anything itself. It only sends the user to the system
        // location settings.
        settings.findViewById(R.id.location_enable_on).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // After GPS is enabled, a pause and resume makes the screen read the provider state again,
        // which moves the white text to "on".
        controller.pause().resume();
        assertEquals(Color.WHITE, color(settings, R.id.location_enable_on));

        // The user turns the app's notifications off in the system screen and comes back.
        settings.findViewById(R.id.notification_enable_off).performClick();
        // The notification screen is started for a result by explicit component, with the package
        // passed in the app_package extra.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity", request.intent.getComponent().getClassName());
        assertEquals(context.getPackageName(), request.intent.getStringExtra("app_package"));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // System notifications are disabled before the result arrives. The result handler
        // therefore copies the disabled state into the stored preference and repaints the switch.
        shadowOf(notificationManager).setNotificationsEnabled(false);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertFalse(PreferenceUtils.isNotificationEnabled(context));
        assertEquals(Color.WHITE, color(settings, R.id.notification_enable_off));
        Intent push = new Intent(context, GGcmListenerService.class).putExtra("message", "Hello");
        // A push carrying a message extra is delivered to the listener service, and with the
        // preference off it posts nothing.
        Robolectric.buildService(GGcmListenerService.class, push).create().startCommand(0, 1);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        // Stopped, the screen lets go of the location client; it connects again when it starts.
        controller.pause().stop();
        // On stop the screen disconnects its location client, and start then resume connects it
        // again.
        assertFalse(settings.mGoogleApiClient.isConnected());
        controller.start().resume();
        // A settings app without the app's notification screen: its details screen opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName details = new ComponentName("com.android.settings", "com.android.settings.AppDetails");
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(details);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(details, filter);
        settings.findViewById(R.id.notification_enable_on).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        // The start button leads on to country selection.
        settings.findViewById(R.id.settings_started).performClick();
        assertEquals(GCountrySelectionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storesWithoutARadiusOrANameStillGetTheirGeofences() {
        GSettingsActivity screen = Robolectric.buildActivity(GSettingsActivity.class).setup().get();
        // Time runs first so the geofences the screen sets up at start are in place before the
        // count is taken.
        AppDriver.run(500);
        PreferenceUtils.setGeofenceStatus(context, false);
        int fences = screen.mGeofenceList.size();
        // Two stores reach populateGeofenceList: the first has an empty geofenceradius and the
        // second an empty storename. Both must be added, so the list grows by exactly two.
        screen.populateGeofenceList(new Gson().fromJson("{\"Data\":["
                + "{\"id\":\"7\",\"storename\":\"Avenues\",\"latitude\":\"29.30\",\"longitude\":\"47.93\",\"geofenceradius\":\"\"},"
                + "{\"id\":\"8\",\"storename\":\"\",\"latitude\":\"29.33\",\"longitude\":\"48.02\",\"geofenceradius\":\"250\"}]}",
                GFetchStoreResponse.class).getData());
        assertEquals(fences + 2, screen.mGeofenceList.size());
    }

    @Test
    public void theImageViewerLetsGoOfItsProgressWhenTheImageCannotBeHad() {
        // The image address points to a path the server does not serve, so loading fails.
        GImageZoomActivity zoom = (GImageZoomActivity) AppDriver.start(new Intent(context, GImageZoomActivity.class)
                .putExtra("ImageUrl", AppDriver.startServer() + "/uploads/missing.png"));
        // runUntil returns whether the condition became true. The viewer must clear its progress
        // dialog field on failure as well as on success.
        assertTrue(AppDriver.runUntil(() -> zoom.progressDialog == null));
    }

    @Test
    public void myCardShowsTheMembersBarcodeZoomsItAndBothCloseWhenTheTimeRunsOut() {
        // Signing in stores the member, and the card screen shows that member's name and card
        // number.
        AppDriver.signIn("50000001", "password1");
        GMyCardActivity card = (GMyCardActivity) AppDriver.start(new Intent(context, GMyCardActivity.class));
        assertEquals("Sara", text(card, R.id.card_user_name));
        assertEquals("1000000001", text(card, R.id.user_card_number));
        // The barcode is drawn into a bitmap 500 pixels wide.
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.barcode_voucher_image)).getDrawable()).getBitmap();
        assertEquals(500, barcode.getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The timer counts down from two minutes in "MM : SS" form. After 5 seconds it shows 01 :
        // 55, hence the "01 : 5" prefix.
        assertTrue(text(card, R.id.remaining_time), text(card, R.id.remaining_time).startsWith("01 : 5"));

        card.findViewById(R.id.barcode_voucher_image).performClick();
        // Clicking the barcode opens the zoom screen, which gets the card number and the very same
        // Bitmap instance, as assertSame checks.
        GCardZoomActivity zoom = (GCardZoomActivity) AppDriver.follow();
        assertEquals("1000000001", text(zoom, R.id.user_card_number));
        assertSame(barcode, ((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.barcode_voucher_image)).getDrawable()).getBitmap());
        // The zoom counts on from the card's time left: both close when the card's two minutes end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(108));
        assertTrue(text(zoom, R.id.remaining_time), text(zoom, R.id.remaining_time).startsWith("00 : "));
        assertFalse(zoom.isFinishing() || card.isFinishing());
        // Ten more seconds makes 123 seconds, past the two minutes, and both the zoom and the card
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(zoom.isFinishing());
        assertTrue(card.isFinishing());
    }

    @Test
    public void aPickedColourBecomesTheThemeAndLeadsToCountrySelection() {
        GPickColorActivity picker = (GPickColorActivity) AppDriver.start(new Intent(context, GPickColorActivity.class));
        picker.findViewById(R.id.color_ocean).performClick();
        int ocean = context.getResources().getColor(R.color.color_ocean, null);
        // The theme is stored as "#" plus Integer.toHexString of the ARGB colour. For an opaque
        // colour that is 8 hex digits beginning with ff.
        assertEquals("#" + Integer.toHexString(ocean), GUtils.getSelectedTheme(context));
        assertEquals(ocean, ((ColorDrawable) picker.findViewById(R.id.pick_color_container).getBackground()).getColor());
        // After a colour is picked, the picker goes on to country selection.
        assertEquals(GCountrySelectionActivity.class, AppDriver.follow().getClass());
    }

    @Test
    public void facebookRegistrationFillsTheFormFromTheFacebookUser() {
        // Gson builds the user from JSON, and the screen receives it under the FACE_BOOK_VALUES
        // extra. Its name, last_name and email fill the first name, last name and email fields.
        GFaceBookUserData user = new Gson().fromJson("{\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\",\"last_name\":\"Lee\"}", GFaceBookUserData.class);
        Activity form = AppDriver.start(new Intent(context, GFaceBookRegisterActivity.class).putExtra("FACE_BOOK_VALUES", user));
        assertEquals("Ann", text(form, R.id.first_name));
        assertEquals("Lee", text(form, R.id.last_name));
        assertEquals("ann@example.com", text(form, R.id.email_id));
    }

    /**
     * Returns the current text colour of a TextView, which the settings screen uses to mark which
     * choice is active.
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Returns a TextView's text as a String, so it can be compared with assertEquals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
