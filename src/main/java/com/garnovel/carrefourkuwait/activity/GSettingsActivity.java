/*
 * Shows a settings screen with two on/off toggles, one for location and one for notifications,
 * plus a button that opens country selection. Toggles never change state directly when tapped:
 * location taps open the system location screen, and notification taps open the system
 * notification screen on Lollipop and later. The toggles are repainted in onResume from the GPS
 * state and the stored notification preference. When the notification screen returns,
 * onActivityResult first copies the system's notification state into that preference.
 */
package com.garnovel.carrefourkuwait.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GLocationManager;
import com.garnovel.carrefourkuwait.utils.GNotificationsUtils;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

public class GSettingsActivity extends GBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        setOnClickListener();
    }

    /**
     * All five tappable views share this activity as their listener, so onClick tells them apart
     * by view id.
     */
    private void setOnClickListener() {
        findViewById(R.id.location_enable_on).setOnClickListener(this);
        findViewById(R.id.location_enable_off).setOnClickListener(this);
        findViewById(R.id.notification_enable_on).setOnClickListener(this);
        findViewById(R.id.notification_enable_off).setOnClickListener(this);
        findViewById(R.id.settings_started).setOnClickListener(this);
    }

    private void initViews() {
        GUtils.setThemeColor(this,  findViewById(R.id.main_container));
    }

    @Override
    public void onClick(View v) {
        // Both location labels open the same system screen whichever is tapped; the toggle is
        // repainted from the real GPS state once the user comes back and onResume runs.
        switch (v.getId()){
            case R.id.location_enable_off:
                manageGPS();
                break;
            case R.id.location_enable_on:
                manageGPS();
                break;
            case R.id.notification_enable_on:
                enableNotificationSettings(true);
                break;
            case R.id.notification_enable_off:
                enableNotificationSettings(false);
                break;
            case R.id.settings_started:
                startActivity(new Intent(GSettingsActivity.this,GCountrySelectionActivity.class));
                break;

        }
    }

    /**
     * A toggle reads as on when its layout has on_bg with white text on the on label and black on
     * the off label; the disable and notification methods mirror this with off_bg or the other
     * layout.
     */
    private void enableLocation() {
        findViewById(R.id.on_off_layout).setBackgroundResource(R.drawable.on_bg);
        ((TextView)findViewById(R.id.location_enable_on)).setTextColor(Color.WHITE);
        ((TextView)findViewById(R.id.location_enable_off)).setTextColor(Color.BLACK);
    }

    private void disableLocation() {
        findViewById(R.id.on_off_layout).setBackgroundResource(R.drawable.off_bg);
        ((TextView)findViewById(R.id.location_enable_on)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.location_enable_off)).setTextColor(Color.WHITE);
    }

    private void enableNotification() {
        findViewById(R.id.notification_enable_layout).setBackgroundResource(R.drawable.on_bg);
        ((TextView)findViewById(R.id.notification_enable_on)).setTextColor(Color.WHITE);
        ((TextView)findViewById(R.id.notification_enable_off)).setTextColor(Color.BLACK);
    }

    private void disableNotification() {
        findViewById(R.id.notification_enable_layout).setBackgroundResource(R.drawable.off_bg);
        ((TextView)findViewById(R.id.notification_enable_on)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.notification_enable_off)).setTextColor(Color.WHITE);
    }

    /**
     * The location toggle follows the live GPS state from GLocationManager, not a stored flag, so
     * it is always rechecked.
     */
    private void checkGPSEnabled() {
        if(GLocationManager.isGpsEnabled(this)){
            enableLocation();

        }else {
            disableLocation();

        }
    }

    public void manageGPS() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }


    /**
     * Runs on first display and after returning from either settings screen, so both toggles pick
     * up changes made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkGPSEnabled();
        checkNotificationEnabled();
    }

    /**
     * The notification toggle is drawn only from the stored preference; onActivityResult keeps
     * that preference in line with the system on Lollipop and later.
     */
    private void checkNotificationEnabled() {
        if (PreferenceUtils.isNotificationEnabled(this)) {
            enableNotification();
        } else {
            disableNotification();
        }
    }

    /**
     * From Lollipop on, isEnabled is ignored and the choice is made in the system screen; below
     * that the stored preference is written and the toggle repainted at once.
     */
    private void enableNotificationSettings(boolean isEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                goToNotificationSettings();
        } else {
            PreferenceUtils.setNotificationEnabled(GSettingsActivity.this, isEnabled);
            checkNotificationEnabled();
        }
    }

    // Opens the system notification settings screen for this app
    private void goToNotificationSettings() {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
        // The screen is told which app to show by package name and uid.
        intent.putExtra("app_package", this.getPackageName());
        intent.putExtra("app_uid", this.getApplicationInfo().uid);
        try {
            startActivityForResult(intent, GConstants.NOTIFICATION_INTENT_CALLED);
        } catch (ActivityNotFoundException e) {
            // A settings app without that screen has the app's switch in its details screen.
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), GConstants.NOTIFICATION_INTENT_CALLED);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are not used; the system's notification state always overwrites
        // the stored flag before the toggle is repainted.
        if (requestCode == GConstants.NOTIFICATION_INTENT_CALLED) {
            if (GNotificationsUtils.isNotificationEnabled(this)) {
                PreferenceUtils.setNotificationEnabled(this, true);
            } else {
                PreferenceUtils.setNotificationEnabled(this, false);
            }
            checkNotificationEnabled();
        }else {
            // Other request codes are left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
