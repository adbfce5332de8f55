/*
 * Offers English or Arabic. The choice is stored as "english" or "arabic" in preferences and
 * applied through GUtils.setLanguageLocate. This screen is then replaced by GWelcomeActivity with
 * no transition animation.
 */
package com.garnovel.carrefourkuwait.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

public class GLanguageSelectionActivity extends AppCompatActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        // The white background is set in code regardless of theme.
        findViewById(R.id.language_container).setBackgroundColor(Color.parseColor("#ffffff"));
        setOnClickListener();
        setToolbarTitleFullLogo();
    }
    /**
     * The null check covers a layout without a home_title view.
     */
    protected void setToolbarTitleFullLogo() {
        ImageView imageView = findViewById(R.id.home_title);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.top_bar_title);
        }
    }

    private void setOnClickListener() {
        findViewById(R.id.language_english).setOnClickListener(this);
        findViewById(R.id.language_arabic).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.language_english:
                setLanguageAndChangeMenu(true);
                break;
            case R.id.language_arabic:
                setLanguageAndChangeMenu(false);
                break;
        }
    }

    private void setLanguageAndChangeMenu(boolean isEnglish) {
        if (isEnglish) {
            PreferenceUtils.setLanguage(this, "english");
        } else {
            PreferenceUtils.setLanguage(this, "arabic");
        }
        // The locale is applied before the next activity starts, so that screen is built in the
        // chosen language.
        GUtils.setLanguageLocate(this);
        // Finishing first takes this screen off the back stack, so Back from the welcome screen
        // does not return here.
        finish();
        startActivity(new Intent(this, GWelcomeActivity.class));
        // Zero for both animations makes the switch appear instantly.
        overridePendingTransition(0, 0);
    }
}
