/*
 * Drives the transactions screens through Robolectric against the server that AppDriver starts and
 * resets before each test. Each test opens the transactions page through the `transactions`
 * helper, which signs in a member only when a test has not already set `home`. The tests then
 * click views and wait with AppDriver.runUntil until the asynchronous loads settle. Rows are built
 * by asking adapters for views directly, so assertions read what each adapter binds rather than
 * what is laid out on screen. Barcodes are read back from the shown bitmaps with ZXing, and the
 * server's side is checked with raw HTTP posts whose JSON replies are parsed.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.google.zxing.BinaryBitmap;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My transactions, a transaction's details and invoice barcode, copying bought items to a list, points by month. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    /**
     * Runs once before any test; `post` later calls AppDriver.startServer() again and uses its
     * return value as the base URL for its own requests.
     */
    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /**
     * Runs before every test, so lists and sessions created by one test cannot leak into the next;
     * `itemsOf(3)` relies on the freshly reset server giving a new list id 3.
     */
    @Before
    public void reset() {
        AppDriver.resetServer();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this starts null; a test that signs in another
     * member stores that activity here before calling `transactions`.
     */
    private GHomeActivity home;

    @Test
    public void transactionsAreListedNewestFirstAndOpenWithTheirLinesAndInvoiceBarcode() throws Exception {
        ListView list = transactions(true).findViewById(R.id.transaction_list);
        // Five transactions, newest first: row 0 holds the latest invoice and row 4 the oldest.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("10 December 2026\nINV-261210-0455\n38\nKWD 3.800\n", AppDriver.texts(row(list, 0)));
        assertTrue(AppDriver.texts(row(list, 4)).startsWith("02 July 2026\nINV-260702-0101\n"));

        // The row is a detached view fresh from the adapter, so this click reaches only a listener
        // set on the row itself; the ListView's item-click path is not used.
        row(list, 1).performClick();
        // `fragment` runs pending main-looper tasks first, so the transaction committed by the
        // click has been applied before the lookup.
        View detail = fragment("transactionDetailsFragment").getView();
        assertTrue(AppDriver.texts(detail).startsWith("Invoice Number\nINV-261128-0388\n5\nKWD 9.750\n"));
        ListView lines = detail.findViewById(R.id.transaction_detail_list);
        assertEquals(3, lines.getAdapter().getCount());
        assertEquals("Dates 1 kg\nQty: \n2\nKWD 4.800\n", AppDriver.texts(row(lines, 1)));

        detail.findViewById(R.id.invoice_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("INV-261128-0388", ((TextView) dialog.findViewById(R.id.user_card_number)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.barcode_voucher_image)).getDrawable()).getBitmap();
        // The ARGB pixels are copied out so ZXing can turn them into luminance, binarize them and
        // let MultiFormatReader try each supported format; decode throws if no barcode is found,
        // which fails the test.
        int w = barcode.getWidth(), h = barcode.getHeight();
        int[] pixels = new int[w * h];
        barcode.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals("INV-261128-0388", new MultiFormatReader().decode(read).getText());
    }

    @Test
    public void aTransactionsDetailsShowAgainWhenTheSystemRecreatesThePage() {
        ListView list = transactions(true).findViewById(R.id.transaction_list);
        row(list, 1).performClick();
        // the system's part, e.g. after a rotation: the page is saved and built anew from its empty constructor
        Fragment.SavedState state = home.getSupportFragmentManager().saveFragmentInstanceState(fragment("transactionDetailsFragment"));
        Fragment again = new GMyTransactionDetailFragment();
        again.setInitialSavedState(state);
        home.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, again, "again").commit();
        // Runs the looper once so the commit and the fragment's view creation happen before its
        // texts are read.
        AppDriver.run(0);
        // The text matches what the original page showed, so the details page restores its
        // transaction from saved state alone, with nothing passed to its constructor.
        assertTrue(AppDriver.texts(again.getView()).startsWith("Invoice Number\nINV-261128-0388\n5\nKWD 9.750\n"));
    }

    @Test
    public void aMemberWithoutPurchasesSeesTheServersStatusOnEachTab() {
        home = (GHomeActivity) AppDriver.signIn("50000000", "password0");
        View view = transactions(true);
        // The first tab's empty text is read at once, since `transactions` returns only when the
        // no-item text or the list adapter is present.
        assertEquals("You have no transactions yet", noItem(view));
        assertEquals("You have not earned points yet", tab(view, R.id.my_transaction_points));
        assertEquals("You have no warranties yet", tab(view, R.id.my_transaction_warranty));
    }

    /**
     * Native graphics measure text for real, so the getLineCount checks below reflect actual
     * wrapping.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointsAreChartedPerMonthFromTheTransactions() {
        View view = transactions(true);
        view.findViewById(R.id.my_transaction_points).performClick();
        ViewGroup months = view.findViewById(R.id.barchart_month_container);
        // Bars are added asynchronously after the points tab loads, so this waits until the month
        // container has children.
        AppDriver.runUntil(() -> months.getChildCount() > 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.my_points_chart_container).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.my_transaction_container).getVisibility());
        // Only the months listed here appear, each with its points as a float with one decimal;
        // the last month's 38.0 matches the 38 points on the newest transaction row.
        assertEquals("Jul 2026\n99.0\nAug 2026\n142.0\nOct 2026\n463.0\nNov 2026\n97.0\nDec 2026\n38.0\n", AppDriver.texts(months));
        // Lets a layout pass run so each TextView has a layout from which a line count can be
        // read.
        AppDriver.run(0);
        for (int i = 0; i < months.getChildCount(); i++) {
            // each label and its points keep one line on a phone-width screen, however many months there are
            assertEquals(1, ((TextView) months.getChildAt(i).findViewById(R.id.barchart_month)).getLineCount());
            assertEquals(1, ((TextView) months.getChildAt(i).findViewById(R.id.barchart_month_points_earned)).getLineCount());
        }
    }

    @Test
    public void anExpiredSessionLogsOut() throws Exception {
        View view = transactions(true);
        // the member signs in on another phone, which gives the server a new session
        post("profile/CustomerLoginStd", "{\"mobileno\":\"96550000001\",\"password\":\"password1\"}");
        // The warranty tab makes a request with the stale session, which sends the app to country
        // selection.
        view.findViewById(R.id.my_transaction_warranty).performClick();
        assertEquals(GCountrySelectionActivity.class, AppDriver.followUntil(home, a -> a instanceof GCountrySelectionActivity).getClass());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        // Signing out clears the stored card number.
        assertNull(GUtils.getCardNumber(context));
    }

    @Test
    public void boughtItemsAreCopiedIntoANewShoppingList() throws Exception {
        row(transactions(true).findViewById(R.id.transaction_list), 0).performClick();
        View detail = fragment("transactionDetailsFragment").getView();
        // Tapping share with nothing selected shows a message dialog instead of the list picker.
        detail.findViewById(R.id.share_list).performClick();
        assertEquals(context.getString(R.string.transaction_share_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());

        ListView lines = detail.findViewById(R.id.transaction_detail_list);
        // Row 0 is tapped once and row 1 twice, so row 1 is toggled back off and only row 0 ends
        // up in the list. Each `row` call builds a new view, so the selection must live in the
        // adapter's data; the server later holds exactly one item.
        row(lines, 0).findViewById(R.id.mainContainer).performClick();
        row(lines, 1).findViewById(R.id.mainContainer).performClick();
        row(lines, 1).findViewById(R.id.mainContainer).performClick();
        detail.findViewById(R.id.share_list).performClick();
        // With null, any dialog holding a shopping list is accepted; the earlier message dialog
        // has no such view and is skipped.
        Dialog lists = listDialog(null);
        assertEquals("Weekly groceries\nParty\n", titles(lists.findViewById(R.id.shopping_list), R.id.shopping_list_item));

        lists.findViewById(R.id.transaction_shopping_list_create).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.shopping_list_add).performClick();
        // An empty name is refused with a toast and no list is created.
        assertEquals(context.getString(R.string.all_field_mandatory), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.shopping_list_name)).setText("Picnic");
        add.findViewById(R.id.shopping_list_add).performClick();
        // The picker is rebuilt as a new dialog after a list is created, so the wait is for a
        // dialog other than `lists`.
        Dialog refreshed = listDialog(lists);
        assertEquals("Weekly groceries\nParty\nPicnic\n", titles(refreshed.findViewById(R.id.shopping_list), R.id.shopping_list_item));

        item(refreshed.findViewById(R.id.shopping_list), 2).performClick();
        // The picker closes once the items have been posted to the chosen list.
        AppDriver.runUntil(() -> !refreshed.isShowing());
        assertEquals("1 item was added to Picnic", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"Orange juice 1 l\"]", itemsOf(3));
    }

    @Test
    public void itemsPickedFromAListsScreenGoIntoThatListWhichIsShownAgain() throws Exception {
        // Sets `home` so that `transactions` reuses this activity rather than signing in again.
        home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        AppDriver.runUntil(() -> home.findViewById(R.id.home_my_shopping_list) != null);
        home.findViewById(R.id.home_my_shopping_list).performClick();
        AppDriver.runUntil(() -> fragment("GShoppingListFragment") != null
                && ((RecyclerView) fragment("GShoppingListFragment").getView().findViewById(R.id.shopping_list)).getAdapter() != null);
        // Position 1 is the second list, the one the toast below names.
        item(fragment("GShoppingListFragment").getView().findViewById(R.id.shopping_list), 1).performClick();
        View party = fragment("GShoppingDetailsFragment").getView();
        party.findViewById(R.id.add_shopping_list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_from_transaction).performClick();

        // The add-from-transaction choice has already opened the transactions page, so the helper
        // must not tap the home button.
        row(transactions(false).findViewById(R.id.transaction_list), 0).performClick();
        View detail = fragment("transactionDetailsFragment").getView();
        row(detail.findViewById(R.id.transaction_detail_list), 1).findViewById(R.id.mainContainer).performClick();
        // Selecting a row reveals the add text, showing that the page is in add-to-this-list mode.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_text).getVisibility());
        // In this mode share adds the selection straight into the list the page was opened from,
        // with no picker, then closes the transactions page.
        detail.findViewById(R.id.share_list).performClick();
        AppDriver.runUntil(() -> fragment("transactionFragment") == null);
        assertEquals("1 item was added to Party", ShadowToast.getTextOfLatestToast());
        RecyclerView items = party.findViewById(R.id.shopping_list_item_list);
        // The list screen reloads its items asynchronously, so this polls until the added title
        // appears.
        AppDriver.runUntil(() -> titles(items, R.id.shopping_item_text).contains("Whole wheat bread"));
        assertTrue(titles(items, R.id.shopping_item_text).contains("Whole wheat bread"));
        assertTrue(itemsOf(2).contains("Whole wheat bread"));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens My transactions (from the home screen, signed in as Sara unless someone is); returns once its first tab has loaded. */
    private View transactions(boolean fromHome) {
        // Signs in the default member only when the test has not set `home` itself.
        if (home == null) {
            home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        }
        if (fromHome) {
            AppDriver.runUntil(() -> home.findViewById(R.id.home_my_transaction) != null);
            home.findViewById(R.id.home_my_transaction).performClick();
        }
        // The page counts as loaded when either its no-item text is visible or its list has an
        // adapter; `noItem` returns an empty string while the text is hidden. Each poll goes
        // through `fragment`, which also runs the looper.
        AppDriver.runUntil(() -> fragment("transactionFragment") != null && (noItem(fragment("transactionFragment").getView()).length() > 0
                || ((ListView) fragment("transactionFragment").getView().findViewById(R.id.transaction_list)).getAdapter() != null));
        return fragment("transactionFragment").getView();
    }

    /** The list picker, once it is shown anew. */
    private Dialog listDialog(Dialog previous) {
        // The identity check against `previous` makes the wait skip the dialog already shown; the
        // null check on the latest dialog comes first, so findViewById is never called on null.
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list) != null);
        return ShadowDialog.getLatestDialog();
    }

    private Fragment fragment(String tag) {
        // Fragment commits are asynchronous, so the looper is run before the lookup.
        AppDriver.run(0);
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View row(ListView list, int position) {
        // With a null convertView, every call builds and binds a new row, so a view state set on
        // an earlier row is never seen again.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * getAdapter returns a wildcard-typed adapter, so it is cast to bind holders directly.
     */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a holder the way RecyclerView would; the returned itemView is not
        // attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String titles(RecyclerView list, int titleId) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.append(((TextView) item(list, i).findViewById(titleId)).getText()).append('\n');
        }
        return out.toString();
    }

    /** Taps a tab and returns the no-data text that replaces the one shown. */
    private static String tab(View view, int tab) {
        String before = noItem(view);
        view.findViewById(tab).performClick();
        // The wait ends only when the text changes, so each tab's empty message must differ from
        // the one shown before it, as the three messages asserted above do.
        AppDriver.runUntil(() -> !before.equals(noItem(view)));
        return noItem(view);
    }

    private static String noItem(View view) {
        TextView text = view.findViewById(R.id.no_item_found);
        // A hidden text counts as empty, so callers can test for length greater than zero.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** The item titles of a shopping list, as the server has them. */
    private static String itemsOf(int list) throws Exception {
        // Returns the titles as a JSON array string, e.g. one item gives ["Orange juice 1 l"].
        JSONArray items = post("shopping/fetchitems", "{\"wid\":" + list + "}").getJSONArray("Data");
        JSONArray titles = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            titles.put(items.getJSONObject(i).getString("title"));
        }
        return titles.toString();
    }

    private static JSONObject post(String path, String json) throws Exception {
        // Builds the URL from the server's base URL plus "/public/api/" and the given path.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + "/public/api/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getInputStream sends the request and throws on an HTTP error status; the reply is read
        // byte by byte into a buffer and then decoded as UTF-8.
        try (InputStream in = connection.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        }
        return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
}
