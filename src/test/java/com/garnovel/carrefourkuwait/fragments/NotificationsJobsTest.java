/*
 * Checks the notification list, group invitations accepted or declined from a row or from a pushed
 * message, push registration and geofenced store offers. It runs against the stub server that is
 * started once and reset before each test. The helpers stand in for the system: push starts the
 * app's GCM listener with a message as extras, runStartedServices runs the services the app
 * started, moveTo reports a GPS fix, and tap sends a notification's content intent. server posts
 * straight to the stub to check what it keeps, and lastBadge reads badge counts back from
 * broadcasts that reset() lets a fake launcher receive. Screens are reached by clicking views and
 * letting AppDriver run the main looper, and the list's laid-out rows are read in order through
 * rows and row.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.gcm.GGcmListenerService;
import com.garnovel.carrefourkuwait.geofence.GeofencePushService;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My notifications (with accepting or declining an invitation from its rows), push registration and messages, geofenced offers. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {

    /**
     * The broadcast action that the fake launcher set up in reset() listens for; lastBadge also
     * accepts ShortcutBadger's own action.
     */
    private static final String BADGE_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        AppDriver.resetServer();
        // The system's part: a launcher that takes badge counts by broadcast, as ShortcutBadger's default badger sends them.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // The launcher component is added only if absent and then given a filter for BADGE_UPDATE,
        // so a badge broadcast resolves to a receiver.
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE_UPDATE));
    }

    @Test
    public void myNotificationsListNewestFirstUnderDatesClearTheBadgeAndOpenByType() {
        // signIn returns the activity the sign-in ends on, here the home screen.
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        ListView list = openNotifications(home);
        // Rows are grouped under date headers with the newest day first; a header and each message
        // under it are separate rows.
        assertEquals("Monday, 14 December 2026\nNew offers are waiting for you in Sample Store 1.\n"
                        + "Tuesday, 01 December 2026\nYou received a new voucher: Thank you voucher.\n"
                        + "Monday, 05 January 2026\nWelcome to the loyalty club!\n",
                rows(list));
        // Opening the list broadcasts a badge count of 0.
        assertEquals(Integer.valueOf(0), lastBadge());

        row(list, "New offers").performClick();
        AppDriver.run(300);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dealsFragment"));
        // Back returns to the notification list, so list is again the one on screen and its next
        // row can be clicked.
        home.onBackPressed();
        row(list, "You received a new voucher").performClick();
        AppDriver.run(300);
        ListView vouchers = home.getSupportFragmentManager().findFragmentByTag("vouchersFragment").getView().findViewById(R.id.voucher_list);
        // The vouchers load from the server after the fragment opens, so the test waits until both
        // are in the list.
        assertTrue(AppDriver.runUntil(() -> vouchers.getCount() == 2));
    }

    @Test
    public void aReusedTextRowShowsAndOpensTheNotificationItNowHolds() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        ListView list = openNotifications(home);
        // As on a scroll, the list hands the welcome row back to hold the offers message.
        View row = list.getAdapter().getView(1, row(list, "Welcome to the loyalty club"), list);
        assertEquals("New offers are waiting for you in Sample Store 1.", text(row, R.id.text_notification));
        row.performClick();
        AppDriver.run(300);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("dealsFragment"));
    }

    @Test
    public void anInvitationRowIsAcceptedThroughTheGroupTermsAndItsMessageDeleted() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000003", "password3");
        ListView list = openNotifications(home);
        View invitation = row(list, "Sara Example invites you to join the group.");
        // An invitation row carries its date header within the same row view.
        assertEquals("Wednesday, 16 December 2026", text(invitation, R.id.date_header));
        // Confirming opens the group terms first; the invitation is accepted only once those terms
        // are accepted.
        invitation.findViewById(R.id.confirm_notification).performClick();
        AppDriver.run(300);
        GTermsAndConditionFragment terms = (GTermsAndConditionFragment) home.getSupportFragmentManager().findFragmentByTag("termsConditionFragment");
        terms.getView().findViewById(R.id.tac_accepted).performClick();
        // The list is hidden once its only message is deleted, and the no-messages text shows in
        // its place.
        AppDriver.runUntil(() -> list.getVisibility() == View.GONE);
        assertEquals("You joined the group of Sara Example", ShadowToast.getTextOfLatestToast());
        assertEquals("You have no messages", text(home.findViewById(android.R.id.content), R.id.notification_no_data));
        // The group admin's card, 1000000001, now holds a joined message on the server.
        assertTrue(server("fetchMessages", "{\"cardNumber\":\"1000000001\"}").contains("Lina Test joined your group."));
    }

    @Test
    public void decliningWithAnExpiredSessionSignsOutAndKeepsTheMessage() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000003", "password3");
        ListView list = openNotifications(home);
        // Signs the same account in again straight at the server, so the session the app holds is
        // no longer the current one when it declines.
        server("profile/CustomerLoginStd", "{\"mobileno\":\"96550000003\",\"password\":\"password3\"}");
        row(list, "Sara Example invites you").findViewById(R.id.decline_notification).performClick();
        // followUntil follows the started activities from home until country selection is reached.
        assertTrue(AppDriver.followUntil(home, a -> a instanceof GCountrySelectionActivity) instanceof GCountrySelectionActivity);
        assertNull(GUtils.getCardNumber(context));
        // The invitation is still stored for card 1000000003, so the decline was not carried out
        // on the server.
        assertTrue(server("fetchMessages", "{\"cardNumber\":\"1000000003\"}").contains("invites you to join"));
    }

    @Test
    public void messagesOfOneDayAreNewestFirstAtNoonToo() {
        // the seed data with the voucher message sent at noon of the day of the offers message (09:30)
        AppDriver.resetServer("2026-12-01 08:00:00", "2026-12-14 12:05:00");
        try {
            ListView list = openNotifications((GHomeActivity) AppDriver.signIn("50000001", "password1"));
            assertEquals("Monday, 14 December 2026\nYou received a new voucher: Thank you voucher.\n"
                    + "New offers are waiting for you in Sample Store 1.\nMonday, 05 January 2026\nWelcome to the loyalty club!\n", rows(list));
        } finally {
            // Restores the default seed data whether or not the assertion passes.
            AppDriver.resetServer();
        }
    }

    @Test
    public void theFirstStartRegistersForPushAndSendsTheTokenAsAGuestProfile() throws Exception {
        // The server's log shows the calls it answers.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The stub server logs each call it answers to System.out, so output is captured here and
        // restored in finally even if the wait fails.
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            AppDriver.launch();
            // Runs the services the launch started, and any they start, before waiting for the
            // server's answer.
            runStartedServices();
            // Waits for the log line of CreateGuestProfile answered with code 10000.
            assertTrue(AppDriver.runUntil(() -> log.toString().contains("profile/CreateGuestProfile -> 10000 Guest profile saved")));
        } finally {
            System.setOut(out);
        }
        // The token the instance ID gives for the same sender and scope must be the one the app
        // stored.
        String token = InstanceID.getInstance(context).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        assertEquals(token, PreferenceUtils.getDeviceToken(context));
        // The app marks the token as sent in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false));
        assertTrue(GcmPubSub.getInstance(context).getTopics().contains("/topics/global"));
        // The device the server saved is this token.
        assertTrue(server("profile/CreateGuestProfile", "{\"deviceID\":\"" + token + "\"}").contains("Guest profile already saved"));
    }

    @Test
    public void aPushedInvitationNotifiesSetsTheBadgeAndOpensTheAcceptDialogInHome() {
        AppDriver.signIn("50000003", "password3");
        // Badge "2" and custom data naming the signed-in card 1000000003, the admin card
        // 1000000001 and message id 5.
        push("Sara Example invites you to join the group.", "2",
                "{\"adminCard\":\"1000000001\",\"messageId\":\"5\",\"cardNumber\":\"1000000003\",\"messageType\":\"918360002\"}");
        // The message's badge extra, "2", is broadcast as the count.
        assertEquals(Integer.valueOf(2), lastBadge());
        Notification notification = notification("Sara Example invites you to join the group.");

        tap(notification);
        // The content intent starts GHomeActivity, which follow() returns.
        Activity opened = AppDriver.follow();
        assertEquals(GHomeActivity.class, opened.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sara Example invites you to join the group.", text(dialog.getWindow().getDecorView(), R.id.notification_member_add_text));
        dialog.findViewById(R.id.decline_notification).performClick();
        // Both the toast and the server update arrive asynchronously, so each is waited for.
        assertTrue(AppDriver.runUntil(() -> "The invitation was declined".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppDriver.runUntil(() -> server("fetchMessages", "{\"cardNumber\":\"1000000003\"}").contains("You have no messages")));
        // The admin's messages gain the decline notice.
        assertTrue(server("fetchMessages", "{\"cardNumber\":\"1000000001\"}").contains("Lina Test declined your group invitation."));

        // An invitation for another card opens home without the dialog; a message without a badge clears it.
        push("For someone else", "1", "{\"adminCard\":\"1000000001\",\"messageId\":\"9\",\"cardNumber\":\"1000000002\",\"messageType\":\"918360002\"}");
        // Clears recorded dialogs, so the check below sees only those shown after this tap.
        ShadowDialog.reset();
        tap(notification("For someone else"));
        assertEquals(GHomeActivity.class, AppDriver.follow().getClass());
        // Card 1000000002 is not the signed-in one, so no shown dialog may hold the invitation
        // text view.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.notification_member_add_text) != null));
        // With no badge extra and no custom data, the badge is broadcast as 0 and the message is
        // still posted.
        push("Hello from the club", null, null);
        assertEquals(Integer.valueOf(0), lastBadge());
        assertNotNull(notification("Hello from the club"));
    }

    @Test
    public void enteringAStoreFenceNotifiesItsGeoOfferOnceADayAndOpensItsDeals() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        // Clears the record of started services, so runStartedServices handles only those the
        // moves start.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // A fix far from the store comes first, so the next fix is a move into the fence from
        // outside it.
        moveTo(29.0, 47.0);
        moveTo(29.3760, 47.9775); // inside Sample Store 1 (radius 300 m)
        runStartedServices();
        // The offer arrives from the server, so the test waits for any notification starting
        // "Welcome to" before reading the full text.
        AppDriver.runUntil(() -> notification("Welcome to") != null);
        Notification notification = notification("Welcome to Sample Store 1 - check out this offer: 20% off all fresh fruit this week");

        tap(notification);
        GHomeActivity opened = (GHomeActivity) AppDriver.follow();
        Dialog deals = ShadowDialog.getLatestDialog();
        // The dialog's title repeats the notification's text.
        assertEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), text(deals.getWindow().getDecorView(), R.id.dialog_title));
        // The yes button opens the deals screen, where the offer appears once loaded.
        deals.findViewById(R.id.sign_out_dialog_yes).performClick();
        AppDriver.run(300);
        GDealsForYouFragment storeDeals = (GDealsForYouFragment) opened.getSupportFragmentManager().findFragmentByTag("dealsFragment");
        assertTrue(AppDriver.runUntil(() -> AppDriver.texts(storeDeals.getView()).contains("20% off all fresh fruit this week")));

        // Leaving and entering the same store again the same day asks the server no more.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        moveTo(29.0, 47.0);
        moveTo(29.3760, 47.9775);
        // The second entry must start no GeofencePushService. The list not being empty shows that
        // services did run, so the loop's check is not passed by default.
        List<Intent> started = runStartedServices();
        for (Intent intent : started) {
            assertFalse(intent.getComponent().getClassName().equals(GeofencePushService.class.getName()));
        }
        assertFalse(started.isEmpty());

        // Tapped again while that home shows (the intent is single top), it shows the dismissed dialog again.
        tap(notification);
        // HomeDriver.started() gives the intent the tap started, delivered to the running home as
        // a new intent instead of a new activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(opened, HomeDriver.started());
        assertTrue(deals.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    private ListView openNotifications(GHomeActivity home) {
        // Opens the side menu, then its notifications entry.
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_my_notification).performClick();
        AppDriver.runUntil(() -> home.findViewById(R.id.notification_list) != null);
        ListView list = home.findViewById(R.id.notification_list);
        // Waits for either rows or the no-data text, since an account may have no messages, then
        // allows 200 ms more for the rows to settle.
        AppDriver.runUntil(() -> list.getChildCount() > 0 || text(home.findViewById(android.R.id.content), R.id.notification_no_data).length() > 0);
        AppDriver.run(200);
        return list;
    }

    /** The rows as shown: a header's date, or a message's text; one per line. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Only rows laid out as children are read, so rows scrolled off screen do not appear.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every row must have a date_header view; a row without a message view counts as a
            // header and writes its date, while a message row writes only its text.
            String date = text(row, R.id.date_header);
            View message = row.findViewById(R.id.text_notification);
            if (message == null) {
                out.append(date).append('\n');
            } else {
                out.append(text(row, R.id.text_notification)).append('\n');
            }
        }
        return out.toString();
    }

    private static View row(ListView list, String start) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the first child whose texts contain start anywhere, not only at their
            // beginning.
            if (AppDriver.texts(list.getChildAt(i)).contains(start)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists every text of the list to show what was there.
        throw new AssertionError("no row " + start + " in\n" + AppDriver.texts(list));
    }

    private static String text(View root, int id) {
        // Fails with a NullPointerException if the view holds no such id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The badge count of the last badge broadcast to the launcher, or null. */
    private Integer lastBadge() {
        Integer count = null;
        // Every broadcast sent is scanned and the last matching one wins; a matching broadcast
        // without badge_count gives -1.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BADGE_UPDATE.equals(intent.getAction()) || "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    /** A message delivered by the push service: it starts the app's listener with the message as extras. */
    private void push(String message, String badge, String custom) {
        Intent intent = new Intent(context, GGcmListenerService.class);
        // The sender is the global topic the app subscribes to.
        intent.putExtra("from", "/topics/global");
        intent.putExtra("message", message);
        if (badge != null) intent.putExtra("badge", badge);
        if (custom != null) intent.putExtra("custom", custom);
        // The service is created and started directly with flags 0 and start id 1, as the system
        // would deliver the message.
        Robolectric.buildService(GGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** The posted notification whose text starts so, or null. */
    private Notification notification(String start) {
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Returns the first posted notification whose text extra begins with start.
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(start)) {
                return n;
            }
        }
        return null;
    }

    private static void tap(Notification notification) {
        try {
            // Sending the content intent plays the user's tap; a cancelled intent fails the test.
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        AppDriver.run(100);
    }

    /** The device reports a new location, as its GPS would. */
    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time, then handed to the location manager's
        // listeners, and 100 ms is allowed for them to act.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AppDriver.run(100);
    }

    /** The system's part: runs the app's services that were started, and those they start, as Android would. */
    @SuppressWarnings("unchecked")
    private List<Intent> runStartedServices() {
        List<Intent> ran = new ArrayList<>();
        // Polls until no started service is left, so services started while one runs are taken up
        // in the same loop.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ran.add(intent);
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                // An IntentService's work runs at once through handleIntent; other services get
                // onStartCommand with the count of services run so far as start id.
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
                } else {
                    Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, ran.size());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Lets the main looper run for 100 ms after each service, so work it posts runs before
            // the next service is taken.
            AppDriver.run(100);
        }
        return ran;
    }

    /** One call to the stub server, as a check of what it keeps; answers the body. */
    private static String server(String call, String json) {
        try {
            // startServer() gives the server's base address, to which /api/ and the call are
            // joined.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + "/api/" + call).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and up are read from the error stream, so a failing call still returns
            // its body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The "\\A" delimiter makes the whole body one token; an empty body gives "".
            try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
