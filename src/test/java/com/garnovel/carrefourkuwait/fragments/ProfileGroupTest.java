/*
 * Drives the signed-in app under Robolectric against a stub server to check the profile screen,
 * the group tab, adding a member and answering a group invitation. The server starts once for the
 * class and is reset before each test, so each test begins from the same seeded accounts and may
 * change them. Tests sign in through AppDriver, move around by clicking real views, and wait with
 * AppDriver.runUntil for server replies before asserting. The static helpers at the end wrap that
 * navigation and waiting, and all but openGroup and acceptTerms are package-private.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.gcm.GGcmListenerService;
import com.garnovel.carrefourkuwait.utils.GUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile, group accounts, adding a group member, accepting or declining an invitation. */
@RunWith(RobolectricTestRunner.class)
public class ProfileGroupTest {

    @BeforeClass
    public static void server() {
        // The stub server is started once per class; reset below clears the state that tests
        // change.
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        // Restores the seeded data before each test so that a member added or an invitation
        // declined in one test does not show up in the next.
        AppDriver.resetServer();
    }

    /**
     * Used to resolve string resources that toasts and labels are compared against.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void myProfileShowsTheMembersDataAndHerGroup() {
        // The account on the first card is the group admin, as the assertions show: its row has
        // the group image and the add-member button is visible.
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        View profile = openProfile(home);
        assertEquals("Sara Example", text(profile, R.id.profile_name));
        assertEquals("1000000001", text(profile, R.id.card_number));
        assertEquals("+96550000001", text(profile, R.id.profile_mobile));
        assertEquals("sara@example.com", text(profile, R.id.profile_email));
        assertEquals("Kuwaiti", text(profile, R.id.profile_nationality));
        assertEquals("Kuwait", text(profile, R.id.profile_country));
        assertEquals("12/03/1986", text(profile, R.id.profile_date_of_birth));
        assertEquals("Female", text(profile, R.id.profile_gender));
        // Both balances are read, not hard-coded, so the group tab can be checked against whatever
        // the server sent.
        String points = text(profile, R.id.profile_point_bal), groupPoints = text(profile, R.id.profile_group_point_bal);

        // Three rows are expected: the signed-in member, one active member and one member still
        // invited.
        ViewGroup rows = openGroup(profile, 3);
        assertEquals("3", text(profile, R.id.profile_group_members));
        // The group total on the group tab must equal the group balance on the personal tab.
        assertEquals(groupPoints, text(profile, R.id.profile_group_total_point));
        assertEquals("Sara Example", text(rows.getChildAt(0), R.id.member_name));
        assertEquals(points, text(rows.getChildAt(0), R.id.member_point));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.group_image).getVisibility());
        assertEquals("Omar Sample", text(rows.getChildAt(1), R.id.member_name));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.group_image).getVisibility());
        assertEquals("Lina Test", text(rows.getChildAt(2), R.id.member_name));
        // The invited member's row shows the awaiting-confirmation text in place of a point
        // balance.
        assertEquals(context.getString(R.string.awaiting_confirmation), text(rows.getChildAt(2), R.id.member_point));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_add_a_member).getVisibility());
    }

    @Test
    public void theTabsOfAProfileThatCouldNotBeFetchedStillOpen() throws Exception {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        // as on a fresh start, no profile is known yet, and the first fetch finds the phone offline
        java.lang.reflect.Field known = GMyProfileFragment.class.getDeclaredField("gUserData");
        known.setAccessible(true);
        known.set(null, null);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the profile's first fetch fails.
        shadowOf(manager).setActiveNetworkInfo(null);
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_my_profile).performClick();
        View profile = top(home).getView();
        // The network comes back only after the screen has opened, so the tabs tapped next must
        // open even though the profile is still null.
        shadowOf(manager).setActiveNetworkInfo(online);
        ViewGroup rows = openGroup(profile, 3);
        assertEquals("Sara Example", text(rows.getChildAt(0), R.id.member_name));
        profile.findViewById(R.id.personal_info).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.personal_info_layout).getVisibility());
    }

    @Test
    public void anAdminAddsAMemberByNumberOrScanAfterTheGroupTerms() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        View profile = openProfile(home);
        openGroup(profile, 3);
        profile.findViewById(R.id.profile_add_a_member).performClick();
        View add = top(home).getView();
        // With the card field empty, tapping add only shows a toast asking for a card number.
        add.findViewById(R.id.add_member_add).performClick();
        assertEquals(context.getString(R.string.add_member_card_member), ShadowToast.getTextOfLatestToast());

        // an unknown card: the terms come first, then the server refuses and the screen stays
        ((TextView) add.findViewById(R.id.add_member_edit_text)).setText("1000000099");
        add.findViewById(R.id.add_member_add).performClick();
        // The terms screen comes before the request reaches the server, even for a card the server
        // then refuses.
        acceptTerms(home);
        awaitToast("No member found with card number 1000000099");
        assertTrue(top(home) instanceof GAddMemberFragment);
        // After the refusal the terms are not stored as accepted, which is why acceptTerms has to
        // run again for the scanned card.
        assertFalse(GUtils.isTACAccepted(context));

        // a scan fills the field (the scanner's part: it answers with the code it read)
        add.findViewById(R.id.add_member_scan).performClick();
        // The scan button starts an activity for result with the scanner's SCAN action; the test
        // plays the scanner by returning SCAN_RESULT and its format.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1000000004")
                .putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        assertEquals("1000000004", text(add, R.id.add_member_edit_text));
        add.findViewById(R.id.add_member_add).performClick();
        acceptTerms(home);
        awaitToast("An invitation was sent to Adam Demo");

        ViewGroup rows = profile.findViewById(R.id.profile_member_list_container);
        // On success the app goes back to the profile and the invitee is added as a fourth row,
        // also awaiting confirmation.
        AppDriver.runUntil(() -> rows.getChildCount() == 4);
        assertTrue(top(home) instanceof GMyProfileFragment);
        assertEquals("Adam Demo", text(rows.getChildAt(3), R.id.member_name));
        assertEquals(context.getString(R.string.awaiting_confirmation), text(rows.getChildAt(3), R.id.member_point));
        profile.findViewById(R.id.profile_add_a_member).performClick();
        // At four members the add button shows the maximum message and opens no new screen.
        assertEquals(context.getString(R.string.add_member_maximum), ShadowToast.getTextOfLatestToast());
        assertTrue(top(home) instanceof GMyProfileFragment);
    }

    @Test
    public void anInvitationAcceptedFromItsPushJoinsTheGroup() {
        // Signs in as the member on the third card, who receives the invitation; the push is then
        // handed to the listener service directly.
        AppDriver.signIn("50000003", "password3");
        // the push service's part: the invitation arrives as a push message
        Intent push = new Intent(context, GGcmListenerService.class).putExtra("message", "Sara Example invites you to join the group.")
                .putExtra("custom", "{\"adminCard\":\"1000000001\",\"messageId\":\"5\",\"cardNumber\":\"1000000003\",\"messageType\":\"918360002\"}");
        // create then startCommand passes the intent to the service, which posts the notification
        // read back below.
        Robolectric.buildService(GGcmListenerService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent reads the intent held by the notification's PendingIntent; starting the
        // home activity with it stands in for a tap.
        Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        GHomeActivity home = (GHomeActivity) AppDriver.start(tapped);

        // Opening from the notification shows a dialog with the push's message text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sara Example invites you to join the group.",
                ((TextView) dialog.findViewById(R.id.notification_member_add_text)).getText().toString());
        dialog.findViewById(R.id.confirm_notification).performClick();
        View terms = top(home).getView();
        // Confirming leads to the terms screen, which here also offers a deny button.
        assertEquals(View.VISIBLE, terms.findViewById(R.id.tac_deny).getVisibility());
        terms.findViewById(R.id.tac_accepted).performClick();
        awaitToast("You joined the group of Sara Example");

        View profile = openProfile(home);
        ViewGroup rows = openGroup(profile, 3);
        assertEquals("Lina Test", text(rows.getChildAt(2), R.id.member_name));
        // After joining, the third row no longer awaits confirmation, and the member is not the
        // admin, so the add button is gone.
        assertFalse(text(rows.getChildAt(2), R.id.member_point).equals(context.getString(R.string.awaiting_confirmation)));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_add_a_member).getVisibility());
        // the invitation's message was deleted
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_my_notification).performClick();
        View list = top(home).getView();
        // The condition also requires non-empty text, so the assertion below does not read the
        // view before its text is set.
        AppDriver.runUntil(() -> list.findViewById(R.id.notification_no_data).getVisibility() == View.VISIBLE
                && text(list, R.id.notification_no_data).length() > 0);
        assertEquals("You have no messages", text(list, R.id.notification_no_data));
    }

    @Test
    public void anInvitationDeclinedInTheNotificationsIsRemoved() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000003", "password3");
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_my_notification).performClick();
        View screen = top(home).getView();
        ListView list = screen.findViewById(R.id.notification_list);
        AppDriver.runUntil(() -> list.getAdapter() != null);
        View request = null;
        // Rows of view type 1 use the invitation layout, as the text check shows; the loop keeps
        // the last one, and getView builds it outside the list so its buttons can be clicked
        // directly.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 1) {
                request = list.getAdapter().getView(i, null, list);
            }
        }
        assertEquals("Sara Example invites you to join the group.", text(request, R.id.notification_member_add_text));
        request.findViewById(R.id.decline_notification).performClick();
        awaitToast("The invitation was declined");
        // After the decline the invitation was the only message, so the empty notice appears.
        AppDriver.runUntil(() -> screen.findViewById(R.id.notification_no_data).getVisibility() == View.VISIBLE);
        assertEquals("You have no messages", text(screen, R.id.notification_no_data));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens My profile from the side menu; the profile's view once the server's profile has arrived. */
    static View openProfile(GHomeActivity home) {
        // The name field being filled is taken as the sign that the server's profile has arrived.
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_my_profile).performClick();
        View view = top(home).getView();
        AppDriver.runUntil(() -> text(view, R.id.profile_name).length() > 0);
        return view;
    }

    /** Taps the group tab; the member rows once the given number has arrived. */
    private static ViewGroup openGroup(View profile, int members) {
        profile.findViewById(R.id.group_accounts).performClick();
        ViewGroup rows = profile.findViewById(R.id.profile_member_list_container);
        // runUntil can give up without reaching the count, so the assert reports a wrong count
        // before any getChildAt index is used.
        AppDriver.runUntil(() -> rows.getChildCount() == members);
        assertEquals(members, rows.getChildCount());
        return rows;
    }

    private static void acceptTerms(GHomeActivity home) {
        // Checks that the terms screen is on top and its accept button is visible before clicking
        // it.
        assertTrue(top(home) instanceof GTermsAndConditionFragment);
        View terms = top(home).getView();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.tac_accepted).getVisibility());
        terms.findViewById(R.id.tac_accepted).performClick();
    }

    /** The screen on top, after the pending fragment transactions have run. */
    static Fragment top(GHomeActivity home) {
        // AppDriver.run(300) lets queued work, including fragment transactions, run before the
        // container is looked up.
        AppDriver.run(300);
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static String text(View parent, int id) {
        // Throws if the id is absent from parent or the view is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until a message with this text has shown (a later one may already cover it). */
    static void awaitToast(String text) {
        // showedToast searches every toast shown so far, not just the latest; the assert's message
        // names the missing text on failure.
        AppDriver.runUntil(() -> ShadowToast.showedToast(text));
        assertTrue(text, ShadowToast.showedToast(text));
    }
}
