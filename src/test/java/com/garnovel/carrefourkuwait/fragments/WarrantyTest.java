/*
 * Robolectric tests that drive the app through AppDriver against a test server, which is started
 * once for the class and reset before each test. Each test signs in, opens the warranty tab of My
 * transactions and picks a warranty. Where the flow needs the system camera, permission dialog,
 * gallery or crop screen, the test plays that part itself through Robolectric shadows.
 * savedKettleCard then waits for the save toast, goes back to the refreshed list and downloads the
 * kettle's stored image from the server, so the uploaded bytes can be compared. The `home` field
 * is the activity that every helper works on.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCamera2PickActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.activity.GImageZoomActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.response.GMyWarrantyResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.soundcloud.android.crop.CropImageActivity;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My warranties, a warranty's details, and its card photo from the camera or the gallery. */
@RunWith(RobolectricTestRunner.class)
public class WarrantyTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /**
     * Resetting before each test keeps a card uploaded by one test from showing up in the next,
     * which aboutKettle relies on when it expects a kettle with no card.
     */
    @Before
    public void reset() {
        AppDriver.resetServer();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Null at the start of each test because JUnit makes a new instance per test. warranties()
     * signs in only when no test has set it first, as the Arabic test does after changing
     * language.
     */
    private GHomeActivity home;

    @Test
    public void warrantiesAreListedAndShowTheirDetailsAndCard() {
        ListView warranties = warranties();
        // Each text in the row is followed by a newline, so a one-text row reads "Electric
        // kettle\n"; row 0 is the kettle and row 1 the vacuum cleaner, in the server's order.
        assertEquals("Electric kettle\n", AppDriver.texts(row(warranties, 0)));
        assertEquals("Vacuum cleaner\n", AppDriver.texts(row(warranties, 1)));

        row(warranties, 1).performClick();
        View about = fragment("aboutWarrantyFragment").getView();
        // The vacuum cleaner already has a card, so its button reads the re-take label; the fields
        // appear in the layout's order.
        assertEquals("Vacuum cleaner\nINV-261003-0210\nKWD 45.000\n310055\nVC-88010217\n03 October 26\n03 October 28\n"
                + context.getString(R.string.about_warranty_re_take_warranty_card) + "\nTerms\n", AppDriver.texts(about));
        about.findViewById(R.id.warranty_image).performClick();
        // The tap on the card image starts the zoom screen with an ordinary start, not a start for
        // a result.
        Intent zoom = shadowOf(home).getNextStartedActivity();
        assertEquals(GImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertTrue(zoom.getStringExtra(GConstants.IMAGE_URL).endsWith("/images/warranty-vacuum.png"));
        about.findViewById(R.id.waranty_terms_conditions).performClick();
        assertNotNull(fragment("termsConditionFragment"));
    }

    @Test
    public void aPhotoFromTheSystemCameraIsUploadedAndSavedOnTheWarranty() throws Exception {
        View about = aboutKettle();
        // The image layout stays hidden while the kettle has no card.
        assertEquals(View.GONE, about.findViewById(R.id.warranty_image_layout).getVisibility());
        about.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        // the device's part: a camera app, DCIM/Camera on the external storage, the user allowing both permissions
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // An implicit start only resolves to activities whose filter has CATEGORY_DEFAULT, so
        // without it the added camera would not be found.
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        // Pointing the public directory at the external storage root puts DCIM/Camera under that
        // root, which is what the path mapping at the Files.write below assumes.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        // grant checks the last requested permission, so the grants must come in the order the app
        // asks: camera first, then storage.
        grant(Manifest.permission.CAMERA);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent capture = startedForResult(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // the camera writes the photo where it was asked to (the provider's "external_files" root)
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = jpeg(640, 480);
        // Removing the provider's root prefix gives a path relative to external storage, e.g.
        // "/external_files/DCIM/Camera/a.jpg" becomes DCIM/Camera/a.jpg there.
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", "")).toPath(), photo);
        // The answer has no data because the camera wrote the photo to the output it was given.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

        // Equal bytes show that the app uploaded the camera's file unchanged.
        assertArrayEquals(photo, savedKettleCard());
        // Opening the kettle again from the refreshed list shows the re-take label now that it has
        // a card.
        row(fragment("transactionFragment").getView().findViewById(R.id.my_warranty_list), 0).performClick();
        assertEquals(context.getString(R.string.about_warranty_re_take_warranty_card),
                ((TextView) fragment("aboutWarrantyFragment").getView().findViewById(R.id.about_warranty_take_warranty_card)).getText().toString());
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndSavedOnTheWarranty() throws Exception {
        View about = aboutKettle();
        about.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent chooser = startedForResult(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // The chooser wraps the real ACTION_PICK request in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // the gallery's part: it returns the picked and cropped picture inline
        Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The picture comes back as a Bitmap in the "data" extra, which the app must encode before
        // uploading, so the saved bytes can only be checked for being non-empty.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertEquals(View.VISIBLE, about.findViewById(R.id.warranty_image_layout).getVisibility());

        assertTrue(savedKettleCard().length > 0);
    }

    @Test
    public void aPictureTheGalleryAnswersByItsAddressIsUploaded() throws Exception {
        // The permission is granted before the click, so the app asks for nothing and no grant
        // call is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        aboutKettle().findViewById(R.id.about_warranty_take_warranty_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        Intent chooser = startedForResult(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // the gallery's part: like most, it ignores the crop extras and answers with the picture's Uri only
        File picked = new File(context.getCacheDir(), "picked.jpg");
        byte[] picture = jpeg(300, 200);
        Files.write(picked.toPath(), picture);
        // Only the data Uri is set; there is no "data" extra.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertArrayEquals(picture, savedKettleCard());
    }

    @Test
    public void anArabicUsersInAppCameraPhotoIsCroppedThenTheCropIsUploaded() throws Exception {
        // The slider's language button switches the app to Arabic. follow() returns the activity
        // shown afterwards, and it becomes `home` so that warranties() does not sign in again.
        AppDriver.signIn("50000001", "password1").findViewById(R.id.slider_change_language).performClick();
        home = (GHomeActivity) AppDriver.follow();
        View about = aboutKettle();
        about.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        grant(Manifest.permission.CAMERA);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent camera = startedForResult(i -> new ComponentName(context, GCamera2PickActivity.class).equals(i.getComponent()));
        // it needs camera hardware, which the host lacks; on success it saves the photo, publishes its Uri, answers OK
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), jpeg(640, 480));
        // The captured Uri is published before the OK result is delivered, because the app reads
        // it when the result arrives.
        GUtils.setCapturedBitmapUri(Uri.fromFile(photo));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = startedForResult(i -> new ComponentName(context, CropImageActivity.class).equals(i.getComponent()));
        // The crop screen is given the captured photo's Uri as its data.
        assertEquals(Uri.fromFile(photo), crop.getData());
        // the crop screen's part: it writes the square crop to the output it was given
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = jpeg(480, 480);
        // The output is a file Uri, so its path can be written directly.
        Files.write(new File(output.getPath()).toPath(), cropped);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        assertArrayEquals(cropped, savedKettleCard());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the warranty tab of My transactions from the home screen (signed in as Sara unless someone is). */
    private ListView warranties() {
        if (home == null) {
            home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        }
        // Waits for the home screen's My transactions button to be laid out before tapping it.
        AppDriver.runUntil(() -> home.findViewById(R.id.home_my_transaction) != null);
        home.findViewById(R.id.home_my_transaction).performClick();
        AppDriver.runUntil(() -> fragment("transactionFragment") != null);
        View view = fragment("transactionFragment").getView();
        view.findViewById(R.id.my_transaction_warranty).performClick();
        ListView list = view.findViewById(R.id.my_warranty_list);
        // The adapter is set only once the warranty list has arrived from the server.
        AppDriver.runUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The kettle's warranty, which has no card photo yet. */
    private View aboutKettle() {
        row(warranties(), 0).performClick();
        return fragment("aboutWarrantyFragment").getView();
    }

    /** Waits for the upload and its save, goes back to the refreshed list and returns the kettle's card as the server has it. */
    private byte[] savedKettleCard() throws IOException {
        String saved = "The warranty card was saved";
        // Both the upload and the save on the warranty come before this toast, so waiting for its
        // text waits for both.
        AppDriver.runUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        ListView list = fragment("transactionFragment").getView().findViewById(R.id.my_warranty_list);
        // The old adapter is kept so the wait below can tell when the list has been reloaded with
        // a new one.
        Object before = list.getAdapter();
        home.onBackPressed();
        AppDriver.runUntil(() -> list.getAdapter() != before);
        // Item 0 is the kettle, as in the list order checked in the first test.
        String url = ((GMyWarrantyResponse.GMyWarrantyData) list.getAdapter().getItem(0)).getWarrantyimageurl();
        assertTrue(url, url.contains("/uploads/warranty-"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            // Copies one byte at a time until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    private Fragment fragment(String tag) {
        AppDriver.run(0);
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row view, passing no recycled view, instead of using the
        // ListView's child, so the ListView needs no layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    /** The wanted activity started for a result, past the others (such as permission requests). */
    private Intent startedForResult(Predicate<Intent> wanted) {
        ShadowActivity.IntentForResult next;
        // Discards every intent started for a result that does not match, such as a permission
        // request, so later calls cannot see it. If the queue runs out, next is null and the
        // assert fails.
        do {
            next = shadowOf(home).getNextStartedActivityForResult();
        } while (next != null && !wanted.test(next.intent));
        assertNotNull(next);
        return next.intent;
    }

    /** The system's part of a runtime permission request: the user allows it and the answer comes back. */
    private void grant(String permission) {
        // Only the latest request is checked, and only its first permission name.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Builds the answer intent that Activity's hidden dispatchRequestPermissionsResult reads:
        // the requested names and one granted result.
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // The method is not public, so it is called by reflection. It routes the answer to the
        // activity's or fragment's onRequestPermissionsResult by request code.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an all-black image of the given size, because a new TYPE_INT_RGB image has zero
        // pixels.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
