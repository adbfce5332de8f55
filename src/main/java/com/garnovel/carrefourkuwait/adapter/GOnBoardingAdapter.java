package com.garnovel.carrefourkuwait.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garnovel.carrefourkuwait.fragments.GOnBoardingPagerFragment;

import java.util.List;

/**
 * Onboarding pager: one GOnBoardingPagerFragment per onboarding image. A state adapter, so
 * reopening the onboarding from the menu (same activity FragmentManager) builds fresh pages.
 */
public class GOnBoardingAdapter extends FragmentStatePagerAdapter {
    private List<GOnBoardingPagerFragment> fragments;

    public GOnBoardingAdapter(FragmentManager fragmentManager, List<GOnBoardingPagerFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
