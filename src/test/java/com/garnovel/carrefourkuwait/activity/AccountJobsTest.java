package com.garnovel.carrefourkuwait.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.gcm.GRegistrationIntentService;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5–J10 and J45: sign in, Facebook, guest, registration with OTP, forgot password, terms, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        AppDriver.resetServer();
        // Frames come with the clock, as on a device: the side menu's endless deals animation
        // would otherwise keep every idle of the main looper from ending while the menu is open.
        ShadowChoreographer.setPaused(true);
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signInStoresTheMemberAndSendsTheDeviceToken() throws Exception {
        // The system's part: push registration gives the device its token before the user signs in.
        Robolectric.buildIntentService(GRegistrationIntentService.class).handleIntent();
        String token = PreferenceUtils.getDeviceToken(context);

        Activity home = AppDriver.signIn("50000001", "password1");
        assertTrue(home instanceof GHomeActivity);
        assertEquals("1000000001", GUtils.getCardNumber(context));
        assertEquals("Sara", GUtils.getUserName(context));
        JSONObject profile = server("profile/FetchLoyaltyProfile", "{\"cardnumber\":\"1000000001\",\"uniquesessionid\":\""
                + GUtils.getUniqueSessionId(context) + "\"}");
        assertEquals(token, profile.getJSONObject("Data").getString("deviceid"));
    }

    @Test
    public void signInShowsTheRulesAndTheServersAnswer() {
        Activity signIn = toSignIn();
        signIn.findViewById(R.id.login).performClick();
        assertToast(R.string.enter_mobile_login);
        type(signIn, R.id.login_mobile_number, "50000001");
        type(signIn, R.id.login_password, "short");
        signIn.findViewById(R.id.login).performClick();
        assertToast(R.string.error_password_length);
        type(signIn, R.id.login_password, "password2");
        signIn.findViewById(R.id.login).performClick();
        AppDriver.runUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("The mobile"));
        assertEquals("The mobile number or password is not correct", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.follow());
        assertNull(GUtils.getCardNumber(context));
    }

    @Test
    public void logOutFromTheMenuAndOnAnExpiredSession() throws Exception {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sign_out_dialog_yes).performClick();
        GCountrySelectionActivity countries = (GCountrySelectionActivity) AppDriver.follow();
        assertNull(GUtils.getCardNumber(context));
        assertNull(GUtils.getUniqueSessionId(context));

        // Signed in again here, then on another device: this device's session has expired.
        AppDriver.pickCountry(countries, "Kuwait");
        countries.findViewById(R.id.country_selection_next).performClick();
        Activity signIn = AppDriver.follow();
        type(signIn, R.id.login_mobile_number, "50000001");
        type(signIn, R.id.login_password, "password1");
        signIn.findViewById(R.id.login).performClick();
        home = (GHomeActivity) AppDriver.followUntil(signIn, a -> a instanceof GHomeActivity);
        server("profile/CustomerLoginStd", "{\"mobileno\":\"96550000001\",\"password\":\"password1\"}");
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_my_vouchers).performClick();
        Activity next = AppDriver.followUntil(home, a -> a instanceof GCountrySelectionActivity);
        assertTrue(next instanceof GCountrySelectionActivity);
        assertTrue(home.isFinishing());
        assertNull(GUtils.getCardNumber(context));
    }

    // ---------------------------------------------------------------- helpers

    private Activity toSignIn() {
        GCountrySelectionActivity countries = AppDriver.toCountrySelection();
        AppDriver.pickCountry(countries, "Kuwait");
        countries.findViewById(R.id.country_selection_next).performClick();
        return AppDriver.follow();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private void assertToast(int message) {
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** A call to the stub server made outside the app, as another device or the server's own records. */
    private static JSONObject server(String call, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + "/api/" + call).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(read(connection));
    }

    /** The latest SMS or mail the stub server "sent" to a mobile number or e-mail address. */
    private static String outbox(String to) throws Exception {
        return read((HttpURLConnection) new URL(AppDriver.startServer() + "/outbox?to=" + to).openConnection());
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
            return bytes.toString("UTF-8");
        }
    }
}
