/*
 * Settings screen with two on/off toggles, one for location and one for notifications. A tap on a
 * toggle's "on" or "off" label only restyles that toggle. It swaps the background drawable and
 * sets the chosen label's text white and the other black. Nothing is saved or sent, so the toggles
 * start in the layout's default look each time the view is created.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GSettingsFragment extends GBaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    /**
     * Initializing view
     */
    private void initViews() {
        // Applies the app theme colour to the root container before any toggle styling.
        GUtils.setThemeColor(activityContext,fragmentView.findViewById(R.id.main_container));
    }

    @Override
    public void onClick(View v) {
        // Each label id maps to one styling method; taps on other views fall through without
        // effect.
        switch (v.getId()){
            case R.id.location_enable_off:
                disableLocation();
                break;
            case R.id.location_enable_on:
                enableLocation();
                break;
            case R.id.notification_enable_off:
                disableNotification();
                break;
            case R.id.notification_enable_on:
                enableNotification();
                break;
        }
    }

    /**
     * Enable the location
     */
    private void enableLocation() {
        // The on background plus white "on" text marks location as enabled; disableLocation
        // mirrors this, so the two must be kept in step.
        fragmentView.findViewById(R.id.on_off_layout).setBackgroundResource(R.drawable.on_bg);
        ((TextView)fragmentView.findViewById(R.id.location_enable_on)).setTextColor(Color.WHITE);
        ((TextView)fragmentView.findViewById(R.id.location_enable_off)).setTextColor(Color.BLACK);
    }

    /**
     * Disable the location
     */
    private void disableLocation() {
        fragmentView.findViewById(R.id.on_off_layout).setBackgroundResource(R.drawable.off_bg);
        ((TextView)fragmentView.findViewById(R.id.location_enable_on)).setTextColor(Color.BLACK);
        ((TextView)fragmentView.findViewById(R.id.location_enable_off)).setTextColor(Color.WHITE);
    }

    /**
     * Enable the notification
     */
    private void enableNotification() {
        // Same pattern as the location toggle, but on the notification layout and labels.
        fragmentView.findViewById(R.id.notification_enable_layout).setBackgroundResource(R.drawable.on_bg);
        ((TextView)fragmentView.findViewById(R.id.notification_enable_on)).setTextColor(Color.WHITE);
        ((TextView)fragmentView.findViewById(R.id.notification_enable_off)).setTextColor(Color.BLACK);
    }

    /**
     * Disable the notification
     */
    private void disableNotification() {
        fragmentView.findViewById(R.id.notification_enable_layout).setBackgroundResource(R.drawable.off_bg);
        ((TextView)fragmentView.findViewById(R.id.notification_enable_on)).setTextColor(Color.BLACK);
        ((TextView)fragmentView.findViewById(R.id.notification_enable_off)).setTextColor(Color.WHITE);
    }

    /**
     * setting listener to views
     */
    private void setOnClickListener() {
        // All four labels share this fragment as their listener and are told apart by id in
        // onClick.
        fragmentView.findViewById(R.id.location_enable_on).setOnClickListener(this);
        fragmentView.findViewById(R.id.location_enable_off).setOnClickListener(this);
        fragmentView.findViewById(R.id.notification_enable_on).setOnClickListener(this);
        fragmentView.findViewById(R.id.notification_enable_off).setOnClickListener(this);
    }
}
