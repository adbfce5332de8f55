/*
 * Lets the user pick one of six theme colours. Each button saves theme id 0 and pops this fragment
 * off the back stack, then stores the chosen colour as a "#"-prefixed hex string, has the home
 * activity repaint and updates the status bar. The colour is read with the theme-aware getColor on
 * M and above and with the older call below that.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GHappyColorFragment extends GBaseFragment implements View.OnClickListener {

  public GHappyColorFragment() {
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    fragmentView = inflater.inflate(R.layout.activity_pick_color, container, false);
    initViews();
    setOnClickListener();
    return fragmentView;
  }

  private void initViews() {
    GApplication.getInstance().trackEvent("Happy color", "happy color", "");
    GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.pick_color_container));
    // The picker layout's own header is hidden on this screen.
    fragmentView.findViewById(R.id.header_layout_container).setVisibility(View.GONE);
  }

  private void setOnClickListener() {
    fragmentView.findViewById(R.id.color_ocean).setOnClickListener(this);
    fragmentView.findViewById(R.id.color_pretty).setOnClickListener(this);
    fragmentView.findViewById(R.id.color_purity).setOnClickListener(this);
    fragmentView.findViewById(R.id.color_spring).setOnClickListener(this);
    fragmentView.findViewById(R.id.color_sun_set).setOnClickListener(this);
    fragmentView.findViewById(R.id.color_sun_shine).setOnClickListener(this);
  }

  /**
   * Integer.toHexString keeps the alpha byte, so an opaque colour 0xFF2196F3 is stored as
   * "#ff2196f3". The back stack is popped before the colour is saved, so the screen underneath is
   * showing when changeColor runs.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.color_ocean:
        setThemeColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          setThemeColor(Integer.toHexString(
              getResources().getColor(R.color.color_ocean, activityContext.getTheme())));
        } else {
          setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_ocean)));
        }
        break;
      case R.id.color_pretty:
        setThemeColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          setThemeColor(Integer.toHexString(
              getResources().getColor(R.color.color_pretty, activityContext.getTheme())));
        } else {
          setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_pretty)));
        }
        break;
      case R.id.color_purity:
        setThemeColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          setThemeColor(Integer.toHexString(
              getResources().getColor(R.color.color_purity, activityContext.getTheme())));
        } else {
          setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_purity)));
        }
        break;
      case R.id.color_spring:
        setThemeColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          setThemeColor(Integer.toHexString(
              getResources().getColor(R.color.color_spring, activityContext.getTheme())));
        } else {
          setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_spring)));
        }
        break;
      case R.id.color_sun_set:
        setThemeColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          setThemeColor(Integer.toHexString(
              getResources().getColor(R.color.color_sun_set, activityContext.getTheme())));
        } else {
          setThemeColor(Integer.toHexString(getResources().getColor(R.color.color_sun_set)));
        }
        break;
      // The sun shine button stores the white colour resource.
      case R.id.color_sun_shine:
        setThemeColor(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          setThemeColor(Integer.toHexString(
              getResources().getColor(R.color.white, activityContext.getTheme())));
        } else {
          setThemeColor(Integer.toHexString(getResources().getColor(R.color.white)));
        }
        break;
    }
  }

  /**
   * Every button passes 0, so a colour pick always sets the saved theme id to 0 before the colour
   * itself is saved.
   */
  private void setThemeColor(int themeId) {
    GUtils.saveSelectedThemeId(activityContext, themeId);
    activityContext.getSupportFragmentManager().popBackStackImmediate();
  }

  /**
   * The host must be a GHomeActivity; any other host makes the cast throw.
   */
  private void setThemeColor(String hexColor) {
    GUtils.saveSelectedTheme(activityContext, "#" + hexColor);
    ((GHomeActivity) activityContext).changeColor();
    GUtils.setStatusBarColor(activityContext);
  }
}
