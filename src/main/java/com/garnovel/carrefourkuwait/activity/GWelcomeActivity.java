/*
 * Welcome screen with a fixed white background that shows the download-app dialog from DialogUtil
 * as soon as it is created. A tap on the next button, the swipe area or anywhere on the container
 * opens onboarding.
 */
package com.garnovel.carrefourkuwait.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.dialog.DialogUtil;

public class GWelcomeActivity extends AppCompatActivity implements  View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Sets a fixed white background instead of the theme color that other screens apply
        // through GUtils.setThemeColor.
        findViewById(R.id.welcome_container).setBackgroundColor(Color.parseColor("#ffffff"));
        setOnClickListener();
        // Called from onCreate, so the dialog appears again whenever the activity is recreated,
        // for example after rotation.
        DialogUtil.showCarrefourDownloadAppDialog(this,true,null);
    }

    private void setOnClickListener() {

        findViewById(R.id.swipe_next).setOnClickListener(this);
        findViewById(R.id.swipe_layout).setOnClickListener(this);
        findViewById(R.id.welcome_container).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // All three ids open the same onboarding screen; the welcome activity is not finished, so
        // back from onboarding returns here.
        switch (view.getId()){
            case R.id.swipe_next:
                startActivity(new Intent(GWelcomeActivity.this, GOnBoardingActivity.class));
                break;
            case R.id.welcome_container:
            case R.id.swipe_layout:
                startActivity(new Intent(GWelcomeActivity.this, GOnBoardingActivity.class));
                break;
        }
    }
}
