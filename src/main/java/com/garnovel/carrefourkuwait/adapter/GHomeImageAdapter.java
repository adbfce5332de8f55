package com.garnovel.carrefourkuwait.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garnovel.carrefourkuwait.fragments.GHomePagerFragment;

import java.util.List;

/**
 * Home banner pager: one GHomePagerFragment per banner, in list order. A state adapter, so pages
 * of an earlier banner list are removed rather than found again and reused.
 */
public class GHomeImageAdapter extends FragmentStatePagerAdapter {
    private List<GHomePagerFragment> fragments;

    public GHomeImageAdapter(FragmentManager fragmentManager, List<GHomePagerFragment> fragments) {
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
