/*
 * Runs the app end to end under Robolectric against a local test server, checking the deals page,
 * the store finder and the leaflets. AppDriver.startServer runs once for the class and resetServer
 * before each test. Each test signs in or enters as a guest, sets the device's GPS fix and
 * location permission through Robolectric shadows, opens a page from the side menu with open, then
 * polls with AppDriver.runUntil until the lists, which load asynchronously, fill. The map tests
 * turn store coordinates into screen taps with tap and mercator, and read the resulting Maps
 * intent with directions.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.activity.GImageZoomActivity;
import com.garnovel.carrefourkuwait.activity.GLeafletActivity;
import com.garnovel.carrefourkuwait.managers.GLocationManager;
import com.google.android.gms.maps.MapView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deals for a store, finding a store, and the leaflets, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class OffersStoresLeafletsTest {

    /**
     * Text expected on the deals page's empty-state view when the picked store has no offers.
     */
    private static final String NO_OFFERS = "There are no offers for this store right now";

    @BeforeClass
    public static void server() {
        // Runs once for the whole class; the state each test starts from comes from resetServer in
        // reset.
        AppDriver.startServer();
    }

    @Before
    public void reset() throws ReflectiveOperationException {
        AppDriver.resetServer();
        // Each test is a new process: no location manager is left over from the tests before.
        Field shared = GLocationManager.class.getDeclaredField("sSharedLocationManager");
        // setAccessible lets the test write the field whatever its declared access.
        shared.setAccessible(true);
        // Null is the target because the field is static; the value written is null too.
        shared.set(null, null);
    }

    @Test
    public void dealsOpenAtTheNearestStoreAndTheStorePickerReloadsThem() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        // Only coarse location is granted, and that is enough for the deals page to choose the
        // nearest store, as the assertions below show.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        standAt(29.3322, 48.0286); // beside Sample Store 2; the server lists Sample Store 1 first
        View deals = open(home, R.id.slider_happy_deals, "dealsFragment");
        ListView offers = deals.findViewById(R.id.offers_list);
        // Waits for both the adapter and at least one laid-out row; texts read earlier would come
        // from an empty list.
        assertTrue(AppDriver.runUntil(() -> offers.getAdapter() != null && offers.getChildCount() > 0));
        assertEquals("Sample Store 2", text(deals, R.id.select_store));
        // AppDriver.texts gives every text of the rows, each followed by a newline, so each offer
        // yields its title and then its Share label.
        assertEquals("Double points on household items\nShare\n", AppDriver.texts(offers));

        deals.findViewById(R.id.select_store_img).performClick();
        // The picker is the latest popup Robolectric recorded, and its content view is the store
        // ListView.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView stores = (ListView) picker.getContentView();
        // The nearest store also heads the picker, so Sample Store 1 moves down to position 1.
        assertEquals("Sample Store 2", store(stores, 0).getText().toString());
        store(stores, 1).performClick();
        assertFalse(picker.isShowing());
        assertEquals("Sample Store 1", text(deals, R.id.select_store));
        // Waits for both the adapter count and the laid-out rows to reach 2, so the texts read
        // below come from the reloaded offers.
        assertTrue(AppDriver.runUntil(() -> offers.getAdapter().getCount() == 2 && offers.getChildCount() == 2));
        assertEquals("20% off all fresh fruit this week\nShare\nBuy 2 get 1 free on breakfast cereals\nShare\n",
                AppDriver.texts(offers));

        // A tap zooms the offer's picture; a tap on the zoomed picture closes it.
        offers.performItemClick(offers.getChildAt(1), 1, 1);
        // The zoom opens in a Dialog, not an activity; the first child of its content is the
        // scaling image view.
        Dialog zoom = ShadowDialog.getLatestDialog();
        SubsamplingScaleImageView picture = (SubsamplingScaleImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(AppDriver.runUntil(picture::hasImage));
        picture.performClick();
        assertFalse(zoom.isShowing());

        // Share on the first row, which after the reload is the fruit offer; the chooser wraps a
        // text intent whose message starts with the signed-in member's name.
        offers.getChildAt(0).findViewById(R.id.offers_share_layout).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Sara has shared a deal with you:\n20% off all fresh fruit this week",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGuestWithoutLocationGetsTheServersOrderNoSharingAndNoCardButton() {
        GHomeActivity home = guestIn("United Arab Emirates");
        // Fine location is denied and coarse is never granted here, so the app has no permission
        // to use the fix set next.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        standAt(24.4539, 54.3773); // at Sample Store 5, but the app may not use it

        View deals = open(home, R.id.slider_happy_deals_logout, "dealsFragment");
        ListView offers = deals.findViewById(R.id.offers_list);
        assertTrue(AppDriver.runUntil(() -> offers.getChildCount() == 2));
        // Without a usable fix, the deals page falls back to the first store of the server's list
        // for this country.
        assertEquals("Sample Store 4", text(deals, R.id.select_store));
        // Sharing is hidden for a guest.
        assertEquals(View.GONE, offers.getChildAt(0).findViewById(R.id.offers_share_layout).getVisibility());
        // A store without offers: the server's 20000 status takes the list's place.
        deals.findViewById(R.id.select_store).performClick();
        // Here the picker opens from the store name itself; position 1 is a store for which the
        // server has no offers.
        store((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 1).performClick();
        TextView noData = deals.findViewById(R.id.deals_no_data);
        assertTrue(AppDriver.runUntil(() -> noData.getVisibility() == View.VISIBLE));
        assertEquals(NO_OFFERS, noData.getText().toString());
        assertEquals(View.GONE, offers.getVisibility());

        // Without a fix the store list keeps the server's order, without distances, the
        // residence country first and open.
        standAt();
        View finder = open(home, R.id.slider_find_a_store_logout, "findStoreFragment");
        ExpandableListView list = finder.findViewById(R.id.locate_store_list);
        // The list toggle is clicked again on each poll while no adapter is set, so a click that
        // lands before the page is ready gets retried.
        assertTrue(AppDriver.runUntil(() -> {
            if (list.getExpandableListAdapter() == null) {
                finder.findViewById(R.id.locate_store_list_view).performClick();
            }
            return list.getChildCount() > 0;
        }));
        // The residence country's group comes expanded with its two stores and no distance lines;
        // the other countries follow collapsed.
        assertEquals("United Arab Emirates\nSample Store 4\nSample Store 5\nKuwait\nBahrain\n", rows(list));

        View grid = open(home, R.id.slider_leaflets_logout, "leafletsGridFragment");
        RecyclerView covers = grid.findViewById(R.id.leaflets_grid_view);
        // A guest living in the Emirates gets a single leaflet cover.
        assertTrue(AppDriver.runUntil(() -> covers.getChildCount() == 1));
        covers.getChildAt(0).performClick();
        Activity leaflet = AppDriver.follow();
        assertEquals("Weekly deals in the Emirates", text(leaflet.getWindow().getDecorView(), R.id.sub_header));
        // The card button is hidden for a guest.
        assertEquals(View.GONE, leaflet.findViewById(R.id.home_card).getVisibility());
    }

    @Test
    public void theStoresShowOnTheMapAndByCountryWithTheirDistanceAndLeadToDirections() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        standAt(29.37, 47.98);
        View finder = open(home, R.id.slider_find_a_store, "findStoreFragment");
        MapView map = finder.findViewById(R.id.locate_store_map);
        // The map centres on the user's fix, among the two stores of Kuwait. A tap on a marker
        // shows its title; a tap on that opens the directions.
        assertEquals("http://maps.google.com/maps?saddr=29.37,47.98&daddr=29.3322,48.0286", markerDirections(home, map));

        finder.findViewById(R.id.locate_store_list_view).performClick();
        ExpandableListView list = finder.findViewById(R.id.locate_store_list);
        // Switching to the list hides the whole map layout.
        assertEquals(View.GONE, finder.findViewById(R.id.locate_store_map_layout).getVisibility());
        assertTrue(AppDriver.runUntil(() -> list.getChildCount() > 0));
        // Store 2 lies 0.0378° south and 0.0486° east of the fix, about 4.2 km and 4.7 km, so
        // roughly 6.3 km in all, which shows as 6 km.
        assertEquals("Kuwait\nSample Store 1\n0 km\nSample Store 2\n6 km\nBahrain\nUnited Arab Emirates\n", rows(list));
        // Flat position 2 is Sample Store 2's row: 0 is the Kuwait group and 1 is Sample Store 1.
        // Tapping it opens the same directions as the marker.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("http://maps.google.com/maps?saddr=29.37,47.98&daddr=29.3322,48.0286", directions(home));
    }

    @Test
    public void aStoreWithoutCoordinatesLeavesTheOthersOnTheMap() {
        // resetServer gets a latitude/longitude pair and an empty pair, so one store comes without
        // coordinates; Sample Store 2's marker must still be placed and tappable.
        AppDriver.resetServer("\"latitude\": \"29.3759\", \"longitude\": \"47.9774\"", "\"latitude\": \"\", \"longitude\": \"\"");
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        standAt(29.37, 47.98);
        MapView map = open(home, R.id.slider_find_a_store, "findStoreFragment").findViewById(R.id.locate_store_map);
        assertEquals("http://maps.google.com/maps?saddr=29.37,47.98&daddr=29.3322,48.0286", markerDirections(home, map));
    }

    @Test
    public void aFixThatComesAfterTheStoreFinderClosedIsLeftAlone() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        standAt(); // no fix yet: the stores come without one
        open(home, R.id.slider_find_a_store, "findStoreFragment");
        // Gives the finder time to load while it is open; the back press then closes it before any
        // fix exists.
        AppDriver.run(1000);
        home.onBackPressed();
        AppDriver.run(300);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.37);
        fix.setLongitude(47.98);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix reaches the location manager only after the finder is gone, and the home screen
        // must stay on GHomeFragment.
        shadowOf(manager).simulateLocation(fix);
        AppDriver.run(1000);
        assertTrue(home.getActiveFragment() instanceof GHomeFragment);
    }

    @Test
    public void aLeafletShowsItsPagesWithTheCardAndZoomsAPage() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        View grid = open(home, R.id.slider_leaflets, "leafletsGridFragment");
        RecyclerView covers = grid.findViewById(R.id.leaflets_grid_view);
        // A Kuwait member gets two covers; the texts are their titles.
        assertTrue(AppDriver.runUntil(() -> covers.getChildCount() == 2));
        assertEquals("Weekly leaflet\nWinter season\n", AppDriver.texts(covers));
        covers.getChildAt(0).performClick();

        GLeafletActivity leaflet = (GLeafletActivity) AppDriver.follow();
        View screen = leaflet.getWindow().getDecorView();
        assertEquals("Weekly deals, 14 to 20 December", text(screen, R.id.sub_header));
        // The counter is one-based: page index 0 reads 1 of 3.
        assertEquals("1 of 3", text(screen, R.id.leaflets_numbers));
        ViewPager pages = leaflet.findViewById(R.id.leaflets_pager);
        // Index 2 is the last of three pages; the run lets the pager settle and the counter
        // update.
        pages.setCurrentItem(2);
        AppDriver.run(500);
        assertEquals("3 of 3", text(screen, R.id.leaflets_numbers));

        // instantiateItem gives the fragment for page 2, whose view holds the page image.
        View page = ((android.support.v4.app.Fragment) pages.getAdapter().instantiateItem(pages, 2)).getView()
                .findViewById(R.id.home_pager_image);
        // The poll waits until the page has a click listener, since a tap before that would do
        // nothing.
        assertTrue(AppDriver.runUntil(page::hasOnClickListeners));
        page.performClick();
        GImageZoomActivity zoom = (GImageZoomActivity) AppDriver.follow();
        // Only the end of the path is compared, which leaves the server's address out of the
        // check.
        assertTrue(zoom.getIntent().getStringExtra("ImageUrl").endsWith("/images/leaflet-weekly-3.png"));
        SubsamplingScaleImageView picture = zoom.findViewById(R.id.imageView);
        assertTrue(AppDriver.runUntil(picture::hasImage));

        leaflet.findViewById(R.id.home_card).performClick();
        AppDriver.run(500);
        // The card opens as a fragment inside the leaflet screen, and its button hides while the
        // card shows.
        assertTrue(leaflet.getSupportFragmentManager().findFragmentByTag("myGCardFragment").isVisible());
        assertEquals(View.GONE, leaflet.findViewById(R.id.home_card).getVisibility());
    }

    /** Signs in as a guest from a first launch, living in the given country. */
    private static GHomeActivity guestIn(String country) {
        GCountrySelectionActivity countries = AppDriver.toCountrySelection();
        AppDriver.pickCountry(countries, country);
        countries.findViewById(R.id.country_selection_next).performClick();
        Activity signIn = AppDriver.follow();
        signIn.findViewById(R.id.continue_as_guest).performClick();
        // followUntil follows the activities started from the sign-in screen until one is the home
        // screen.
        return (GHomeActivity) AppDriver.followUntil(signIn, a -> a instanceof GHomeActivity);
    }

    /** The device's last GPS fix: latitude and longitude, or none. */
    private static void standAt(double... place) {
        // Any argument count other than two leaves the fix null, which clears the last known GPS
        // location; standAt() with no arguments is used that way.
        Location location = null;
        if (place.length == 2) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(place[0]);
            location.setLongitude(place[1]);
            location.setTime(System.currentTimeMillis());
        }
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider's last fix is set, stamped with the current time.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Opens the menu and picks the entry; the view of the page it shows. */
    private static View open(GHomeActivity home, int entry, String tag) {
        home.findViewById(R.id.slider_menu_btn).performClick();
        home.findViewById(entry).performClick();
        // Waits until the fragment with the tag is added and its view exists; the lookup is
        // repeated for the return value.
        AppDriver.runUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && home.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the list's rows (open groups with their stores), whether on screen or not. */
    private static String rows(ExpandableListView list) {
        StringBuilder rows = new StringBuilder();
        // On an ExpandableListView, getAdapter is the flat adapter: it counts group rows plus the
        // child rows of expanded groups. Each view is built fresh with a null convertView, so rows
        // off screen are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    private static TextView store(ListView picker, int position) {
        // The view is built fresh and is not attached to the ListView, so a click on it works only
        // through the row's own click handling.
        return (TextView) picker.getAdapter().getView(position, null, picker);
    }

    /** Taps the map, centred on the fix 29.37, 47.98, the given height above a place (the marker stands on it, its info window above). */
    private static void tap(MapView map, double latitude, double longitude, int dpAbove) {
        // Screen offsets assume the map is centred on 29.37, 47.98 at zoom 7, in pixels scaled by
        // the display density.
        float density = map.getResources().getDisplayMetrics().density;
        // Web Mercator world width at zoom 7 is 256 × 2^7 = 32768 dp, so 32768 px at density 1.
        double world = 256 * density * Math.pow(2, 7);
        // The longitude difference is a fraction of 360°: for 48.0286 that is 0.0486 / 360 × 32768
        // ≈ 4.4 px right of centre at density 1.
        double x = map.getWidth() / 2.0 + (longitude - 47.98) / 360 * world;
        // Mercator y grows southward like screen y, so 29.3322 lands about 3.9 px below centre at
        // density 1. dpAbove then lifts the tap: 24 dp reaches the marker and 52 dp its info
        // window.
        double y = map.getHeight() / 2.0 + (mercator(latitude) - mercator(29.37)) * world - dpAbove * density;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) x, (float) y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) x, (float) y, 0));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Normalised Web Mercator y: 0.5 at the equator and smaller toward the north.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Draws the map, as the screen would after a tap. */
    private static void draw(MapView map) {
        // Bitmap.createBitmap rejects a zero size, hence a minimum of 1 while the map is
        // unmeasured. Drawing lets the info window appear after the marker tap.
        map.draw(new Canvas(Bitmap.createBitmap(Math.max(map.getWidth(), 1), Math.max(map.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the marker of Kuwait's second store, then its title, until the directions open; their link. */
    private static String markerDirections(Activity home, MapView map) {
        // Each poll taps the marker, draws the map so the info window shows, then taps the window,
        // repeating until a started activity is recorded. peek leaves that intent for directions
        // to consume.
        assertTrue(AppDriver.runUntil(() -> {
            tap(map, 29.3322, 48.0286, 24);
            draw(map);
            tap(map, 29.3322, 48.0286, 52);
            return shadowOf(home).peekNextStartedActivity() != null;
        }));
        return directions(home);
    }

    /** The directions link of the Maps app the page started last. */
    private static String directions(Activity home) {
        // getNextStartedActivity consumes the intent, and it must target the Maps app's package.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", intent.getComponent().getPackageName());
        return intent.getDataString();
    }
}
