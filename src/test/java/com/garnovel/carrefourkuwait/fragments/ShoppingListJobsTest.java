/*
 * Checks shopping lists through the UI: listing, creating, renaming, deleting, editing and ticking
 * items, saving, sharing with group members, an expired session and a member with no lists. The
 * h640dp qualifier gives a tall screen, so RecyclerView lays out every row, and the row helper
 * only scans laid-out children. Each test first calls openLists, which stores the activity in home
 * for later steps. Results are checked on screen through AppDriver.texts and, where storage
 * matters, on the stub server through post, which calls its API directly. The server starts once
 * per class and is reset before each test.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.utils.GUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shopping lists, their items and sharing them with the group, on a phone tall enough to show every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class ShoppingListJobsTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        AppDriver.resetServer();
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openLists; tests reach the active fragment through it, so openLists must run first.
     */
    private GHomeActivity home;

    @Test
    public void myListsShowWithTheirDates() {
        RecyclerView lists = openLists("50000001", "password1");
        AppDriver.runUntil(() -> AppDriver.texts(lists).contains("Party"));
        // AppDriver.texts puts a newline after each shown text, so each list appears as its name
        // line then its date line.
        assertEquals("Weekly groceries\n12 December 2026\nParty\n15 December 2026\n", AppDriver.texts(lists));
    }

    @Test
    public void aListIsCreatedOnlyWithAName() {
        RecyclerView lists = openLists("50000001", "password1");
        home.getActiveFragment().getView().findViewById(R.id.shopping_list_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shopping_list_add).performClick();
        assertEquals(context.getString(R.string.all_field_mandatory), ShadowToast.getTextOfLatestToast());
        // An empty name shows the mandatory-fields toast and leaves the dialog open.
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.shopping_list_name)).setText("Picnic");
        dialog.findViewById(R.id.shopping_list_add).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AppDriver.runUntil(() -> AppDriver.texts(lists).contains("Picnic")));
        // Also checked on the server, so the list was stored and not only drawn.
        assertTrue(post("shopping/fetchbag", "{\"userId\":\"1000000001\"}").contains("Picnic"));
    }

    @Test
    public void aListNamedInArabicKeepsItsName() {
        RecyclerView lists = openLists("50000001", "password1");
        home.getActiveFragment().getView().findViewById(R.id.shopping_list_create).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A non-Latin name given as Unicode escapes.
        String name = "\u0645\u0634\u062a\u0631\u064a\u0627\u062a";
        ((TextView) dialog.findViewById(R.id.shopping_list_name)).setText(name);
        dialog.findViewById(R.id.shopping_list_add).performClick();
        // The two seeded lists give four lines, so more than four means the new row is shown; the
        // assert then requires the exact name followed by a newline.
        AppDriver.runUntil(() -> AppDriver.texts(lists).split("\n").length > 4);
        assertTrue(AppDriver.texts(lists), AppDriver.texts(lists).contains(name + "\n"));
    }

    @Test
    public void aListIsRenamedThenDeletedAfterTheConfirmation() {
        RecyclerView lists = openLists("50000001", "password1");
        row(lists, R.id.shopping_list_item, "Party").findViewById(R.id.shopping_list_item_edit).performClick();
        // The edit button opens a menu dialog; its rename entry opens a second dialog whose field
        // has the same id and is prefilled with the current name.
        ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        TextView name = rename.findViewById(R.id.shopping_list_rename);
        assertEquals("Party", name.getText().toString());
        name.setText("Barbecue");
        rename.findViewById(R.id.shopping_list_rename_btn).performClick();
        // row waits until a row with the new name appears, so this call is itself the check.
        row(lists, R.id.shopping_list_item, "Barbecue");

        row(lists, R.id.shopping_list_item, "Barbecue").findViewById(R.id.shopping_list_item_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shopping_list_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.shopping_list_delete_message), text(confirm.findViewById(R.id.dialog_title)));
        // The confirm dialog's yes button uses the sign-out dialog's id.
        confirm.findViewById(R.id.sign_out_dialog_yes).performClick();
        assertTrue(AppDriver.runUntil(() -> !AppDriver.texts(lists).contains("Barbecue")));
        // The server no longer holds the list for this user.
        assertFalse(post("shopping/fetchbag", "{\"userId\":\"1000000001\"}").contains("Barbecue"));
    }

    @Test
    public void itemsAreAddedEditedTickedSavedAndDeleted() {
        RecyclerView lists = openLists("50000001", "password1");
        row(lists, R.id.shopping_list_item, "Weekly groceries").performClick();
        AppDriver.runUntil(() -> home.getActiveFragment() instanceof GShoppingLisDetailFragment);
        View screen = home.getActiveFragment().getView();
        RecyclerView items = screen.findViewById(R.id.shopping_list_item_list);
        AppDriver.runUntil(() -> AppDriver.texts(items).contains("Eggs"));
        // open items first, then the newest
        assertEquals("Bread\n1 \nFresh milk\n2 Litre\nEggs\n1 Dozen\n", AppDriver.texts(items));

        screen.findViewById(R.id.add_shopping_list).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        add.findViewById(R.id.shopping_detail_item_save).performClick();
        assertEquals(context.getString(R.string.all_field_mandatory), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.shopping_detail_item_name)).setText("Rice");
        ((TextView) add.findViewById(R.id.shopping_detail_item_quantity)).setText("5");
        add.findViewById(R.id.shopping_detail_item_save).performClick();
        // An item saved with no unit shows its quantity followed by a space and nothing, as in "5
        // ".
        assertTrue(AppDriver.runUntil(() -> AppDriver.texts(items).contains("Rice\n5 \n")));

        // editing and ticking change only the screen until the list is saved
        row(items, R.id.shopping_item_text, "Bread").findViewById(R.id.shopping_item_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Bread", text(edit.findViewById(R.id.shopping_detail_item_name)));
        ((TextView) edit.findViewById(R.id.shopping_detail_item_quantity)).setText("3");
        Spinner units = edit.findViewById(R.id.shopping_detail_item_unit_spinner);
        // Picks the sixth unit entry by clicking its drop-down view; the unit label then reads
        // Pack.
        units.getAdapter().getDropDownView(5, null, units).performClick();
        assertEquals("Pack", text(edit.findViewById(R.id.unit_text)));
        edit.findViewById(R.id.shopping_detail_item_save).performClick();
        AppDriver.runUntil(() -> AppDriver.texts(items).contains("3 Pack"));
        row(items, R.id.shopping_item_text, "Fresh milk").findViewById(R.id.complete_check_box).performClick();
        // Right after the tick the server's stored record for the item is still the one seeded,
        // matched as an exact JSON fragment with completed 0.
        assertTrue(post("shopping/fetchitems", "{\"wid\":\"1\"}").contains("\"title\":\"Fresh milk\",\"quantity\":\"2\",\"unit\":\"3\",\"completed\":0"));

        screen.findViewById(R.id.shopping_list_save).performClick();
        assertTrue(AppDriver.runUntil(() -> "The shopping list was saved".equals(ShadowToast.getTextOfLatestToast())));
        // Lets the list redraw after the save before reading it.
        AppDriver.run(300);
        String saved = AppDriver.texts(items);
        // Only the tail is checked by position: after saving, milk still comes after eggs. The new
        // and edited items are checked by contains.
        assertTrue(saved, saved.contains("Rice\n5 \n") && saved.contains("Bread\n3 Pack\n") && saved.endsWith("Eggs\n1 Dozen\nFresh milk\n2 Litre\n"));

        row(items, R.id.shopping_item_text, "Rice").findViewById(R.id.shopping_list_item_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.shopping_list_delete_list), text(confirm.findViewById(R.id.dialog_title)));
        confirm.findViewById(R.id.sign_out_dialog_yes).performClick();
        assertTrue(AppDriver.runUntil(() -> !AppDriver.texts(items).contains("Rice")));
        // Four items less Rice leaves three in the adapter.
        assertEquals(3, items.getAdapter().getItemCount());

        // the whole list is deleted from its own page too, back to the lists
        screen.findViewById(R.id.shopping_list_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_out_dialog_yes).performClick();
        assertTrue(AppDriver.runUntil(() -> home.getActiveFragment() instanceof GShoppingListFragment));
        // Deleting the whole list returns to the lists screen, where only the other seeded list
        // remains.
        assertTrue(AppDriver.runUntil(() -> AppDriver.texts(lists).equals("Party\n15 December 2026\n")));
    }

    @Test
    public void anItemAddedAfterOneWithAUnitHasNoneUnlessOneIsPicked() {
        row(openLists("50000001", "password1"), R.id.shopping_list_item, "Weekly groceries").performClick();
        AppDriver.runUntil(() -> home.getActiveFragment() instanceof GShoppingLisDetailFragment);
        View screen = home.getActiveFragment().getView();
        RecyclerView items = screen.findViewById(R.id.shopping_list_item_list);
        AppDriver.runUntil(() -> AppDriver.texts(items).contains("Eggs"));
        screen.findViewById(R.id.add_shopping_list).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.shopping_detail_item_name)).setText("Rice");
        ((TextView) add.findViewById(R.id.shopping_detail_item_quantity)).setText("2");
        Spinner units = add.findViewById(R.id.shopping_detail_item_unit_spinner);
        // Rice gets the sixth unit, Pack, so the next dialog can show whether the choice carries
        // over.
        units.getAdapter().getDropDownView(5, null, units).performClick();
        add.findViewById(R.id.shopping_detail_item_save).performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.texts(items).contains("Rice\n2 Pack\n")));

        screen.findViewById(R.id.add_shopping_list).performClick();
        add = ShadowDialog.getLatestDialog();
        // A fresh add dialog starts with an empty unit label, and Salt is shown as "1 " with no
        // unit.
        assertEquals("", text(add.findViewById(R.id.unit_text)));
        ((TextView) add.findViewById(R.id.shopping_detail_item_name)).setText("Salt");
        ((TextView) add.findViewById(R.id.shopping_detail_item_quantity)).setText("1");
        add.findViewById(R.id.shopping_detail_item_save).performClick();
        AppDriver.runUntil(() -> AppDriver.texts(items).contains("Salt"));
        assertTrue(AppDriver.texts(items), AppDriver.texts(items).contains("Salt\n1 \n"));
    }

    @Test
    public void savingAListWhoseItemsCouldNotBeLoadedEndsItsProgress() {
        RecyclerView lists = openLists("50000001", "password1");
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // Offline when the detail screen opens, so its items cannot load; the network is back
        // before save is tapped.
        shadowOf(manager).setActiveNetworkInfo(null);
        row(lists, R.id.shopping_list_item, "Party").performClick();
        AppDriver.runUntil(() -> home.getActiveFragment() instanceof GShoppingLisDetailFragment);
        shadowOf(manager).setActiveNetworkInfo(online);
        home.getActiveFragment().getView().findViewById(R.id.shopping_list_save).performClick();
        // The latest dialog, the one save shows, must already be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aListIsSharedWithTheChosenGroupMembers() {
        RecyclerView lists = openLists("50000001", "password1");
        row(lists, R.id.shopping_list_item, "Party").findViewById(R.id.shopping_list_item_share).performClick();
        assertTrue(AppDriver.runUntil(() -> home.getActiveFragment() instanceof GSShareFragment));
        View screen = home.getActiveFragment().getView();
        ViewGroup members = screen.findViewById(R.id.shopping_list_item_members);
        // neither the member herself nor an invited (tentative) member is offered
        AppDriver.runUntil(() -> members.getChildCount() > 0);
        // Only one member is offered.
        assertEquals("Omar Sample\n", AppDriver.texts(members));

        screen.findViewById(R.id.share_list).performClick();
        assertEquals(context.getString(R.string.please_select_group_member), ShadowToast.getTextOfLatestToast());
        // Sharing with nobody selected shows a toast, and the second member's lists on the server
        // stay without the list.
        assertFalse(post("shopping/fetchbag", "{\"userId\":\"1000000002\"}").contains("Party"));

        // Ticks the checkbox in that member's row.
        row(members, R.id.member_share_name, "Omar Sample").findViewById(R.id.share_selected).performClick();
        screen.findViewById(R.id.share_list).performClick();
        assertTrue(AppDriver.runUntil(() -> "The shopping list was shared with 1 member".equals(ShadowToast.getTextOfLatestToast())));
        // The list now appears among the second member's lists on the server.
        assertTrue(post("shopping/fetchbag", "{\"userId\":\"1000000002\"}").contains("Party"));
    }

    @Test
    public void anExpiredSessionWhenSharingSignsOut() {
        RecyclerView lists = openLists("50000001", "password1");
        // signing in elsewhere ends this device's session
        post("profile/CustomerLoginStd", "{\"mobileno\":\"96550000001\",\"password\":\"password1\"}");
        row(lists, R.id.shopping_list_item, "Party").findViewById(R.id.shopping_list_item_share).performClick();
        // The share request meets the ended session; the app clears the stored card number, opens
        // country selection next and finishes home.
        assertTrue(AppDriver.runUntil(() -> GUtils.getCardNumber(context) == null));
        assertTrue(AppDriver.follow() instanceof GCountrySelectionActivity);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aMemberWithoutListsIsToldSo() {
        openLists("50000003", "password3");
        View empty = home.getActiveFragment().getView().findViewById(R.id.no_item_found);
        assertTrue(AppDriver.runUntil(() -> empty.getVisibility() == View.VISIBLE));
        // The account on the third card has no lists, so the empty notice shows with its text.
        assertEquals("You have no shopping lists yet", text(empty));
    }

    /** Signs in and opens the lists from the home screen. */
    private RecyclerView openLists(String mobile, String password) {
        home = (GHomeActivity) AppDriver.signIn(mobile, password);
        home.findViewById(R.id.home_my_shopping_list).performClick();
        // The lists fragment is put in place asynchronously, so the wait comes before its view is
        // read.
        AppDriver.runUntil(() -> home.getActiveFragment() instanceof GShoppingListFragment);
        return home.getActiveFragment().getView().findViewById(R.id.shopping_list);
    }

    /** The shown row whose text view textId reads title, once it is there. */
    private static View row(ViewGroup list, int textId, String title) {
        // A one-element array lets the lambda store the match; the loop keeps the last matching
        // child among those laid out.
        View[] found = {null};
        AppDriver.runUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (title.equals(text(list.getChildAt(i).findViewById(textId)))) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        // Null if runUntil gave up before a match appeared.
        return found[0];
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Posts to the stub server directly, as another device would. */
    private static String post(String call, String json) {
        try {
            // The value startServer returns is used as the base URL; "/api/" plus the call name
            // forms the endpoint.
            HttpURLConnection connection = (HttpURLConnection) new URL(AppDriver.startServer() + "/api/" + call).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The JSON body is written as UTF-8, and try-with-resources closes the stream once it
            // is written.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next() return the whole response at once; an empty
                // response makes next() throw NoSuchElementException.
                return s.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            // Wraps IOException, which getInputStream also throws for an HTTP error status, so
            // callers inside asserts need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
