/*
 * A fragment with no layout of its own: onCreateView goes through the base class to Fragment,
 * which returns no view by default, so it shows nothing but still runs the base resume
 * update-dialog logic.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The type G country fragment.
 */
public class GCountryFragment extends GBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
