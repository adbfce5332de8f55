/*
 * Robolectric tests for the launch path: splash, language choice, welcome and onboarding, and
 * country selection, all running against AppDriver's local server. AppDriver launches the splash
 * and follows the activities each screen starts. The values stored in preferences and the package
 * version decide which screen comes next. Each test checks either the stored results of a choice
 * or the screen that is reached.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, language, welcome and onboarding, and country selection. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the local server once, before any test in the class runs.
     */
    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anOutdatedAppShowsTheUpdateDialogAndStaysOnTheSplash() {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Setting the installed versionCode to 0 makes the app count as outdated.
        info.versionCode = 0;
        Activity splash = AppDriver.launch();
        // The wait ends only when the latest dialog is the update dialog, recognised by its update
        // button, not merely when any dialog is showing.
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A null from follow means the splash started no next screen.
        assertNull(AppDriver.follow());
        dialog.findViewById(R.id.update).performClick();
        // The update button opens a VIEW intent.
        assertEquals("android.intent.action.VIEW", shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void theNextScreenDependsOnWhatIsStored() {
        GUtils.setFirstTimeLaunch(context, false);
        // With the first-launch flag cleared and no card number stored, followUntil walks through
        // the started screens until it reaches country selection.
        assertTrue(AppDriver.followUntil(AppDriver.launch(), a -> a instanceof GCountrySelectionActivity) instanceof GCountrySelectionActivity);
        GUtils.setCardNumber(context, "1000000001");
        // Once a card number is stored, the first screen after the splash is home.
        Activity next = AppDriver.followUntil(AppDriver.launch(), a -> !(a instanceof GSplashScreenActivity));
        assertEquals(GHomeActivity.class, next.getClass());
    }

    @Test
    public void arabicIsStoredAndItsLocaleApplied() {
        // A fresh launch reaches language selection.
        Activity language = AppDriver.followUntil(AppDriver.launch(), a -> a instanceof GLanguageSelectionActivity);
        language.findViewById(R.id.language_arabic).performClick();
        assertEquals("arabic", PreferenceUtils.getLanguage(context));
        // Choosing Arabic also changes the JVM default locale, not only the stored preference.
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertEquals(GWelcomeActivity.class, AppDriver.follow().getClass());
    }

    @Test
    public void aFirstLaunchReachesSignInThroughOnboardingAndCountrySelection() {
        // The shared path to country selection leaves English as the stored language.
        GCountrySelectionActivity countries = AppDriver.toCountrySelection();
        assertEquals("english", PreferenceUtils.getLanguage(context));
        // Pressing next with no country chosen shows a toast and starts no screen.
        countries.findViewById(R.id.country_selection_next).performClick();
        assertEquals(context.getString(R.string.please_select_country), ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.follow());

        AppDriver.pickCountry(countries, "Kuwait");
        countries.findViewById(R.id.country_selection_next).performClick();
        // Picking Kuwait stores its +965 dialling code and a country of residency, then goes on to
        // sign-in.
        assertEquals("+965", PreferenceUtils.getCountryCode(context));
        assertNotNull(PreferenceUtils.getCountryOfResidency(context));
        assertEquals(GSignInActivity.class, AppDriver.follow().getClass());
    }

    @Test
    public void onboardingPagesKeepTheirTextWhenTheScreenIsRecreated() {
        // e.g. on rotation: the system builds the pages anew from their saved state
        GOnBoardingActivity onBoarding = Robolectric.buildActivity(GOnBoardingActivity.class).setup().recreate().get();
        ViewPager pager = onBoarding.findViewById(R.id.on_boarding_pager);
        // Pending main-looper work is drained so the restored page fragments get their views.
        AppDriver.run(0);
        // instantiateItem for page 0 hands back the fragment already attached, so its view holds
        // the restored text.
        TextView text = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.on_boarding_text);
        assertEquals(context.getString(R.string.onboarding_guy_dance), text.getText().toString());
    }
}
