package com.garnovel.carrefourkuwait.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garnovel.carrefourkuwait.fragments.GLeafletsPagerFragment;

import java.util.List;

/**
 * Leaflet page pager: one GLeafletsPagerFragment per leaflet image. A state adapter, so a long
 * leaflet keeps only the pages near the current one in memory.
 */
public class GLeafletsAdapter extends FragmentStatePagerAdapter {
    private List<GLeafletsPagerFragment> fragments;

    public GLeafletsAdapter(FragmentManager fragmentManager, List<GLeafletsPagerFragment> fragments) {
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
