/*
 * Builds the onboarding pager: one page fragment and one indicator dot per entry in
 * boardingImageList, with the first dot marked selected at start. A page-change listener then
 * keeps exactly the dot at the selected page index marked. Dots and pages are built from the same
 * array, so pager positions match dot indexes.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.GOnBoardingAdapter;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.util.List;
import java.util.Vector;

public class GOnBoardingFragment extends GBaseFragment {

    private ViewPager onBoardingPager;
    private LinearLayout indicatorLayout;
    /**
     * One dot per page, indexed by pager position.
     */
    private ImageView indicators[];
    private GOnBoardingAdapter gOnBoardingAdapter;
    /**
     * Three entries, so three pages and three dots; the array must not be empty because
     * indicators[0] is set without a check.
     */
    private int[] boardingImageList = {R.drawable.about_pic, R.drawable.about_pic, R.drawable.about_pic};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        initPagerList();
        return fragmentView;
    }

    private void initPagerList() {
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        onBoardingPager = fragmentView.findViewById(R.id.on_boarding_pager);
        indicatorLayout = fragmentView.findViewById(R.id.on_boarding_dots);

        indicators = new ImageView[boardingImageList.length];
        for (int i = 0; i < boardingImageList.length; i++) {
            ImageView indicator = new ImageView(activityContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Each dot gets a 10-pixel right margin to space it from the next.
            layoutParams.setMargins(0, 0, 10, 0);
            indicator.setLayoutParams(layoutParams);
            indicator.setBackgroundResource(R.drawable.page_unselected);
            indicators[i] = indicator;

            indicatorLayout.addView(indicator);
        }

        List<GOnBoardingPagerFragment> fragments = new Vector<GOnBoardingPagerFragment>();
        for (int i = 0; i < boardingImageList.length; i++) {
            GOnBoardingPagerFragment onBoardingPagerFragment = new GOnBoardingPagerFragment();
            // Each page gets its image id before it is shown, because the page fragment picks its
            // text and background from that id when its view is created.
            onBoardingPagerFragment.setImageId(boardingImageList[i]);
            fragments.add(onBoardingPagerFragment);
        }

        indicators[0].setBackgroundResource(R.drawable.page_selected);

        // The adapter is built on the activity's support fragment manager, not this fragment's
        // child manager.
        gOnBoardingAdapter = new GOnBoardingAdapter(activityContext.getSupportFragmentManager(), fragments);
        onBoardingPager.setAdapter(gOnBoardingAdapter);
        onBoardingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting position 2 marks indicators[2] selected and resets
                // indicators[0] and indicators[1] to unselected.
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
}
