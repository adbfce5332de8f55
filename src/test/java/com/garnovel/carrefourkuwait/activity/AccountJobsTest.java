/*
 * Drives each account flow end to end through AppDriver: every test starts from a first launch,
 * goes through language, onboarding and the Kuwait country pick, then presses views and fills
 * fields on the screen under test. Results are checked three ways: the latest toast, the activity
 * started next, and what GUtils and PreferenceUtils hold afterwards. Where the app alone can't
 * show an effect, helpers call the stub server over HTTP as another device would, or read its
 * outbox for the SMS code or mailed password. The server is reset before each test, so what one
 * test registers or changes is gone for the next.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.gcm.GRegistrationIntentService;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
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
import static org.robolectric.Shadows.shadowOf;

/** Sign in, Facebook, guest, registration with OTP, forgot password, terms, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Later calls to startServer in the helpers don't start it again; they only return its base
     * address for building URLs.
     */
    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        // Registrations, linked profiles and new passwords made by one test would otherwise change
        // what the next test finds.
        AppDriver.resetServer();
        // Frames come with the clock, as on a device: the side menu's endless deals animation
        // would otherwise keep every idle of the main looper from ending while the menu is open.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void noFacebookUser() {
        // Tests set this property to choose the profile the sign-in gets; clearing it after each
        // test keeps it from reaching the next one.
        System.clearProperty("facebook.user");
    }

    /**
     * Used to read what the app stored and to resolve the expected toast texts from string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signInStoresTheMemberAndSendsTheDeviceToken() throws Exception {
        // The system's part: push registration gives the device its token before the user signs in.
        Robolectric.buildIntentService(GRegistrationIntentService.class).handleIntent();
        // Read before sign-in so it can be compared later with the device id the server holds for
        // the member.
        String token = PreferenceUtils.getDeviceToken(context);

        Activity home = AppDriver.signIn("50000001", "password1");
        assertTrue(home instanceof GHomeActivity);
        assertEquals("1000000001", GUtils.getCardNumber(context));
        assertEquals("Sara", GUtils.getUserName(context));
        // The lookup uses the card number and session id the app saved, so it also fails if either
        // was not stored.
        JSONObject profile = server("profile/FetchLoyaltyProfile", "{\"cardnumber\":\"1000000001\",\"uniquesessionid\":\""
                + GUtils.getUniqueSessionId(context) + "\"}");
        assertEquals(token, profile.getJSONObject("Data").getString("deviceid"));
    }

    @Test
    public void signInShowsTheRulesAndTheServersAnswer() {
        // The first two toasts are checked at once, without running the looper, so they come from
        // the screen's own checks; only the wrong password waits for the server's reply.
        Activity signIn = toSignIn();
        signIn.findViewById(R.id.login).performClick();
        assertToast(R.string.enter_mobile_login);
        type(signIn, R.id.login_mobile_number, "50000001");
        type(signIn, R.id.login_password, "short");
        signIn.findViewById(R.id.login).performClick();
        assertToast(R.string.error_password_length);
        type(signIn, R.id.login_password, "password2");
        signIn.findViewById(R.id.login).performClick();
        awaitToast("The mobile number or password is not correct");
        // A failed sign-in starts no screen and stores no card number.
        assertNull(AppDriver.follow());
        assertNull(GUtils.getCardNumber(context));
    }

    @Test
    public void logOutFromTheMenuAndOnAnExpiredSession() throws Exception {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_logout).performClick();
        // Log-out asks for confirmation first; only the dialog's yes button clears the card number
        // and session and goes back to country selection.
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
        // This sign-in from outside the app gives the server a newer session; the app is not told,
        // so the old session only matters at its next request.
        server("profile/CustomerLoginStd", "{\"mobileno\":\"96550000001\",\"password\":\"password1\"}");
        home.findViewById(R.id.slider_menu_btn).performClick();
        // Opening vouchers sends a request with the old session; the app must then close home,
        // clear the member and return to country selection.
        home.findViewById(R.id.slider_my_vouchers).performClick();
        Activity next = AppDriver.followUntil(home, a -> a instanceof GCountrySelectionActivity);
        assertTrue(next instanceof GCountrySelectionActivity);
        assertTrue(home.isFinishing());
        assertNull(GUtils.getCardNumber(context));
    }

    @Test
    public void facebookSignInFindsTheMemberByFacebookIdOrEmail() {
        Activity signIn = toSignIn();
        // This profile matches no member by id or e-mail, so the server's message shows and no
        // screen starts.
        System.setProperty("facebook.user", "{\"id\":\"200\",\"name\":\"Nobody\",\"email\":\"nobody@example.com\"}");
        signIn.findViewById(R.id.face_book_login_btn).performClick();
        awaitToast("No member is linked to this Facebook profile. Please register first.");
        assertNull(AppDriver.follow());

        // Omar's first Facebook sign-in: found by his e-mail, his Facebook id is linked.
        System.setProperty("facebook.user", "{\"id\":\"200\",\"name\":\"Omar\",\"email\":\"omar@example.com\"}");
        // Same id as before; this time the e-mail matches a seeded member, whose card number is
        // checked below.
        signIn.findViewById(R.id.face_book_login_btn).performClick();
        assertTrue(AppDriver.followUntil(signIn, a -> a instanceof GHomeActivity) instanceof GHomeActivity);
        assertEquals("1000000002", GUtils.getCardNumber(context));
    }

    @Test
    public void aGuestGetsTheHomeWithoutACard() {
        // The device gets a push token first, as in the sign-in test, before taking the guest
        // path.
        Robolectric.buildIntentService(GRegistrationIntentService.class).handleIntent();
        Activity signIn = toSignIn();
        signIn.findViewById(R.id.continue_as_guest).performClick();
        Activity home = AppDriver.followUntil(signIn, a -> a instanceof GHomeActivity);
        assertTrue(home instanceof GHomeActivity);
        // A guest stores no card number; the side menu shows its guest row and the log-out row
        // carries the sign-in label instead.
        assertNull(GUtils.getCardNumber(context));
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_guest).getVisibility());
        assertEquals(context.getString(R.string.login), ((TextView) home.findViewById(R.id.slider_logout)).getText().toString());
    }

    @Test
    public void registerInThreeStepsWithTheSmsCodeThenSignIn() throws Exception {
        Activity register = toRegister();
        fillStepOne(register, "50000009", "new.member@example.com");
        // Months count from zero as in the date picker, so month 0 is January.
        pickDate(register, 2000, 0, 15);
        register.findViewById(R.id.register_next).performClick();
        Activity otp = AppDriver.followUntil(register, a -> a instanceof GOTPSendActivity);
        // The SMS goes to 965 put before the eight digits typed; the regex keeps only the six
        // digits after "code is".
        String code = outbox("96550000009").replaceAll("(?s).*code is (\\d{6}).*", "$1");

        otp.findViewById(R.id.otp_send).performClick();
        assertToast(R.string.otp_empty_message);
        // Builds a wrong code of the same length: drops the first digit and appends 2 if it was 1,
        // else 1. For 123456 that gives 234562; for any code the result differs, since matching
        // would need six equal digits that equal the appended one.
        type(otp, R.id.otp_text, code.substring(1) + (code.charAt(0) == '1' ? "2" : "1"));
        otp.findViewById(R.id.otp_send).performClick();
        awaitToast("The verification code is not correct");
        type(otp, R.id.otp_text, code);
        otp.findViewById(R.id.otp_send).performClick();
        Activity password = AppDriver.followUntil(otp, a -> a instanceof GPasswordSetActivity);
        password.findViewById(R.id.nationality_text).performClick(); // before the nationalities have arrived
        // Lets the nationality fetch finish and any dialog it showed close before the field checks
        // below.
        settle();

        View registerButton = password.findViewById(R.id.btn_register);
        // Each press passes one more rule, in order: all fields filled, password length, matching
        // confirmation, nationality, then terms.
        registerButton.performClick();
        assertToast(R.string.all_field_mandatory);
        // Seven characters are rejected here, while nine pass the length check below.
        type(password, R.id.password, "secret1");
        type(password, R.id.confirm_password, "secret1");
        registerButton.performClick();
        assertToast(R.string.error_password_length);
        type(password, R.id.password, "secret123");
        registerButton.performClick();
        assertToast(R.string.error_password_mismatch);
        type(password, R.id.confirm_password, "secret123");
        registerButton.performClick();
        assertToast(R.string.select_nationality);

        password.findViewById(R.id.nationality_text).performClick();
        Dialog nationalities = ShadowDialog.getLatestDialog();
        ((TextView) nationalities.findViewById(R.id.countryEditText)).setText("kuw");
        ListView list = nationalities.findViewById(R.id.countryListView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Kuwaiti", ((TextView) password.findViewById(R.id.nationality_text)).getText().toString());
        registerButton.performClick();
        assertToast(R.string.register_terms_condition_message);

        // The general terms, on the server's host, for the country of residence.
        password.findViewById(R.id.terms_text_register).performClick();
        Activity terms = AppDriver.follow();
        // Expected: the stub server's host, the English terms path, and the country id saved by
        // the country pick.
        String url = shadowOf((WebView) terms.findViewById(R.id.terms_web_view)).getLastLoadedUrl();
        assertEquals(AppDriver.startServer() + "/public/en/webviews/terms/general?countryId=" + PreferenceUtils.getCountryOfResidency(context), url);
        // The page is fetched directly to check that the link serves real terms text for the
        // chosen country.
        String page = read((HttpURLConnection) new URL(url).openConnection());
        assertTrue(page.contains("Membership is free and personal") && page.contains("Kuwait"));
        terms.findViewById(R.id.title_back).performClick();
        assertTrue(terms.isFinishing());

        ((CheckBox) password.findViewById(R.id.terms_check_box_register)).setChecked(true);
        // With the box ticked, registration goes through and signs the new member in with the next
        // card number in the seed data.
        registerButton.performClick();
        assertTrue(AppDriver.followUntil(password, a -> a instanceof GHomeActivity) instanceof GHomeActivity);
        assertEquals("1000000005", GUtils.getCardNumber(context));
        assertEquals("Nadia", GUtils.getUserName(context));
        // StatusCode 10000 from a direct sign-in shows the server stored the password set in step
        // three.
        JSONObject login = server("profile/CustomerLoginStd", "{\"mobileno\":\"96550000009\",\"password\":\"secret123\"}");
        assertEquals(10000, login.getInt("StatusCode"));
    }

    @Test
    public void registrationChecksEachFieldAndATakenMobile() {
        Activity register = toRegister();
        register.findViewById(R.id.register_next).performClick();
        assertToast(R.string.all_field_mandatory);
        fillStepOne(register, "50000009", "new.member@");
        // Leaves a date of birth that is rejected later, once e-mail and mobile pass.
        pickDate(register, 0, 0, 0); // the picker opens on today
        register.findViewById(R.id.register_next).performClick();
        // The bad e-mail is reported first, though the date is also wrong here.
        assertToast(R.string.error_email_validate);
        type(register, R.id.email_id, "new.member@example.com");
        // Seven digits, one too few, fail the mobile length check.
        type(register, R.id.mobile_number, "5000009");
        register.findViewById(R.id.register_next).performClick();
        assertToast(R.string.edit_profile_phone_number_valid);
        type(register, R.id.mobile_number, "50000009");
        register.findViewById(R.id.register_next).performClick();
        assertToast(R.string.edit_profile_date_birth_error);
        pickDate(register, 2000, 0, 15);
        // Eight digits but starting with 0 fail a different check than the short number above.
        type(register, R.id.mobile_number, "05000009");
        register.findViewById(R.id.register_next).performClick();
        assertToast(R.string.edit_profile_phone_error);

        // A form that passes every local check, but with a seeded member's mobile, which the
        // server refuses; no code screen starts.
        type(register, R.id.mobile_number, "50000001");
        register.findViewById(R.id.register_next).performClick();
        awaitToast("A member with this mobile number or e-mail already exists");
        assertNull(AppDriver.follow());
    }

    @Test
    public void forgotPasswordMailsANewPasswordToSignInWith() throws Exception {
        Activity signIn = toSignIn();
        signIn.findViewById(R.id.forgot_password).performClick();
        Activity forgot = AppDriver.follow();
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        assertToast(R.string.email_mobile_valid);
        type(forgot, R.id.forgot_email, "sara@example");
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        assertToast(R.string.error_email_validate);
        // Typing a mobile number empties the e-mail field, so only one of the two is sent.
        type(forgot, R.id.forgot_mobile, "59999999");
        assertEquals("", ((TextView) forgot.findViewById(R.id.forgot_email)).getText().toString());
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        awaitToast("No member found with this mobile number or e-mail");
        // The screen closes after the server's answer even when no member was found.
        assertTrue(forgot.isFinishing());

        signIn.findViewById(R.id.forgot_password).performClick();
        forgot = AppDriver.follow();
        type(forgot, R.id.forgot_email, "sara@example.com");
        forgot.findViewById(R.id.forgot_password_submit).performClick();
        awaitToast("A new password was sent to sara@example.com");
        assertTrue(forgot.isFinishing());
        String mail = outbox("sara@example.com");
        // Takes the run of non-space characters after "your new password is" from the mail text.
        String newPassword = mail.replaceAll("(?s).*your new password is (\\S+) .*", "$1");

        // Uses the first sign-in screen, which stayed open under the closed forgot-password
        // screen.
        type(signIn, R.id.login_mobile_number, "50000001");
        type(signIn, R.id.login_password, newPassword);
        signIn.findViewById(R.id.login).performClick();
        assertTrue(AppDriver.followUntil(signIn, a -> a instanceof GHomeActivity) instanceof GHomeActivity);
        assertEquals("1000000001", GUtils.getCardNumber(context));
    }

    // ---------------------------------------------------------------- helpers

    private Activity toSignIn() {
        GCountrySelectionActivity countries = AppDriver.toCountrySelection();
        AppDriver.pickCountry(countries, "Kuwait");
        countries.findViewById(R.id.country_selection_next).performClick();
        return AppDriver.follow();
    }

    private Activity toRegister() {
        toSignIn().findViewById(R.id.login_register).performClick();
        return AppDriver.follow();
    }

    private static void fillStepOne(Activity register, String mobile, String email) {
        // The title spinner opens from its text view; row 1 is picked by clicking its drop-down
        // view, as pickCountry does for countries.
        register.findViewById(R.id.name_title_spinner_text).performClick();
        Spinner titles = register.findViewById(R.id.name_title);
        titles.getAdapter().getDropDownView(1, null, titles).performClick();
        type(register, R.id.first_name, "Nadia");
        type(register, R.id.last_name, "Newman");
        type(register, R.id.email_id, email);
        type(register, R.id.mobile_number, mobile);
    }

    /** Picks a date of birth in the date picker; a year of 0 keeps the date it opens on. */
    private static void pickDate(Activity register, int year, int month, int day) {
        register.findViewById(R.id.date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (year > 0) {
            picker.updateDate(year, month, day);
        }
        // Calling onClick directly sets the date without needing the dialog's button view.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE); // what its OK button does
    }

    /** Runs the looper until no progress dialog shows. */
    private static void settle() {
        // Checks every dialog shown so far, not only the latest, since several may have opened
        // during a flow.
        AppDriver.runUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static void awaitToast(String text) {
        // The wait gives up after AppDriver's 30 s limit; the assert then reports the toast text
        // actually seen.
        AppDriver.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private void assertToast(int message) {
        // Reads the latest toast without running the looper, so it only fits toasts shown during
        // the click itself.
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
        // The reply is parsed as JSON; an error status makes getInputStream throw, failing the
        // test.
        return new JSONObject(read(connection));
    }

    /** The latest SMS or mail the stub server "sent" to a mobile number or e-mail address. */
    private static String outbox(String to) throws Exception {
        // The address goes into the query as it is; the digits and addresses used here need no
        // encoding.
        return read((HttpURLConnection) new URL(AppDriver.startServer() + "/outbox?to=" + to).openConnection());
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Collects all bytes first and decodes once, so multi-byte UTF-8 characters are never
            // split.
            for (int b; (b = in.read()) >= 0; ) {
                bytes.write(b);
            }
            return bytes.toString("UTF-8");
        }
    }
}
