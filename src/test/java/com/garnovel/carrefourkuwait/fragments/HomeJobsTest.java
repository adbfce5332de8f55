/*
 * Drives the home screen of a member or a guest, both obtained from HomeDriver, against a stub
 * server that is started once for the class and reset before each test. Each test taps a view and
 * lets AppDriver run the main looper, either for a set time or until a condition holds. It then
 * checks which fragment is active, what the views show, and which intent was started or which
 * activity follows. Banner taps go through tapBanner, and idle advances the looper clock to reach
 * the timed closing of the card's zoom and of the card itself.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.cache.GLruCache;
import com.garnovel.carrefourkuwait.dialog.DialogUtil;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import static com.garnovel.carrefourkuwait.fragments.HomeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home dashboard and banners, the side menu, the card, session expiry. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {


    /**
     * The Robolectric application, used to read what the app stored through GUtils and
     * PreferenceUtils and to resolve strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Started once for the whole class; reset() only restores its data before each test.
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        AppDriver.resetServer();
        // DialogUtil.dialog is a static field, so it is cleared here so that a dialog from an
        // earlier test is not seen by this one.
        DialogUtil.dialog = null;
    }

    @Test
    public void aMemberSeesNameTotalPointsAndTheBanners() {
        GHomeActivity home = member();
        View root = home.getWindow().getDecorView();
        assertEquals("Sara", text(root, R.id.user_name));
        assertEquals("839", text(root, R.id.total_points));
        assertEquals("839", GUtils.getTotalPoints(context));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_guest).getVisibility());
        // Twelve banner pages, indices 0 to 11, all of which eachBannerTypeOpensItsScreen taps.
        assertEquals(12, ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter().getCount());
        // A member gets an empty greeting, while a guest sees "Hello, guest!" in the same view.
        assertEquals("", text(root, R.id.hello_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.slider_guest).getVisibility());
        assertEquals("1000000001", text(root, R.id.slider_card_number));
    }

    @Test
    public void eachBannerTypeOpensItsScreen() {
        GHomeActivity home = member();
        ViewPager pager = home.findViewById(R.id.home_pager);
        // Indexed by banner position, so entry i is the fragment banner i should open. Index 2 is
        // null because the voucher banner is checked separately, and banners 10 and 11 open
        // intents rather than fragments.
        Class<?>[] screens = {GDealsForYouFragment.class, GLeafletsGridFragment.class, null, GMyCouponFragment.class,
                GMyProfileFragment.class, GMyTransactionFragment.class, GShoppingListFragment.class,
                GFindStoreFragment.class, GTellMeMoreFragment.class, GHomeFragment.class};
        for (int i = 0; i < screens.length; i++) {
            if (i == 2) {
                continue; // the voucher banner opens the menu too: tapped last, below
            }
            tapBanner(pager, i);
            assertEquals("banner " + i, screens[i], home.getActiveFragment().getClass());
            // Going back and waiting 200 ms returns to GHomeFragment, so each banner is tapped
            // from the home screen and not from the screen the previous banner opened.
            home.popFragment();
            AppDriver.run(200);
            assertTrue(home.getActiveFragment() instanceof GHomeFragment);
        }
        started();
        // Banners 10 and 11 leave the app: each starts an activity whose intent carries a web
        // address, the second a video file.
        tapBanner(pager, 10);
        assertEquals("http://www.example.com", started().getDataString());
        tapBanner(pager, 11);
        assertEquals("https://www.example.com/video/club.mp4", started().getDataString());
        // the voucher route toggles the (closed) menu open; paused frames keep its endless zoom loop off idle()
        ShadowChoreographer.setPaused(true);
        tapBanner(pager, 2);
        // runUntil reports whether the condition was met, so the assertion fails if the terms
        // screen never appears.
        assertTrue(AppDriver.runUntil(() -> home.getActiveFragment() instanceof GVoucherTermsAndConditionFragment));
    }

    @Test
    public void aBannerWithoutDurationCanBeSwipedTo() {
        // Resets the server with one change to its seed data: the voucher banner's duration "4"
        // becomes an empty string.
        AppDriver.resetServer("banner-voucher.png\", \"url\": \"\", \"duration\": \"4\"",
                "banner-voucher.png\", \"url\": \"\", \"duration\": \"\"");
        ViewPager pager = member().findViewById(R.id.home_pager);
        // Page 2 is the banner whose duration is now empty; after 300 ms the pager must still rest
        // on it rather than fail or move on.
        pager.setCurrentItem(2);
        AppDriver.run(300);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void theBannersStopTurningOnceTheHomeScreenIsDestroyed() {
        GHomeActivity home = member();
        ViewPager pager = home.findViewById(R.id.home_pager);
        pager.setCurrentItem(1); // the next turn is set
        home.recreate(); // as when the device is turned
        // pager still refers to the view of the activity before recreate, so its page number shows
        // whether a timer from the destroyed screen still turns it.
        int shown = pager.getCurrentItem();
        // Twelve seconds of looper time would cover several turns if one were still scheduled.
        AppDriver.run(12000);
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void eachEntryOfTheMembersMenuOpensItsScreen() {
        GHomeActivity home = member();
        // Parallel to screens: tapping entries[i] in the menu must make screens[i] the active
        // fragment. The user image opens the profile, and slider_home_login goes back home.
        int[] entries = {R.id.slider_my_profile, R.id.slider_my_happy_card, R.id.slider_my_transaction,
                R.id.slider_my_coupons, R.id.slider_happy_deals, R.id.slider_leaflets, R.id.slider_my_shopping_list,
                R.id.slider_find_a_store, R.id.slider_my_notification, R.id.slider_share_the_joy,
                R.id.slider_tell_me_more_login, R.id.slider_faq, R.id.slider_on_boarding, R.id.user_image,
                R.id.slider_home_login};
        Class<?>[] screens = {GMyProfileFragment.class, GMyGCardFragment.class, GMyTransactionFragment.class,
                GMyCouponFragment.class, GDealsForYouFragment.class, GLeafletsGridFragment.class,
                GShoppingListFragment.class, GFindStoreFragment.class, GNotificationsFragment.class,
                GShareTheJoyFragment.class, GTellMeMoreFragment.class, GFaqFragment.class, GOnBoardingFragment.class,
                GMyProfileFragment.class, GHomeFragment.class};
        for (int i = 0; i < entries.length; i++) {
            menu(home, entries[i]);
            assertEquals(screens[i], home.getActiveFragment().getClass());
            // Each menu entry also closes the sliding menu.
            assertFalse(home.getSlidingMenu().isMenuShowing());
        }
        menu(home, R.id.slider_my_vouchers);
        // The voucher route takes longer than a plain fragment switch, so the test waits for the
        // fragment instead of a fixed time.
        AppDriver.runUntil(() -> home.getActiveFragment() instanceof GVoucherTermsAndConditionFragment);
        assertTrue(home.getActiveFragment() instanceof GVoucherTermsAndConditionFragment);
        // A screen opened from a screen shows the header's back button, which goes back.
        menu(home, R.id.slider_tell_me_more_login);
        home.findViewById(R.id.tell_me_more_terms_conditions).performClick();
        AppDriver.run(200);
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_back_btn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.slider_menu_btn).getVisibility());
        home.findViewById(R.id.slider_back_btn).performClick();
        AppDriver.run(200);
        assertTrue(home.getActiveFragment() instanceof GTellMeMoreFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_menu_btn).getVisibility());
        // The card button stacks the card over the current screen.
        home.findViewById(R.id.slider_btn_card).performClick();
        AppDriver.run(200);
        assertTrue(home.getActiveFragment() instanceof GMyGCardFragment);
        // A count of 3 is the stack once the card opens from the tell-me-more screen.
        assertEquals(3, home.getActiveFragmentCount());
        // Logout asks first.
        menu(home, R.id.slider_logout);
        // Logout first shows a dialog; only its yes button clears the stored card number and moves
        // to country selection.
        ShadowDialog.getLatestDialog().findViewById(R.id.sign_out_dialog_yes).performClick();
        assertNull(GUtils.getCardNumber(context));
        assertEquals(GCountrySelectionActivity.class, AppDriver.follow().getClass());
    }

    @Test
    public void aGuestSeesTheGreetingAndTheGuestMenu() {
        GHomeActivity home = guest();
        View root = home.getWindow().getDecorView();
        assertEquals("Hello, guest!", text(root, R.id.hello_text));
        assertEquals("Join the loyalty club today to earn points on every purchase.", text(root, R.id.guest_message).trim());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_guest).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.home_login).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.slider_guest).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.slider_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.slider_btn_card).getVisibility());
        // For a guest, the logout entry is labelled with the login string.
        assertEquals(context.getString(R.string.login), text(root, R.id.slider_logout));
        // Parallel to screens, as in the member's menu; the home screen's register button opens
        // the same join screen as the menu's join entry.
        int[] entries = {R.id.slider_join_us, R.id.slider_happy_deals_logout, R.id.slider_leaflets_logout,
                R.id.slider_find_a_store_logout, R.id.slider_tell_me_more, R.id.slider_happy_color_logout,
                R.id.slider_on_boarding_logout, R.id.btn_register, R.id.slider_home};
        Class<?>[] screens = {GJoinUsFragment.class, GDealsForYouFragment.class, GLeafletsGridFragment.class,
                GFindStoreFragment.class, GTellMeMoreFragment.class, GHappyColorFragment.class,
                GOnBoardingFragment.class, GJoinUsFragment.class, GHomeFragment.class};
        for (int i = 0; i < entries.length; i++) {
            menu(home, entries[i]);
            assertEquals(screens[i], home.getActiveFragment().getClass());
        }
        menu(home, R.id.slider_have_you_say);
        // The feedback address comes from the server, so the test waits until it is stored before
        // reading the mail intent.
        AppDriver.runUntil(() -> PreferenceUtils.getFeedbackEmail(context) != null);
        Intent mail = chosen(started());
        // The address is the data's scheme-specific part, as in a mailto: URI.
        assertEquals("feedback.kw@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("MyCLUB Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        menu(home, R.id.slider_logout);
        Activity countries = AppDriver.follow();
        // The extra defaults to true here, so the assertion fails both when IS_GUEST is true and
        // when it is missing.
        assertFalse(countries.getIntent().getBooleanExtra("IS_GUEST", true));
    }

    @Test
    public void theCardShowsTheBarcodeZoomsAndClosesItself() throws Exception {
        GHomeActivity home = member();
        home.findViewById(R.id.home_happy_card).performClick();
        AppDriver.run(300);
        View card = home.getActiveFragment().getView();
        assertEquals("Sara", text(card, R.id.card_user_name));
        assertEquals("1000000001", text(card, R.id.user_card_number));
        // The date line must be today's date, formatted as weekday, month and day in the default
        // locale.
        assertEquals(new java.text.SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()).format(new java.util.Date()),
                text(card, R.id.barcode_created_date));
        // The card hides the header while it shows; the end of the test checks that the header
        // comes back.
        assertEquals(View.GONE, home.findViewById(R.id.header_layout_container).getVisibility());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.barcode_voucher_image)).getDrawable()).getBitmap();
        // The image must be the very bitmap cached under the card number.
        assertSame(GLruCache.getBitmapFromMemCache("1000000001"), barcode);
        // The width is 70% of the device width converted by dpToPx, truncated to int; for example,
        // 1000 px gives 700.
        assertEquals((int) (GUtils.dpToPx((int) GUtils.getDeviceWidth(context)) * 0.70), barcode.getWidth());
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        // ZXing decodes the pixels as Code 128, which shows the image is a readable barcode of the
        // card number.
        Result read = new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels))));
        assertEquals("1000000001", read.getText());
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        // A tap zooms it; the zoom closes 5 s before the card, which closes after 2 minutes.
        card.findViewById(R.id.card_container).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        assertEquals("1000000001", text(zoom.findViewById(android.R.id.content), R.id.user_card_number));
        // 116 s is just past the zoom's 115 s, so only the zoom has closed. Five seconds more
        // reaches 121 s, past the card's 120 s.
        idle(116);
        assertFalse(zoom.isShowing());
        assertTrue(home.getActiveFragment() instanceof GMyGCardFragment);
        idle(5);
        assertTrue(home.getActiveFragment() instanceof GHomeFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.header_layout_container).getVisibility());
    }

    @Test
    public void anExpiredSessionLogsOutFromHome() {
        member();
        // The stored session id is replaced by one the server does not accept, so the next launch
        // must end in sign-out.
        GUtils.setUniqueSessionId(context, "expired");
        // Launches the app anew and follows the started activities until country selection is
        // reached.
        Activity next = AppDriver.followUntil(AppDriver.launch(), a -> a instanceof GCountrySelectionActivity);
        assertEquals(GCountrySelectionActivity.class, next.getClass());
        assertNull(GUtils.getCardNumber(context));
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
    }

    private static void tapBanner(ViewPager pager, int index) {
        // Jumps without animation, so the page is current before its fragment is looked up.
        pager.setCurrentItem(index, false);
        AppDriver.run(200);
        ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView().findViewById(R.id.home_pager_image).performClick();
        AppDriver.run(300);
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given seconds and runs each task that falls due,
        // which reaches the card's 2-minute timers without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
