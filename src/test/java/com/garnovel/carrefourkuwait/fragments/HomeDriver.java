package com.garnovel.carrefourkuwait.fragments;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.activity.GSignInActivity;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signs in to home as a member or a guest and uses its side menu, as the home tests need. */
final class HomeDriver {

    private HomeDriver() {
    }

    static GHomeActivity member() {
        GHomeActivity home = (GHomeActivity) AppDriver.signIn("50000001", "password1");
        AppDriver.runUntil(() -> ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter() != null
                && "839".equals(text(home.findViewById(R.id.home_container), R.id.total_points)));
        return home;
    }

    static GHomeActivity guest() {
        GCountrySelectionActivity countries = AppDriver.toCountrySelection();
        AppDriver.pickCountry(countries, "Kuwait");
        countries.findViewById(R.id.country_selection_next).performClick();
        GSignInActivity signIn = (GSignInActivity) AppDriver.follow();
        signIn.findViewById(R.id.continue_as_guest).performClick();
        GHomeActivity home = (GHomeActivity) AppDriver.followUntil(signIn, a -> a instanceof GHomeActivity);
        AppDriver.runUntil(() -> ((ViewPager) home.findViewById(R.id.home_pager)).getAdapter() != null);
        return home;
    }

    /** Opens the menu by its header button and taps the entry (the menu's endless zoom loop is stopped, as Robolectric can't idle through it). */
    static void menu(GHomeActivity home, int entry) {
        home.findViewById(R.id.slider_menu_btn).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        home.clearAnimation();
        home.findViewById(entry).performClick();
        AppDriver.run(300);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The last activity intent started since the previous call. */
    static Intent started() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
