/*
 * Lets the user pick one of six theme colours and then moves on to GCountrySelectionActivity. On
 * creation it paints the container with the currently saved theme and shows the download-app
 * dialog; dismissing that dialog finishes this activity. A tap resolves the tapped view's colour
 * resource to an ARGB int and saves it through GUtils as a '#'-prefixed hex string. It then saves
 * theme id 0, repaints the container from the saved theme and starts country selection.
 */
package com.garnovel.carrefourkuwait.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.dialog.DialogUtil;
import com.garnovel.carrefourkuwait.dialog.DownloadNowAlertDialogFragment;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GPickColorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * called when activity initialised
     *
     * @param savedInstanceState store activity instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick_color);
        // Paints the container before any pick, using whatever theme string GUtils already holds.
        findViewById(R.id.pick_color_container).setBackgroundColor(Color.parseColor(GUtils.getSelectedTheme(this)));
        // Resets a shared static flag each time this screen is created.
        GConstants.IS_SWIPED = false;
        setOnClickListener();

        // show download now dialog
        DialogUtil.showCarrefourDownloadAppDialog(this, false,
                new DownloadNowAlertDialogFragment.OnAppUpdateDialogCancelListener() {
                    @Override
                    public void onDismissed() {
                        // Dismissing the download dialog closes this screen rather than leaving it
                        // open for picking.
                        finish();
                    }
                });
    }

    /**
     * set on click listener to all views
     */
    private void setOnClickListener() {
        findViewById(R.id.color_ocean).setOnClickListener(this);
        findViewById(R.id.color_pretty).setOnClickListener(this);
        findViewById(R.id.color_purity).setOnClickListener(this);
        findViewById(R.id.color_spring).setOnClickListener(this);
        findViewById(R.id.color_sun_set).setOnClickListener(this);
        findViewById(R.id.color_sun_shine).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // colorId only selects which resource to read. The later setThemeColor(0) call passes the
        // literal 0, so every branch saves theme id 0 whatever colour was picked.
        int colorId = 0;


        switch (view.getId()) {
            case R.id.color_ocean:
                // The Resources.getColor overload that takes a Theme exists only from Android M;
                // older devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorId = R.color.color_ocean;
                    // Integer.toHexString gives the colour as AARRGGBB without leading zeros. For
                    // example, 0xFF00AA55 becomes "ff00aa55" and is saved as "#ff00aa55", a form
                    // Color.parseColor accepts. Any fully opaque colour always yields eight
                    // digits.
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId, getTheme())));
                } else {
                    colorId = R.color.color_ocean;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId)));
                }
                // The hex string is saved before this call, so the getSelectedTheme read inside
                // setThemeColor(int) happens after the new colour is stored.
                setThemeColor(0);
                break;
            case R.id.color_pretty:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorId = R.color.color_pretty;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId, getTheme())));
                } else {
                    colorId = R.color.color_pretty;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId)));
                }
                setThemeColor(0);
                break;
            case R.id.color_purity:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorId = R.color.color_purity;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId, getTheme())));
                } else {
                    colorId = R.color.color_purity;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId)));
                }
                setThemeColor(0);
                break;
            case R.id.color_spring:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorId = R.color.color_spring;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId, getTheme())));
                } else {
                    colorId = R.color.color_spring;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId)));
                }
                setThemeColor(0);
                break;
            case R.id.color_sun_set:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    colorId = R.color.color_sun_set;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId, getTheme())));
                } else {
                    colorId = R.color.color_sun_set;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId)));
                }
                setThemeColor(0);
                break;
            case R.id.color_sun_shine:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This sixth swatch reads R.color.white rather than a resource named after the
                    // view.
                    colorId = R.color.white;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId, getTheme())));
                } else {
                    colorId = R.color.white;
                    setThemeColor(Integer.toHexString(getResources().getColor(colorId)));
                }
                setThemeColor(0);
                break;
            default:
                break;
        }
    }

    private void setThemeColor(int colorId) {
        GUtils.saveSelectedThemeId(this, colorId);
        // Repaints from the stored theme string rather than from the picked colour directly, so
        // the screen shows what GUtils returns.
        findViewById(R.id.pick_color_container).setBackgroundColor(Color.parseColor(GUtils.getSelectedTheme(this)));

        // Every pick leads on to country selection; this activity is not finished here.
        startActivity(new Intent(GPickColorActivity.this, GCountrySelectionActivity.class));

    }

    private void setThemeColor(String hexCode) {
        // The '#' is prefixed here because Integer.toHexString returns bare hex digits, and
        // Color.parseColor needs the prefix when the string is read back.
        GUtils.saveSelectedTheme(this, "#" + hexCode);
    }
}
