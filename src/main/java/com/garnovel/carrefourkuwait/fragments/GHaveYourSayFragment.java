/*
 * Shows a static feedback screen in the saved theme colour, logging an analytics event each time
 * its view is created and a screen view each time it resumes.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GHaveYourSayFragment extends GBaseFragment {

  public GHaveYourSayFragment() {
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    fragmentView = inflater.inflate(R.layout.fragment_have_your_say, container, false);
    initViews();
    return fragmentView;
  }

  @Override public void onResume() {
    super.onResume();
    GApplication.getInstance().trackScreenView("have_your_say");
  }

  private void initViews() {
    GApplication.getInstance().trackEvent("Have your say", "Have your say", "");
    GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
  }
}
