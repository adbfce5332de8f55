/*
 * Shows the user's reviews page. It inflates the layout, applies the theme colour to the main
 * container and sends one analytics event when the view is built, then records a screen view each
 * time the page resumes.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GMyReviewsFragment extends GBaseFragment {


    public GMyReviewsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.fragment_my_reviews, container, false);
        initViews();

        return fragmentView;
    }


    private void initViews() {

        GApplication.getInstance().trackEvent("My reviews", "My reviews", "");
        GUtils.setThemeColor(activityContext,fragmentView.findViewById(R.id.main_container));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to the page counts as a new screen view.
        GApplication.getInstance().trackScreenView("my_review_screen");
    }

}
