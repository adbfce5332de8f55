/*
 * Robolectric tests for the screens reached from home and its side menu, plus the app-download
 * dialog. Each test starts from HomeDriver: member() signs in and waits for the points, guest()
 * goes through country selection and continues as a guest, and menu() opens the menu and taps one
 * entry. HomeDriver's started() drains every recorded intent and returns the last one, so a call
 * placed before a click discards older intents. chosen() unwraps a chooser to the intent inside
 * it. Before every test the server is reset and the static DialogUtil.dialog is cleared, so no
 * test sees a dialog left over from another.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.activity.GRegisterActivity;
import com.garnovel.carrefourkuwait.dialog.DialogUtil;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static com.garnovel.carrefourkuwait.fragments.HomeDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens opened from home and its menu, and the download dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeInfoScreensTest {

    /**
     * The country id the app puts in the countryId query of its web page addresses for Kuwait.
     */
    private static final String KUWAIT = "0c1d2e3f-0000-4000-8000-000000000965";

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        AppDriver.resetServer();
        // DialogUtil.dialog is static, so it would outlive a test without this reset.
        DialogUtil.dialog = null;
    }

    @Test
    public void joinUsShowsTheTextAndLeadsToRegistration() {
        GHomeActivity home = guest();
        home.findViewById(R.id.home_guest_join_us_today).performClick();
        AppDriver.run(300);
        // The join-us text is fetched, so the test waits until it arrives.
        AppDriver.runUntil(() -> text(home.getActiveFragment().getView(), R.id.join_us_text).contains("Why join?"));
        assertTrue(text(home.getActiveFragment().getView(), R.id.join_us_text).contains("Registration is free"));
        home.findViewById(R.id.join_us_register).performClick();
        // Registering as a guest first goes through country selection, marked with the IS_GUEST
        // extra, and then opens the register screen.
        GCountrySelectionActivity countries = (GCountrySelectionActivity) AppDriver.follow();
        assertTrue(countries.getIntent().getBooleanExtra("IS_GUEST", false));
        AppDriver.pickCountry(countries, "Kuwait");
        countries.findViewById(R.id.country_selection_next).performClick();
        assertEquals(GRegisterActivity.class, AppDriver.follow().getClass());
    }

    @Test
    public void tellMeMoreShowsTheAboutTextItsLinksAndPages() {
        GHomeActivity home = member();
        menu(home, R.id.slider_tell_me_more_login);
        View screen = home.getActiveFragment().getView();
        AppDriver.runUntil(() -> text(screen, R.id.about_text).contains("About the club"));
        // Expected page addresses are built from the loyalty.server system property, with the path
        // /public/en/webviews/<page> and the Kuwait country id.
        String server = System.getProperty("loyalty.server");
        assertEquals(server + "/public/en/webviews/tellmemore?countryId=" + KUWAIT,
                shadowOf((WebView) screen.findViewById(R.id.tell_me_more_webview)).getLastLoadedUrl());
        // The about page is loaded with JavaScript enabled.
        assertTrue(((WebView) screen.findViewById(R.id.tell_me_more_webview)).getSettings().getJavaScriptEnabled());
        // Selecting the charter shows the charter view, hides the about view and loads the charter
        // page.
        screen.findViewById(R.id.charter_select).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.charter_webview).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tell_me_more_webview).getVisibility());
        assertEquals(server + "/public/en/webviews/charter?countryId=" + KUWAIT,
                shadowOf((WebView) screen.findViewById(R.id.charter_webview)).getLastLoadedUrl());
        // links and urls pair up by index: each tapped link must start a view intent for the
        // address at the same index.
        int[] links = {R.id.go_to_website, R.id.go_to_facebook, R.id.go_to_twitter, R.id.go_to_instagram};
        String[] urls = {"https://www.example.com/", "https://www.example.com/social/facebook",
                "https://www.example.com/social/twitter", "https://www.example.com/social/instagram"};
        for (int i = 0; i < links.length; i++) {
            // Drains earlier intents so that the next started() returns only this click's intent.
            started();
            screen.findViewById(links[i]).performClick();
            assertEquals(urls[i], started().getDataString());
        }
        // Terms and conditions swaps the active fragment after a short run of the looper.
        screen.findViewById(R.id.tell_me_more_terms_conditions).performClick();
        AppDriver.run(200);
        assertTrue(home.getActiveFragment() instanceof GTermsAndConditionFragment);
    }

    @Test
    public void faqLoadsItsPageForTheCountryAndLanguage() {
        GHomeActivity home = member();
        menu(home, R.id.slider_faq);
        WebView faq = home.getActiveFragment().getView().findViewById(R.id.faqWebView);
        // The FAQ page address carries the language segment "en" and the country id.
        assertEquals(System.getProperty("loyalty.server") + "/public/en/webviews/faq?countryId=" + KUWAIT,
                shadowOf(faq).getLastLoadedUrl());
    }

    @Test
    public void haveYourSayMailsTheCountrysAddressOnceFetched() {
        GHomeActivity home = member();
        // No feedback address is stored before the menu entry is tapped.
        assertNull(PreferenceUtils.getFeedbackEmail(context));
        menu(home, R.id.slider_have_you_say_login);
        // The address is fetched, stored, and then used to build a SENDTO mail in a chooser. The
        // scheme-specific part of the mailto URI is the address itself.
        AppDriver.runUntil(() -> PreferenceUtils.getFeedbackEmail(context) != null);
        Intent mail = chosen(started());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback.kw@example.com", mail.getData().getSchemeSpecificPart());
        // The subject carries the member's card number, and the menu closes once the mail starts.
        assertEquals("MyCLUB Feedback - 1000000001", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(home.getSlidingMenu().isMenuShowing());
        // The stored address is used from then on.
        PreferenceUtils.setFeedbackEmail(context, "stored@example.com");
        menu(home, R.id.slider_have_you_say_login);
        assertEquals("stored@example.com", chosen(started()).getData().getSchemeSpecificPart());
    }

    @Test
    public void shareTheJoySendsTheReferralCode() {
        GHomeActivity home = member();
        menu(home, R.id.slider_share_the_joy);
        View screen = home.getActiveFragment().getView();
        assertEquals("SARA0001", text(screen, R.id.my_code));
        // The expected message is the referral string with "####" replaced by the member's code.
        String message = context.getString(R.string.share_message_referral).replace("####", "SARA0001");
        // Clears intents left from sign-in and the menu.
        started();
        screen.findViewById(R.id.send_mail).performClick();
        Intent mail = chosen(started());
        // Mail and SMS both open with an empty recipient and carry the message in their body
        // extras. Share sends it as plain text.
        assertEquals("mailto:", mail.getDataString());
        assertEquals(message, mail.getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.send_sms).performClick();
        Intent sms = chosen(started());
        assertEquals("smsto:", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));
        screen.findViewById(R.id.share_data).performClick();
        Intent share = chosen(started());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(message, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMenuSwitchesTheLanguageAndRestartsHome() {
        GHomeActivity home = member();
        // Each tap toggles between English and Arabic, finishes the current home and starts a new
        // one.
        menu(home, R.id.slider_change_language);
        assertEquals("arabic", PreferenceUtils.getLanguage(context));
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(home.isFinishing());
        GHomeActivity arabic = (GHomeActivity) AppDriver.follow();
        // The same entry on the Arabic home switches back to English.
        menu(arabic, R.id.slider_change_language);
        assertEquals("english", PreferenceUtils.getLanguage(context));
        assertEquals(GHomeActivity.class, AppDriver.follow().getClass());
    }

    @Test
    public void aPickedColourIsStoredAndPaintsTheScreens() {
        GHomeActivity home = guest();
        // This guest menu entry opens the colour picker inside home.
        menu(home, R.id.slider_happy_color_logout);
        home.getActiveFragment().getView().findViewById(R.id.color_ocean).performClick();
        AppDriver.run(300);
        int ocean = context.getColor(R.color.color_ocean);
        assertEquals("#" + Integer.toHexString(ocean), GUtils.getSelectedTheme(context));
        // After a pick, home returns to its home fragment with the new background.
        assertTrue(home.getActiveFragment() instanceof GHomeFragment);
        assertEquals(ocean, ((ColorDrawable) home.findViewById(R.id.home_container).getBackground()).getColor());
        // A screen opened later also takes the stored colour as its background.
        menu(home, R.id.slider_tell_me_more);
        assertEquals(ocean, ((ColorDrawable) home.getActiveFragment().getView().getBackground()).getColor());
    }

    @Test
    public void theOnboardingPagesReplayFromTheMenu() {
        GHomeActivity home = member();
        menu(home, R.id.slider_on_boarding);
        View screen = home.getActiveFragment().getView();
        ViewPager pager = screen.findViewById(R.id.on_boarding_pager);
        // Onboarding has three pages and one dot per page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((android.view.ViewGroup) screen.findViewById(R.id.on_boarding_dots)).getChildCount());
        pager.setCurrentItem(2);
        AppDriver.run(300);
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        // The last page hides its next button.
        assertEquals(View.GONE, page.findViewById(R.id.on_boarding_next).getVisibility());
    }

    @Test
    public void shopOnlineOpensTheStore() {
        GHomeActivity home = member();
        // The code keeps this entry hidden.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.shop_online_login).getVisibility());
        // performClick works on an invisible view, so the entry can still be tested.
        menu(home, R.id.shop_online_login);
        started();
        home.getActiveFragment().getView().findViewById(R.id.shop_online).performClick();
        assertEquals("http://www.store.example/", started().getDataString());
    }

    @Test
    public void theDownloadDialogShowsAgainWhenTheScreenTurns() {
        GHomeActivity home = member();
        // member() leaves the download dialog showing, so it is closed first.
        DialogUtil.dialog.findViewById(R.id.btn_close).performClick();
        home.findViewById(R.id.home_happy_card).performClick();
        AppDriver.run(300);
        Dialog before = DialogUtil.dialog;
        assertTrue(before.isShowing());
        // Recreating home builds a new dialog instance and shows it again.
        home.recreate();
        AppDriver.run(300);
        assertTrue(DialogUtil.dialog != before && DialogUtil.dialog.isShowing());
    }

    @Test
    public void theDownloadDialogOpensTheStoreAndOnTheCardCannotBeClosed() {
        GHomeActivity home = member();
        // Closing the dialog on home leaves the app running.
        DialogUtil.dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(DialogUtil.dialog.isShowing());
        assertFalse(home.isFinishing());
        // The next screen shows it again; on the card it has no close button.
        home.findViewById(R.id.home_happy_card).performClick();
        AppDriver.run(300);
        Dialog dialog = DialogUtil.dialog;
        assertTrue(dialog.isShowing());
        // On the card screen the dialog hides its close button.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btn_close).getVisibility());
        started();
        dialog.findViewById(R.id.btn_download_now).performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Download now opens the store's details page through a market: link.
        assertTrue(store.getDataString().startsWith("market://details?id="));
        // Backing out of it there leaves the app.
        dialog.cancel();
        AppDriver.run(100);
        assertTrue(home.isFinishing());
    }
}
