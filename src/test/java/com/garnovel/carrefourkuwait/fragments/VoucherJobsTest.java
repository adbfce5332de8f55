/*
 * Exercises the voucher and coupon screens reached from the side menu or the home screen, under
 * the same server reset before each test. The voucher screens covered are the terms page that
 * gates the list, per-residence amounts, the till card with its barcode and countdown, transfer to
 * a group member, and the used-voucher chart. Navigation goes through `tap` and `open`, which open
 * the sliding menu, click an entry and wait until the fragment in the container is one of the
 * expected pages. Connectivity is switched through Robolectric's ConnectivityManager shadow to
 * prove the cached responses are used offline. Effects on the server are checked with direct HTTP
 * calls through `post`.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vouchers (terms gate, list, till barcode, transfer, used chart) and coupons. */
@RunWith(RobolectricTestRunner.class)
public class VoucherJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Started once for the class; `post` reads the base URL from startServer's return value.
     */
    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /**
     * Clears server state before each test so transfers and sessions from one test do not affect
     * another.
     */
    @Before
    public void reset() {
        AppDriver.resetServer();
    }

    @Test
    public void theVoucherTermsGateTheListWhichShowsResidenceAmountsAndWorksOffline() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        // With no active network and nothing cached yet, the menu entry only shows the no-network
        // toast and opens nothing.
        setOnline(false);
        tap(home, R.id.slider_my_vouchers);
        assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        setOnline(true);

        Fragment terms = open(home, R.id.slider_my_vouchers);
        assertTrue(terms instanceof GVoucherTermsAndConditionFragment);
        // Denying stores no voucher response and leaves neither the terms nor the list on top.
        terms.getView().findViewById(R.id.tac_deny).performClick();
        assertNull(PreferenceUtils.getVoucherResponse(context));
        assertFalse(top(home) instanceof GVoucherTermsAndConditionFragment || top(home) instanceof GMyVouchersFragment);

        terms = open(home, R.id.slider_my_vouchers);
        assertTrue(terms instanceof GVoucherTermsAndConditionFragment);
        // Accepting fetches the vouchers and caches the reply JSON in preferences, with a Data
        // array of vouchers.
        terms.getView().findViewById(R.id.tac_accepted).performClick();
        String stored = PreferenceUtils.getVoucherResponse(context);
        JsonObject first = new JsonParser().parse(stored).getAsJsonObject().getAsJsonArray("Data").get(0).getAsJsonObject();
        assertEquals("VCH-1000000001-01", first.get("voucherid").getAsString());
        ListView list = voucherList(home);
        assertEquals(2, list.getCount());
        View cell = cell(list, 0);
        assertEquals("KWD 5.000", text(cell, R.id.voucher_amount));
        // The validity date is the valid_till string followed by the server's validto value with
        // its slashes turned into dashes.
        assertEquals(context.getString(R.string.valid_till) + first.get("validto").getAsString().replace("/", "-"), text(cell, R.id.voucher_valid_date));
        // The second voucher's picture is the bundled voucher_img drawable; getCreatedFromResId
        // names the resource the drawable was made from.
        assertEquals(R.drawable.voucher_img, shadowOf(((ImageView) cell(list, 1).findViewById(R.id.voucher_image)).getDrawable()).getCreatedFromResId());

        // accepted once: the same first voucher opens the list straight away, online and offline
        home.onBackPressed();
        assertTrue(open(home, R.id.slider_my_vouchers) instanceof GMyVouchersFragment);
        home.onBackPressed();
        setOnline(false);
        // Offline, the list is built from the cached response, still with two vouchers.
        assertTrue(open(home, R.id.slider_my_vouchers) instanceof GMyVouchersFragment);
        assertEquals(2, voucherList(home).getCount());
    }

    @Test
    public void homesVoucherButtonFetchesTheCountriesAndTheListAfterTheTerms() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        home.findViewById(R.id.home_voucher).performClick();
        // Gives the terms page time to appear before its accept button is pressed.
        AppDriver.run(300);
        top(home).getView().findViewById(R.id.tac_accepted).performClick();
        ListView list = voucherList(home);
        // This path fetches the countries as well, so the list adapter can arrive after the 300
        // passed to `voucherList`.
        AppDriver.runUntil(() -> list.getAdapter() != null);
        assertEquals("KWD 5.000", text(cell(list, 0), R.id.voucher_amount));
        assertEquals(2, list.getCount());
        // The residence spinner is filled from the countries fetched on this path.
        assertTrue(((Spinner) top(home).getView().findViewById(R.id.fetch_country_recidency_spinner)).getAdapter().getCount() > 0);
    }

    @Test
    public void aReusedCellShowsNoAmountForAVoucherWithoutOneForTheResidence() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        ListView list = acceptedVoucherList(home);
        // Living in Bahrain: the thank-you voucher has a Bahraini amount, the birthday voucher none.
        PreferenceUtils.setCountryOfResidency(context, "0c1d2e3f-0000-4000-8000-000000000973");
        View cell = cell(list, 0);
        assertEquals("BHD 6.000", text(cell, R.id.voucher_amount));
        // Passing the first cell as convertView makes the adapter rebind it; the amount must be
        // cleared to "" rather than keep the "BHD 6.000" bound before.
        assertEquals("", text(list.getAdapter().getView(1, cell, list), R.id.voucher_amount));
    }

    @Test
    public void aUaeResidentSeesUaeAmountsAndAGroupOfOneCannotGiveAVoucher() {
        // This member signs in through country selection to live in the United Arab Emirates, so
        // amounts come in that currency.
        GCountrySelectionActivity countries = AppDriver.toCountrySelection();
        AppDriver.pickCountry(countries, "United Arab Emirates");
        countries.findViewById(R.id.country_selection_next).performClick();
        Activity signIn = AppDriver.follow();
        ((TextView) signIn.findViewById(R.id.login_mobile_number)).setText("500000004");
        ((TextView) signIn.findViewById(R.id.login_password)).setText("password4");
        signIn.findViewById(R.id.login).performClick();
        GHomeActivity home = (GHomeActivity) AppDriver.followUntil(signIn, a -> a instanceof GHomeActivity);

        ListView list = acceptedVoucherList(home);
        // These amounts show two decimals, while the Kuwaiti and Bahraini ones above show three.
        assertEquals("AED 50.00", text(cell(list, 0), R.id.voucher_amount));
        assertEquals("AED 48.00", text(cell(list, 1), R.id.voucher_amount));
        cell(list, 1).findViewById(R.id.share_voucher_image).performClick();
        // The toast is awaited by its text, since an earlier toast may already be showing.
        AppDriver.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(context.getString(R.string.shopping_list_share_error_only_admin)));
        assertEquals(context.getString(R.string.shopping_list_share_error_only_admin), ShadowToast.getTextOfLatestToast());
        // A refused transfer leaves the user on the voucher list.
        assertTrue(top(home) instanceof GMyVouchersFragment);
    }

    @Test
    public void aVoucherAtTheTillShowsItsAndTheCardsBarcodeCountsDownAndZooms() throws Exception {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        ListView list = acceptedVoucherList(home);
        // Unlike the share icon, the card opens through the ListView's item-click listener, so
        // performItemClick is used with a detached cell.
        list.performItemClick(cell(list, 0), 0, 0);
        AppDriver.run(1000);
        View card = top(home).getView();
        assertTrue(top(home) instanceof GVoucherCardFragment);
        // The card shows the voucher id and the member's card number as two barcodes.
        assertEquals("VCH-1000000001-01", decode(card.findViewById(R.id.barcode_voucher_image)));
        assertEquals("1000000001", decode(card.findViewById(R.id.barcode_image_user_card)));
        // The created date is today in the default locale, with full weekday and month names.
        assertEquals(new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()).format(new Date()), text(card, R.id.barcode_created_date));
        // After the time run above, the countdown from two minutes shows one minute and 59
        // seconds.
        assertEquals("01 : 59", text(card, R.id.remaining_time));

        card.findViewById(R.id.barcode_voucher_image).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        // The dialog's texts are read from its content view, which holds the voucher id and the
        // voucher title.
        assertEquals("VCH-1000000001-01", text(zoom.findViewById(android.R.id.content), R.id.user_card_number));
        assertEquals(context.getString(R.string.my_voucher), text(zoom.findViewById(android.R.id.content), R.id.happy_card_title));
        assertEquals("VCH-1000000001-01", decode(zoom.findViewById(R.id.barcode_voucher_image)));

        // two minutes on, the zoom and the card are gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertFalse(zoom.isShowing());
        assertTrue(top(home) instanceof GMyVouchersFragment);
    }

    @Test
    public void aVoucherGoesToTheChosenGroupMember() throws Exception {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        ListView list = acceptedVoucherList(home);
        // The share icon on the cell has its own listener and opens the share page.
        cell(list, 0).findViewById(R.id.share_voucher_image).performClick();
        AppDriver.runUntil(() -> top(home) instanceof GSShareFragment);
        View share = top(home).getView();
        ListView members = share.findViewById(R.id.shopping_list_item_members);
        assertEquals(1, members.getCount());
        View omar = members.getAdapter().getView(0, null, members);
        assertEquals("Omar Sample", text(omar, R.id.member_share_name));

        // Sharing with no member ticked is refused with a toast.
        share.findViewById(R.id.share_list).performClick();
        assertEquals(context.getString(R.string.please_select_group_member), ShadowToast.getTextOfLatestToast());
        ((CheckBox) omar.findViewById(R.id.share_selected)).performClick();
        share.findViewById(R.id.share_list).performClick();
        // Back on the list, the transferred voucher is gone, leaving one of the two.
        AppDriver.runUntil(() -> top(home) instanceof GMyVouchersFragment && voucherList(home).getCount() == 1);
        // showedToast matches any toast shown in this test, not only the latest.
        assertTrue(ShadowToast.showedToast("The voucher was transferred to Omar Sample"));
        // the first voucher is now another one, so the terms come again
        home.onBackPressed();
        assertTrue(open(home, R.id.slider_my_vouchers) instanceof GVoucherTermsAndConditionFragment);

        // Signs in as the receiving member from outside the app to get that member's session id.
        String session = post("profile/CustomerLoginStd", "{\"mobileno\":\"96550000002\",\"password\":\"password2\"}")
                .getAsJsonObject("Data").get("uniquesessionid").getAsString();
        String omars = post("profile/fetchmyvoucher", "{\"cardnumber\":\"1000000002\",\"uniquesessionid\":\"" + session + "\"}").toString();
        // The reply text is the failure message, so a missing voucher shows what the server
        // returned.
        assertTrue(omars, omars.contains("VCH-1000000001-01"));
    }

    @Test
    public void usedVouchersAreChartedByRedemptionDate() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        acceptedVoucherList(home);
        View page = top(home).getView();
        page.findViewById(R.id.used_voucher).performClick();
        // The used tab loads its chart asynchronously, so this waits until its container is shown.
        AppDriver.runUntil(() -> page.findViewById(R.id.used_voucher_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.new_voucher_container).getVisibility());
        BarData data = ((BarChart) page.findViewById(R.id.my_voucher_chart)).getData();
        // Two redemption dates as labels, then an empty trailing label.
        assertEquals(Arrays.asList("20/03/2026", "12/08/2026", ""), data.getXVals());
        assertEquals(4f, data.getDataSet().getEntries().get(0).getVal(), 0f);
        assertEquals(2f, data.getDataSet().getEntries().get(1).getVal(), 0f);
        // The value formatter groups thousands and keeps two decimals, e.g. 1234.5 gives
        // "1,234.50", while zero gives an empty label.
        assertEquals("1,234.50", data.getDataSet().getValueFormatter().getFormattedValue(1234.5f, null, 0, null));
        assertEquals("", data.getDataSet().getValueFormatter().getFormattedValue(0f, null, 0, null));

        // Switching back swaps the two containers' visibility again.
        page.findViewById(R.id.new_voucher).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.new_voucher_container).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.used_voucher_container).getVisibility());
    }

    @Test
    public void couponsAreListedWithTheirBarcodeAndKeptForOffline() throws Exception {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        ListView list = couponList(home, R.id.slider_my_coupons);
        JsonObject first = new JsonParser().parse(PreferenceUtils.getCouponResponse(context)).getAsJsonObject()
                .getAsJsonArray("Data").get(0).getAsJsonObject();
        View row = cell(list, 0);
        assertEquals("KWD 1 off fresh bakery", text(row, R.id.message));
        // Coupon dates keep the server's validto value as it is, unlike voucher dates.
        assertEquals(context.getString(R.string.valid_till) + first.get("validto").getAsString(), text(row, R.id.coupon_valid_date));
        row.findViewById(R.id.coupon_image).performClick();
        // Gives the coupon card time to replace the list.
        AppDriver.run(500);
        View card = top(home).getView();
        assertEquals(context.getString(R.string.my_coupon), text(card, R.id.type_header));
        assertEquals("CPN-20261201", decode(card.findViewById(R.id.barcode_voucher_image)));
        card.findViewById(R.id.close_btn).performClick();

        // Goes back first so `open` waits for the coupon list anew rather than finding the card.
        home.onBackPressed();
        setOnline(false);
        // Offline, the coupons come from the response cached in preferences.
        assertEquals("Free coffee with any breakfast", text(cell(couponList(home, R.id.slider_my_coupons), 1), R.id.message));
    }

    @Test
    public void anExpiredSessionSignsOutFromVouchers() throws Exception {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        post("profile/CustomerLoginStd", "{\"mobileno\":\"96550000001\",\"password\":\"password1\"}"); // signed in elsewhere
        // The voucher request made with the stale session sends the app to country selection.
        tap(home, R.id.slider_my_vouchers);
        Activity next = AppDriver.followUntil(home, a -> a instanceof GCountrySelectionActivity);
        assertTrue(next instanceof GCountrySelectionActivity);
        assertNull(GUtils.getCardNumber(context));
    }

    // ---------------------------------------------------------------- helpers

    private static Fragment top(GHomeActivity home) {
        // The fragment now shown in the main container, the one added there last.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Opens the menu and taps an entry. */
    private static void tap(GHomeActivity home, int entry) {
        // frames at their own pace: the open menu's endless deals animation would otherwise keep idle() busy
        ShadowChoreographer.setPaused(true);
        // The menu button is pressed only while the menu is closed, so a menu left open by an
        // earlier tap is reused as it is.
        if (!home.getSlidingMenu().isMenuShowing()) {
            home.findViewById(R.id.slider_menu_btn).performClick();
        }
        // The choreographer stays paused for the rest of the test once this has run.
        home.findViewById(entry).performClick();
    }

    /** Taps a menu entry and waits for the voucher terms or list or the coupons. */
    private static Fragment open(GHomeActivity home, int entry) {
        tap(home, entry);
        // The wait ends as soon as any of these pages is on top, so a caller must first leave a
        // page of one of these types.
        AppDriver.runUntil(() -> top(home) instanceof GVoucherTermsAndConditionFragment || top(home) instanceof GMyVouchersFragment
                || top(home) instanceof GMyCouponFragment);
        // Lets the page finish loading its views after it appears.
        AppDriver.run(300);
        return top(home);
    }

    private static ListView acceptedVoucherList(GHomeActivity home) {
        // Assumes the terms page comes up, which holds only before the member has accepted them in
        // this test; on the list page the accept button is missing.
        open(home, R.id.slider_my_vouchers).getView().findViewById(R.id.tac_accepted).performClick();
        return voucherList(home);
    }

    private static ListView voucherList(GHomeActivity home) {
        AppDriver.run(300);
        return top(home).getView().findViewById(R.id.voucher_list);
    }

    private static ListView couponList(GHomeActivity home, int entry) {
        open(home, entry);
        ListView list = top(home).getView().findViewById(R.id.my_coupon_list);
        // Coupons load asynchronously, so this waits until the list has an adapter.
        AppDriver.runUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static View cell(ListView list, int position) {
        // A new cell each call with no convertView, so nothing from an earlier cell carries over.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String decode(View image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Decodes the shown bitmap with ZXing and returns the barcode text; it throws if no
        // barcode is found, which fails the calling test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as no active network at all; online as a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** A call to the stub server as another device makes it. */
    private static JsonObject post(String call, String json) throws Exception {
        // The base URL comes from startServer followed by "/api/" and the call name.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + "/api/" + call).openConnection();
        // With HttpURLConnection, setting doOutput makes the default GET request a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // The reply is parsed as a JSON object; getInputStream throws on an HTTP error status.
        return new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
