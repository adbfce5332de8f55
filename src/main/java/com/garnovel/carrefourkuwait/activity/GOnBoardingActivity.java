/*
 * Shows a swipeable onboarding carousel and, when locationPermission is called, sends the user on
 * to GCountrySelectionActivity, asking for fine location first if needed. onCreate builds one
 * GOnBoardingPagerFragment and one indicator dot for each drawable in boardingImageList. It hands
 * the fragments to GOnBoardingAdapter, and a page-change listener keeps exactly one dot drawn as
 * selected. The location flow ends in country selection on every path. These paths are: already
 * granted or below Android M, declined in the app's own dialog, or answered in the system prompt
 * through onRequestPermissionsResult.
 */
package com.garnovel.carrefourkuwait.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.GOnBoardingAdapter;
import com.garnovel.carrefourkuwait.app.PermissionHandler;
import com.garnovel.carrefourkuwait.fragments.GOnBoardingPagerFragment;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.util.List;
import java.util.Vector;

/**
 * activity to show on boarding
 */
public class GOnBoardingActivity extends AppCompatActivity implements View.OnClickListener {


    private GOnBoardingAdapter gOnBoardingAdapter;

    /**
     * Holds the last dialog built by locationPermission so that repeated calls can tell whether
     * one is still on screen.
     */
    private Dialog permissionDialog;

    // ViewPager
    private ViewPager onBoardingPager;
    private LinearLayout indicatorLayout;
    private ImageView[] indicators;
    /**
     * Each entry yields one pager page and one indicator dot, in this order, so adding a drawable
     * here adds both. The array must not be empty, because initPagerList reads indicators[0].
     */
    private int[] boardingImageList = {R.drawable.onboarding_guy_dance, R.drawable.on_boarding_box, R.drawable.onboarding_smiley};

    /**
     * method to create activity
     *
     * @param savedInstanceState activity saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);
        initPagerList();
        setToolbarTitleFullLogo();
    }


    protected void setToolbarTitleFullLogo() {
        ImageView title = findViewById(R.id.home_title);
        // The null check lets this run against a layout that has no home_title view.
        if (title != null)
            title.setImageResource(R.drawable.top_bar_title);
    }

    /**
     * method to init view pager and adapter
     */
    private void initPagerList() {
        View viewContainer = findViewById(R.id.main_container);
        viewContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        GUtils.setThemeColor(this, findViewById(R.id.main_container));

        // init on boarding view pager
        onBoardingPager = findViewById(R.id.on_boarding_pager);

        indicatorLayout = findViewById(R.id.on_boarding_dots);
        // The dot array is sized from the image list, so dot index and page index always match.
        indicators = new ImageView[boardingImageList.length];

        for (int i = 0; i < boardingImageList.length; i++) {

            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are raw pixels, so this is a 10 px gap to the right of each dot
            // that is not scaled for screen density.
            param.setMargins(0, 0, 10, 0);
            dot.setLayoutParams(param);
            dot.setBackgroundResource(R.drawable.page_unselected);
            indicators[i] = dot;
            indicatorLayout.addView(indicators[i]);
        }

        // initialise list
        List<GOnBoardingPagerFragment> pagerList = new Vector<>();
        for (int i = 0; i < boardingImageList.length; i++) {

            GOnBoardingPagerFragment onBoardingPagerFragment = new GOnBoardingPagerFragment();
            onBoardingPagerFragment.setImageId(boardingImageList[i]);
            pagerList.add(onBoardingPagerFragment);
        }

        // ViewPager does not call onPageSelected for the page it starts on, so dot 0 is marked by
        // hand here. Without this line, no dot would be highlighted until the first swipe.
        indicators[0].setBackgroundResource(R.drawable.page_selected);

        // set the adapter for view pager
        gOnBoardingAdapter = new GOnBoardingAdapter(getSupportFragmentManager(), pagerList);
        onBoardingPager.setAdapter(gOnBoardingAdapter);
        onBoardingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // For example, with three pages, selecting position 1 draws dot 1 as selected, and
                // the loop then resets dots 0 and 2. The previously selected dot never needs to be
                // tracked.
                indicators[position].setBackgroundResource(R.drawable.page_selected);
                for (int i = 0; i < indicators.length; i++) {
                    if (i != position) {
                        indicators[i].setBackgroundResource(R.drawable.page_unselected);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * callback when user provide result permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Continues to country selection whatever the requestCode and whether the permission was
        // granted or denied. The answer to the request sent with code 123 arrives here.
        startActivity(new Intent(GOnBoardingActivity.this, GCountrySelectionActivity.class));

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * start code to get location permission
     */
    public void locationPermission() {

        // Below Android M there are no runtime permissions, so older devices, like devices where
        // the permission is already granted, take the else branch straight to country selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Skips building a second dialog while the previous one is still visible, so repeated
            // calls do not stack dialogs.
            if (permissionDialog == null || !permissionDialog.isShowing()) {
                permissionDialog = GUtils.permissionDilaog(GOnBoardingActivity.this, getString(R.string.location_permission_message), new PermissionHandler() {
                    // Allowing only sends the system request; moving on happens later in
                    // onRequestPermissionsResult, not here.
                    @Override
                    public void allowPermission() {
                        // Check Permissions Now
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    123);
                    }

                    // Declining in the app's dialog skips the system prompt and goes straight to
                    // country selection.
                    @Override
                    public void cancelPermission() {
                        startActivity(new Intent(GOnBoardingActivity.this, GCountrySelectionActivity.class));
                    }
                });
            }
        } else {
            startActivity(new Intent(GOnBoardingActivity.this, GCountrySelectionActivity.class));
        }

    }

}
