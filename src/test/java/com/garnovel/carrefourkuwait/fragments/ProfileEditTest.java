/*
 * Runs the profile editing screens end to end under Robolectric against the local server, using
 * ProfileGroupTest's helpers to open the profile, read texts, find the top fragment and wait for
 * toasts. Each test signs in, opens the edit page with openEdit, and fills fields with type, pick
 * and pickDate. It then checks the app's replies through the latest toast and the values GUtils
 * and PreferenceUtils keep. Photo tests answer the app's activity-for-result requests by writing
 * picture files and feeding results back through ShadowActivity. textMessage reads one-time codes
 * from the server's standard output, and call posts to the server directly, as another device
 * would.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.activity.GImageZoomActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.garnovel.carrefourkuwait.fragments.ProfileGroupTest.awaitToast;
import static com.garnovel.carrefourkuwait.fragments.ProfileGroupTest.openProfile;
import static com.garnovel.carrefourkuwait.fragments.ProfileGroupTest.text;
import static com.garnovel.carrefourkuwait.fragments.ProfileGroupTest.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile and its photo, the password, the e-mail and the mobile number. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class; every test uses the same server.
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        // Tests expect the starting member data, such as the 20/10/2010 anniversary and password1,
        // so the server is reset before each one.
        AppDriver.resetServer();
    }

    /**
     * Application context for resources and for the values GUtils and PreferenceUtils store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editedProfileFieldsAreSavedOnTheServer() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        View profile = openProfile(home);
        View edit = openEdit(home, profile);
        assertEquals("+96550000001", text(edit, R.id.edit_profile_mob));
        assertEquals("Salmiya", text(edit, R.id.edit_profile_city));
        assertEquals("20/10/2010", text(edit, R.id.edit_profile_anniversary));

        type(edit, R.id.edit_profile_first_name, "Sarah");
        type(edit, R.id.edit_profile_address_2, "House 9");
        // Months count from 0, so this is 1 January of next year, a date in the future.
        pickDate(edit, R.id.edit_profile_anniversary, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals("20/10/2010", text(edit, R.id.edit_profile_anniversary)); // a future date is ignored
        // Month 4 is May, so 15 May 2012 shows as 15/05/2012.
        pickDate(edit, R.id.edit_profile_anniversary, 2012, 4, 15);
        assertEquals("15/05/2012", text(edit, R.id.edit_profile_anniversary));
        // The shown label is the marital_status resource entry at the index of Divorced in
        // GConstants.MARITAL_STATUS, so the two arrays must keep the same order.
        String divorced = context.getResources().getStringArray(R.array.marital_status)[Arrays.asList(GConstants.MARITAL_STATUS).indexOf("Divorced")];
        pick(edit, R.id.edit_profile_marital_status, R.id.edit_profile_marital_status_spinner, divorced);
        pick(edit, R.id.edit_profile_city, R.id.edit_profile_city_spinner, "Jahra");
        edit.findViewById(R.id.edit_profile_save).performClick();
        awaitToast("Your profile was updated");
        // The name can refresh after the toast; the poll waits and the next line asserts.
        AppDriver.runUntil(() -> text(profile, R.id.profile_name).equals("Sarah Example"));
        assertEquals("Sarah Example", text(profile, R.id.profile_name));
        assertTrue(top(home) instanceof GMyProfileFragment);

        // A second edit page must show the saved values.
        View again = openEdit(home, profile);
        assertEquals("Sarah", text(again, R.id.edit_profile_first_name));
        assertEquals("House 9", text(again, R.id.edit_profile_address_2));
        assertEquals("15/05/2012", text(again, R.id.edit_profile_anniversary));
        assertEquals(divorced, text(again, R.id.edit_profile_marital_status));
        assertEquals("Jahra", text(again, R.id.edit_profile_city));
    }

    @Test
    public void aTooYoungBirthDateStopsTheSaveAndAnExpiredSessionSignsOut() throws IOException {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        // The 10L keeps the sum in long: 10 × 365 × 24 × 3600 × 1000 = 315,360,000,000, far above
        // the int limit of 2,147,483,647. Leap days are ignored, so the date is a few days short
        // of ten years ago.
        String young = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(System.currentTimeMillis() - 10L * 365 * 24 * 3600 * 1000);
        // Posted with the current session id before the edit page opens, so the page loads this
        // birth date.
        call("profile/UpdateProfile", "{\"cardnumber\":\"1000000001\",\"uniquesessionid\":\"" + GUtils.getUniqueSessionId(context)
                + "\",\"birthdate\":\"" + young + "\"}");
        View profile = openProfile(home);
        View edit = openEdit(home, profile);
        type(edit, R.id.edit_profile_first_name, "Sarah");
        // Only the first name changes, yet the save is refused because of the loaded birth date,
        // and the edit page stays on top.
        tap(edit.findViewById(R.id.edit_profile_save), R.string.edit_profile_date_birth_error);
        assertTrue(top(home) instanceof GEditProfileFragment);

        // the member signs in on another device, which ends this session
        call("profile/CustomerLoginStd", "{\"mobileno\":\"96550000001\",\"password\":\"password1\"}");
        // Back to the profile, then a tap that calls the server; with the session ended, the app
        // signs out to country selection and clears the stored card number.
        home.findViewById(R.id.slider_back_btn).performClick();
        profile.findViewById(R.id.group_accounts).performClick();
        assertTrue(AppDriver.followUntil(home, a -> a instanceof GCountrySelectionActivity) instanceof GCountrySelectionActivity);
        assertNull(GUtils.getCardNumber(context));
    }

    @Test
    public void aPhotoFromTheGalleryOrTheCameraBecomesTheProfilePicture() throws Exception {
        // Covers both paths: reading the gallery file and writing the camera photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        View profile = openProfile(home);
        View edit = openEdit(home, profile);

        // the gallery's part: it answers with the picture the user chose
        edit.findViewById(R.id.text_change_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The gallery request goes through a chooser for a result.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File chosen = new File(context.getCacheDir(), "chosen.png");
        byte[] picture = writePicture(chosen);
        // Answers the chooser with the file's URI as the picked image.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        awaitToast("Your profile was updated");
        String first = GUtils.getProfilePic(context);
        // The URL the app stored serves exactly the bytes written. writePicture's random colour
        // keeps these bytes from matching any other picture in the test.
        assertArrayEquals(picture, download(first));
        assertTrue(top(home) instanceof GEditProfileFragment);

        // the system camera's part: it writes the photo where it is asked to
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the package manager resolves a camera
        // for the app's request.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // a device keeps DCIM on its external storage; a new app process has no cached file provider roots
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        edit.findViewById(R.id.user_image_edit_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        byte[] photo = writePicture(new File(context.getCacheDir(), "photo.png"));
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // external_files/... in provider_paths.xml
        // The output URI's path starts with /external_files/, which maps to the external storage
        // root. The photo is written at the rest of that path, where the app expects it.
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", "")).toPath(), photo);
        // The camera returns no data; the app must read the file it named in EXTRA_OUTPUT.
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Waits until the stored picture URL differs from the gallery one.
        AppDriver.runUntil(() -> !first.equals(GUtils.getProfilePic(context)));
        String second = GUtils.getProfilePic(context);
        assertArrayEquals(photo, download(second));

        // back on the profile, a tap on the picture zooms it
        int toasts = ShadowToast.shownToastCount();
        home.findViewById(R.id.slider_back_btn).performClick();
        AppDriver.runUntil(() -> ShadowToast.shownToastCount() > toasts);
        profile.findViewById(R.id.profile_image).performClick();
        Intent zoom = shadowOf(home).getNextStartedActivity();
        assertEquals(GImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom screen receives the current picture URL under GConstants.IMAGE_URL.
        assertEquals(second, zoom.getStringExtra(GConstants.IMAGE_URL));
    }

    @Test
    public void anInAppCameraPhotoIsCroppedBeforeItIsUploaded() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        PreferenceUtils.setLanguage(context, "arabic"); // the member uses the app in Arabic, which takes photos in the app
        View edit = openEdit(home, openProfile(home));
        edit.findViewById(R.id.text_change_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();

        // the in-app camera (it needs camera hardware) hands back the photo it saved
        ShadowActivity.IntentForResult shot = shadowOf(home).getNextStartedActivityForResult();
        File photo = new File(context.getCacheDir(), "shot.png");
        writePicture(photo);
        // The URI the app reads once its camera reports success; it is set before the result is
        // delivered.
        GUtils.setCapturedBitmapUri(Uri.fromFile(photo));
        shadowOf(home).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // the crop screen's part: it writes the cropped square where it is asked to
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        // The crop request must take the captured photo as its data.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the cropped picture at the output path the crop request names.
        byte[] cropped = writePicture(new File(output.getPath()));
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Waits for a URL under /uploads/, then compares the served bytes with the cropped ones.
        AppDriver.runUntil(() -> GUtils.getProfilePic(context) != null && GUtils.getProfilePic(context).contains("/uploads/"));
        assertArrayEquals(cropped, download(GUtils.getProfilePic(context)));
    }

    @Test
    public void aNewPasswordIsCheckedSavedAndSignsInAfter() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        openEdit(home, openProfile(home)).findViewById(R.id.edit_profile_change_password).performClick();
        View page = top(home).getView();
        View save = page.findViewById(R.id.password_change_save);
        // Each tap checks one rule, in this order: current password present, current password
        // matching, new password present, length, then confirmation equal.
        tap(save, R.string.error_current_password_check);
        type(page, R.id.reset_current_password, "password2");
        tap(save, R.string.error_password_mismatch_current);
        type(page, R.id.reset_current_password, "password1");
        tap(save, R.string.error_new_password);
        type(page, R.id.reset_new_password, "short1");
        // short1 is refused by the length rule.
        tap(save, R.string.error_password_length);
        type(page, R.id.reset_new_password, "newpassword1");
        type(page, R.id.reset_new_confirm_password, "newpassword2");
        tap(save, R.string.error_password_mismatch);
        type(page, R.id.reset_new_confirm_password, "NewPassword1"); // the letter case counts too
        // The same mismatch message was the latest toast already, so the count proves this tap
        // showed a new one.
        int shown = ShadowToast.shownToastCount();
        tap(save, R.string.error_password_mismatch);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        type(page, R.id.reset_new_confirm_password, "newpassword1");
        save.performClick();
        awaitToast("Your password was changed");
        // The stored password changes once the server accepts it.
        assertEquals("newpassword1", GUtils.getPassword(context));

        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(R.id.slider_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_out_dialog_yes).performClick();
        home.clearAnimation(); // the finished screen's open menu stops animating once the system destroys it
        // Signing out leads to country selection, and from there to sign-in with the new password.
        GCountrySelectionActivity countries = (GCountrySelectionActivity) AppDriver.follow();
        AppDriver.pickCountry(countries, "Kuwait");
        countries.findViewById(R.id.country_selection_next).performClick();
        Activity signIn = AppDriver.follow();
        ((TextView) signIn.findViewById(R.id.login_mobile_number)).setText("50000001");
        ((TextView) signIn.findViewById(R.id.login_password)).setText("newpassword1");
        signIn.findViewById(R.id.login).performClick();
        // Reaching the home screen proves the server took the new password.
        assertTrue(AppDriver.followUntil(signIn, a -> a instanceof GHomeActivity) instanceof GHomeActivity);
    }

    @Test
    public void theCountryListOpensOnceLoadedAndTheNotificationChoiceStays() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        PreferenceUtils.setNotificationEnabled(context, false); // turned off in the settings
        openProfile(home).findViewById(R.id.profile_edit).performClick();
        // Runs the pending transaction so the edit page sits in the container right after the
        // click, before its data loads.
        home.getSupportFragmentManager().executePendingTransactions();
        View edit = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // A tap before the countries arrive must not break the page; the tap after loading must
        // open the popup.
        edit.findViewById(R.id.country_drop_down).performClick(); // before the countries have come
        AdapterView<?> cities = edit.findViewById(R.id.edit_profile_city_spinner);
        assertTrue(AppDriver.runUntil(() -> cities.getAdapter() != null));
        edit.findViewById(R.id.country_drop_down).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The checkbox follows the stored preference, and opening the page leaves that preference
        // off.
        assertFalse(((CheckBox) edit.findViewById(R.id.notification_check_box)).isChecked());
        assertFalse(PreferenceUtils.isNotificationEnabled(context));
    }

    @Test
    public void aNewEmailIsCheckedConfirmedWithThePasswordAndSaved() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        View edit = openEdit(home, openProfile(home));
        edit.findViewById(R.id.edit_profile_email_change).performClick();
        View page = top(home).getView();
        View save = page.findViewById(R.id.email_change_save);
        // Rules checked in order: current e-mail given, new e-mail given, new e-mail well formed,
        // then the current e-mail matching the account's.
        tap(save, R.string.error_current_email);
        type(page, R.id.reset_current_email, "sara@example.com");
        tap(save, R.string.error_new_email);
        type(page, R.id.reset_new_email, "sara.new");
        tap(save, R.string.error_email_validate);
        type(page, R.id.reset_current_email, "sara@other.com");
        type(page, R.id.reset_new_email, "omar@example.com");
        tap(save, R.string.email_check);
        type(page, R.id.reset_current_email, "sara@example.com");
        save.performClick();
        // Each save goes through the password dialog; confirmPassword first checks its replies to
        // an empty and a wrong password.
        confirmPassword("password1");
        // The server refuses an address it holds for another member.
        awaitToast("This e-mail is already used by another member");

        type(page, R.id.reset_new_email, "sara.new@example.com");
        save.performClick();
        confirmPassword("password1");
        awaitToast("Your e-mail was changed");
        // The stored e-mail is the new one, and the edit page shows it after going back.
        assertEquals("sara.new@example.com", GUtils.getCurrentEmail(context));
        home.findViewById(R.id.slider_back_btn).performClick();
        AppDriver.runUntil(() -> text(edit, R.id.edit_profile_email).equals("sara.new@example.com"));
        assertEquals("sara.new@example.com", text(edit, R.id.edit_profile_email));
    }

    @Test
    public void aNewMobileNumberIsVerifiedByTextMessageAndSaved() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        View edit = openEdit(home, openProfile(home));
        edit.findViewById(R.id.edit_profile_mob_change).performClick();
        View page = top(home).getView();
        // The current number's code starts at +965.
        assertEquals("+965", text(page, R.id.spinner_phone_code_current_number_text));
        View next = page.findViewById(R.id.phone_change);
        tap(next, R.string.error_current_number);
        type(page, R.id.reset_current_number, "50000009");
        tap(next, R.string.error_phone_mismatch_current);
        type(page, R.id.reset_current_number, "50000001");
        tap(next, R.string.error_new_number);
        // The number with a leading 0 is refused by the phone number rule.
        type(page, R.id.reset_new_number, "050000077");
        tap(next, R.string.edit_profile_phone_error);
        type(page, R.id.reset_new_number, "50000077");
        next.performClick();
        // Confirming the password makes the server send the code, which textMessage reads from
        // standard output.
        String first = textMessage(() -> confirmPassword("password1"));
        awaitToast("A verification code was sent to +96550000077");

        assertTrue(top(home) instanceof GOTPEnterFragment);
        View otp = top(home).getView();
        assertEquals(context.getString(R.string.resend_otp), text(otp, R.id.resend_otp));
        String second = textMessage(() -> otp.findViewById(R.id.resend_otp).performClick());
        // The resent code may equal the first; only when they differ is the first tried, and it
        // must leave the code page on top.
        if (!first.equals(second)) { // the resent code replaces the first one
            type(otp, R.id.otp_text, first);
            otp.findViewById(R.id.otp_send).performClick();
            AppDriver.run(1000);
            assertTrue(top(home) instanceof GOTPEnterFragment);
        }
        type(otp, R.id.otp_text, second);
        otp.findViewById(R.id.otp_send).performClick();
        awaitToast("Your mobile number was changed");
        // The number is stored without the plus, while the edit page shows it with one.
        assertEquals("96550000077", GUtils.getPhoneNumber(context));
        assertTrue(top(home) instanceof GEditPhoneNumberFragment);
        home.findViewById(R.id.slider_back_btn).performClick();
        AppDriver.runUntil(() -> text(edit, R.id.edit_profile_mob).equals("+96550000077"));
        assertEquals("+96550000077", text(edit, R.id.edit_profile_mob));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps Edit on the profile; the edit screen once the profile and the city list have loaded. */
    private static View openEdit(GHomeActivity home, View profile) {
        profile.findViewById(R.id.profile_edit).performClick();
        View edit = top(home).getView();
        AdapterView<?> cities = edit.findViewById(R.id.edit_profile_city_spinner);
        // The city spinner gets its adapter once the page has loaded; the result of the wait is
        // not asserted here.
        AppDriver.runUntil(() -> cities.getAdapter() != null);
        return edit;
    }

    /** Opens the date picker of a field and sets the date there (month from 0). */
    private static void pickDate(View edit, int field, int year, int month, int day) {
        edit.findViewById(field).performClick();
        // Gives the click time to show the dialog before it is read as the latest one.
        AppDriver.run(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog's listener decides whether the field takes the date; a future date leaves it
        // unchanged.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(300);
    }

    /** Taps a field that opens a spinner and picks the row with the given text. */
    private static void pick(View parent, int field, int spinnerId, String label) {
        parent.findViewById(field).performClick();
        AdapterView<?> spinner = parent.findViewById(spinnerId);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Rows are built from the drop-down views, so all rows are searched, not just the
            // laid-out ones; the first row whose text_spinner matches is clicked.
            View row = ((SpinnerAdapter) spinner.getAdapter()).getDropDownView(i, null, spinner);
            if (label.equals(text(row, R.id.text_spinner))) {
                row.performClick();
                break;
            }
        }
        // Fails when no row carried the label, because the field then keeps its old text.
        assertEquals(label, text(parent, field));
    }

    /** Taps the button and checks the message it shows. */
    private void tap(View button, int message) {
        button.performClick();
        // Compares with the latest toast; when the same message appeared before, a count check is
        // needed to tell a new toast from the old one.
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Answers the password dialog: empty, wrong, then the given password. */
    private void confirmPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The empty field is checked first, then a wrong password; the final click is checked by
        // the caller's awaitToast.
        tap(dialog.findViewById(R.id.password_dialog_confirm), R.string.enter_password_login);
        ((TextView) dialog.findViewById(R.id.password_dialog_password)).setText("wrong-password");
        tap(dialog.findViewById(R.id.password_dialog_confirm), R.string.password_not_match);
        ((TextView) dialog.findViewById(R.id.password_dialog_password)).setText(password);
        dialog.findViewById(R.id.password_dialog_confirm).performClick();
    }

    /** Runs the action and returns the code of the text message the server sends (read from its log). */
    private static String textMessage(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Pattern code = Pattern.compile("your verification code is (\\d+)");
        // Standard output goes to the buffer with auto-flush, so every printed line can be matched
        // at once.
        System.setOut(new PrintStream(log, true));
        try {
            action.run();
            // Polls until the code line appears; the finally block restores System.out even if the
            // action throws.
            AppDriver.runUntil(() -> code.matcher(log.toString()).find());
        } finally {
            System.setOut(out);
        }
        Matcher m = code.matcher(log.toString());
        // Matches again outside the poll to take the first code in the log.
        assertTrue(m.find());
        return m.group(1);
    }

    private static void type(View parent, int id, String value) {
        ((TextView) parent.findViewById(id)).setText(value);
    }

    /** Writes a small picture file and returns its bytes. */
    private static byte[] writePicture(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A random colour with alpha forced to 0xFF gives an opaque 40×30 picture that differs
        // between calls, so byte comparisons tell the pictures apart.
        bitmap.eraseColor((int) (Math.random() * 0xFFFFFF) | 0xFF000000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the bytes as written, which the uploaded copy must match exactly.
        return Files.readAllBytes(file.toPath());
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Downloads the whole body at the URL the app stored.
            return in.readAllBytes();
        }
    }

    /** A call to the server from outside the app (as from another device). */
    private static void call(String path, String json) throws IOException {
        // The base URL is the string AppDriver.startServer returns, with /api/ and the path
        // appended.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + "/api/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the request; HttpURLConnection throws an IOException here
        // on an error status, which fails the test.
        connection.getInputStream().readAllBytes();
    }
}
