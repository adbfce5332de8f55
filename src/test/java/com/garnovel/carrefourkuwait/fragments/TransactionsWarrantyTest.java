package com.garnovel.carrefourkuwait.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCamera2PickActivity;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.activity.GImageZoomActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.google.zxing.BinaryBitmap;
import com.soundcloud.android.crop.CropImageActivity;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14–J19: transactions, their details and copying them to a list, points by month, warranties and their photo. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsWarrantyTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        AppDriver.resetServer();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private GHomeActivity home;

    @Test
    public void transactionsAreListedNewestFirstAndOpenWithTheirLinesAndInvoiceBarcode() throws Exception {
        ListView list = transactions("50000001", "password1").getView().findViewById(R.id.transaction_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("10 December 2026\nINV-261210-0455\n38\nKWD 3.800\n", AppDriver.texts(row(list, 0)));
        assertTrue(AppDriver.texts(row(list, 4)).startsWith("02 July 2026\nINV-260702-0101\n"));

        row(list, 1).performClick();
        View detail = fragment("transactionDetailsFragment").getView();
        String texts = AppDriver.texts(detail);
        assertTrue(texts, texts.startsWith("Invoice Number\nINV-261128-0388\n5\nKWD 9.750\n"));
        ListView lines = detail.findViewById(R.id.transaction_detail_list);
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("Dates 1 kg\nQty: \n2\nKWD 4.800\n", AppDriver.texts(row(lines, 1)));

        detail.findViewById(R.id.invoice_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("INV-261128-0388", ((TextView) dialog.findViewById(R.id.user_card_number)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.barcode_voucher_image)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels);
        assertEquals("INV-261128-0388", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void aMemberWithoutPurchasesSeesTheServersStatusOnEachTab() {
        View view = transactions("50000000", "password0").getView();
        assertEquals("You have no transactions yet", noItem(view));
        view.findViewById(R.id.my_transaction_points).performClick();
        AppDriver.runUntil(() -> "You have not earned points yet".equals(noItem(view)));
        assertEquals("You have not earned points yet", noItem(view));
        view.findViewById(R.id.my_transaction_warranty).performClick();
        AppDriver.runUntil(() -> "You have no warranties yet".equals(noItem(view)));
        assertEquals("You have no warranties yet", noItem(view));
        assertEquals(View.GONE, view.findViewById(R.id.my_transaction_container).getVisibility());
    }

    @Test
    public void pointsAreChartedPerMonthFromTheTransactions() {
        View view = transactions("50000001", "password1").getView();
        view.findViewById(R.id.my_transaction_points).performClick();
        LinearLayout months = view.findViewById(R.id.barchart_month_container);
        AppDriver.runUntil(() -> months.getChildCount() > 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.my_points_chart_container).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.my_transaction_container).getVisibility());
        assertEquals("Jul 2026\n99.0\nAug 2026\n142.0\nOct 2026\n463.0\nNov 2026\n97.0\nDec 2026\n38.0\n", AppDriver.texts(months));
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception {
        View view = transactions("50000001", "password1").getView();
        // the member signs in on another phone, which gives the server a new session
        post("profile/CustomerLoginStd", "{\"brand\":\"happyME\",\"source\":\"Mobile Device\",\"mobileno\":\"96550000001\",\"password\":\"password1\"}");
        view.findViewById(R.id.my_transaction_points).performClick();
        Activity next = AppDriver.followUntil(home, a -> a instanceof GCountrySelectionActivity);
        assertEquals(GCountrySelectionActivity.class, next.getClass());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertNull(GUtils.getCardNumber(context));
    }

    @Test
    public void boughtItemsAreCopiedIntoANewShoppingList() throws Exception {
        ListView list = transactions("50000001", "password1").getView().findViewById(R.id.transaction_list);
        row(list, 0).performClick();
        View detail = fragment("transactionDetailsFragment").getView();
        detail.findViewById(R.id.share_list).performClick();
        assertEquals(context.getString(R.string.transaction_share_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());

        ListView lines = detail.findViewById(R.id.transaction_detail_list);
        row(lines, 0).findViewById(R.id.mainContainer).performClick();
        row(lines, 1).findViewById(R.id.mainContainer).performClick();
        row(lines, 1).findViewById(R.id.mainContainer).performClick();
        detail.findViewById(R.id.share_list).performClick();
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list) != null);
        Dialog lists = ShadowDialog.getLatestDialog();
        assertEquals("Weekly groceries\nParty\n", listTitles(lists));

        lists.findViewById(R.id.transaction_shopping_list_create).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.shopping_list_add).performClick();
        assertEquals(context.getString(R.string.all_field_mandatory), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.shopping_list_name)).setText("Picnic");
        add.findViewById(R.id.shopping_list_add).performClick();
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != lists && ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list) != null);
        Dialog refreshed = ShadowDialog.getLatestDialog();
        assertEquals("Weekly groceries\nParty\nPicnic\n", listTitles(refreshed));

        listRow(refreshed, 2).performClick();
        AppDriver.runUntil(() -> !refreshed.isShowing());
        assertEquals("1 item was added to Picnic", ShadowToast.getTextOfLatestToast());
        JSONArray bags = post("shopping/fetchbag", "{\"userId\":\"1000000001\"}").getJSONArray("Data");
        JSONArray items = post("shopping/fetchitems", "{\"wid\":" + bags.getJSONObject(2).get("id") + "}").getJSONArray("Data");
        assertEquals(1, items.length());
        assertEquals("Orange juice 1 l", items.getJSONObject(0).getString("title"));
    }

    @Test
    public void warrantiesAreListedAndShowTheirDetailsAndCard() {
        ListView warranties = warranties("50000001", "password1");
        assertEquals("Electric kettle\n", AppDriver.texts(row(warranties, 0)));
        assertEquals("Vacuum cleaner\n", AppDriver.texts(row(warranties, 1)));

        row(warranties, 1).performClick();
        View about = fragment("aboutWarrantyFragment").getView();
        assertEquals("Vacuum cleaner\nINV-261003-0210\nKWD 45.000\n310055\nVC-88010217\n03 October 26\n03 October 28\n"
                + context.getString(R.string.about_warranty_re_take_warranty_card) + "\nTerms\n", AppDriver.texts(about));
        about.findViewById(R.id.warranty_image).performClick();
        Intent zoom = shadowOf(home).getNextStartedActivity();
        assertEquals(GImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertTrue(zoom.getStringExtra(GConstants.IMAGE_URL).endsWith("/images/warranty-vacuum.png"));
        about.findViewById(R.id.waranty_terms_conditions).performClick();
        AppDriver.run(300);
        assertNotNull(fragment("termsConditionFragment"));
    }

    @Test
    public void aPhotoFromTheSystemCameraIsUploadedAndSavedOnTheWarranty() throws Exception {
        View about = aboutKettle();
        assertEquals(View.GONE, about.findViewById(R.id.warranty_image_layout).getVisibility());
        about.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        // the system's part: a camera app is installed, the user grants both permissions, the camera writes the photo
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        grant(Manifest.permission.CAMERA);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent capture = startedForResult(i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction())).intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = jpeg(640, 480);
        // (the FileProvider's "external_files" root is the external storage)
        Files.write(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external_files/", "")).toPath(), photo);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

        assertArrayEquals(photo, savedKettleCard());
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndSavedOnTheWarranty() throws Exception {
        View about = aboutKettle();
        about.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the app asks for the permission but does not go on once it is granted: the user taps again
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        Intent chooser = startedForResult(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery's part: it returns the picked and cropped picture inline
        Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        assertEquals(View.VISIBLE, about.findViewById(R.id.warranty_image_layout).getVisibility());

        assertTrue(savedKettleCard().length > 0);
    }

    @Test
    public void anArabicUsersInAppCameraPhotoIsCroppedThenTheCropIsUploaded() throws Exception {
        AppDriver.signIn("50000001", "password1").findViewById(R.id.slider_change_language).performClick();
        home = (GHomeActivity) AppDriver.follow();
        assertEquals("arabic", GUtils.getLanguageString(context));
        View about = aboutKettle();
        about.findViewById(R.id.about_warranty_take_warranty_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        grant(Manifest.permission.CAMERA);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.IntentForResult camera = startedForResult(i -> i.getComponent() != null
                && GCamera2PickActivity.class.getName().equals(i.getComponent().getClassName()));
        // GCamera2PickActivity needs camera hardware, which the host lacks: its part on success is
        // to save the photo, publish its Uri and answer RESULT_OK
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), jpeg(640, 480));
        GUtils.setCapturedBitmapUri(Uri.fromFile(photo));
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent crop = startedForResult(i -> new ComponentName(context, CropImageActivity.class).equals(i.getComponent())).intent;
        assertEquals(Uri.fromFile(photo), crop.getData());
        // the crop screen's part: it writes the square crop to the output it was given
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = jpeg(480, 480);
        Files.write(new File(output.getPath()).toPath(), cropped);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        assertArrayEquals(cropped, savedKettleCard());
    }

    // ---------------------------------------------------------------- helpers

    /** Signs in and opens My transactions from the home screen; returns once the first tab has loaded. */
    private GMyTransactionFragment transactions(String mobile, String password) {
        if (home == null) {
            home = (GHomeActivity) AppDriver.signIn(mobile, password);
        }
        AppDriver.runUntil(() -> home.findViewById(R.id.home_my_transaction) != null);
        home.findViewById(R.id.home_my_transaction).performClick();
        AppDriver.runUntil(() -> fragment("transactionFragment") != null && fragment("transactionFragment").getView() != null
                && (((ListView) fragment("transactionFragment").getView().findViewById(R.id.transaction_list)).getAdapter() != null
                || noItem(fragment("transactionFragment").getView()).length() > 0));
        return (GMyTransactionFragment) fragment("transactionFragment");
    }

    private ListView warranties(String mobile, String password) {
        View view = transactions(mobile, password).getView();
        view.findViewById(R.id.my_transaction_warranty).performClick();
        ListView list = view.findViewById(R.id.my_warranty_list);
        AppDriver.runUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The kettle's warranty, which has no card photo yet. */
    private View aboutKettle() {
        row(warranties("50000001", "password1"), 0).performClick();
        AppDriver.run(300);
        return fragment("aboutWarrantyFragment").getView();
    }

    /** Waits for the upload and the save, goes back to the refreshed list and returns the kettle's saved card. */
    private byte[] savedKettleCard() throws IOException {
        String saved = "The warranty card was saved";
        AppDriver.runUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        ListView list = fragment("transactionFragment").getView().findViewById(R.id.my_warranty_list);
        Object before = list.getAdapter();
        home.onBackPressed();
        AppDriver.runUntil(() -> list.getAdapter() != before);
        String url = ((com.garnovel.carrefourkuwait.response.GMyWarrantyResponse.GMyWarrantyData) list.getAdapter().getItem(0)).getWarrantyimageurl();
        assertTrue(url, url.contains("/uploads/warranty-"));
        try (InputStream in = new URL(url).openStream()) {
            return readAll(in);
        }
    }

    private Fragment fragment(String tag) {
        AppDriver.run(0);
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String noItem(View view) {
        TextView text = view.findViewById(R.id.no_item_found);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @SuppressWarnings("unchecked")
    private static View listRow(Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(R.id.shopping_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String listTitles(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ((RecyclerView) dialog.findViewById(R.id.shopping_list)).getAdapter().getItemCount(); i++) {
            out.append(((TextView) listRow(dialog, i).findViewById(R.id.shopping_list_item)).getText()).append('\n');
        }
        return out.toString();
    }

    /** The activity started for a result that the test waits for, past the others (such as permission requests). */
    private ShadowActivity.IntentForResult startedForResult(java.util.function.Predicate<Intent> wanted) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(home).getNextStartedActivityForResult();
        } while (next != null && !wanted.test(next.intent));
        assertNotNull(next);
        return next;
    }

    /** The system's part of a runtime permission request: the user allows it and the answer comes back. */
    private void grant(String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        Intent answer = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    private static byte[] jpeg(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(width / 2, height / 2, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static JSONObject post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + "/public/api/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
