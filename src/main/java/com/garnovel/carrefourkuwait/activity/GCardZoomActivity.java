/*
 * Shows a card image passed in the intent, with the user's card number and a countdown, and closes
 * itself when the time runs out or the close button is tapped. getData reads the extras before the
 * layout is set so initViews can show the bitmap and start the timer, and onDestroy cancels the
 * timer so it stops calling into a finished screen.
 */
package com.garnovel.carrefourkuwait.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.util.Locale;

public class GCardZoomActivity extends GBaseActivity implements View.OnClickListener {
    private ImageView barcodeImageView;
    private Bitmap cardImageBitmap;
    private TextView countDownText;
    private CountDownTimer countDownTimer;
    private long milliSecondsRemain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        setContentView(R.layout.card_zoom_layout);
        initViews();
        setOnClickListener();
    }

    private void initViews() {
        countDownText = findViewById(R.id.remaining_time);
        barcodeImageView = findViewById(R.id.barcode_voucher_image);
        barcodeImageView.setImageBitmap(cardImageBitmap);
        GUtils.setValueToView(findViewById(R.id.user_card_number), GUtils.getCardNumber(this));
        setTime();
    }

    private void setOnClickListener() {
        findViewById(R.id.close_btn).setOnClickListener(this);
    }

    private void getData() {
        // Bitmap extra under CARD_IMAGE; TIME_EXTRA is the remaining time in milliseconds and
        // defaults to 0 when absent.
        cardImageBitmap = getIntent().getParcelableExtra("CARD_IMAGE");
        milliSecondsRemain = getIntent().getLongExtra("TIME_EXTRA", 0);
    }

    private void setTime() {
        // Ticks once a second; for a duration of 0 or less, CountDownTimer calls onFinish at once,
        // so the screen closes as soon as it opens.
        countDownTimer = new CountDownTimer(milliSecondsRemain, 1000) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                // For example, 125000 ms gives minutes 2 and seconds 5, shown as "02 : 05". Minutes
                // wrap at 60 and always get one literal "0" prefix. The Arabic layout puts seconds
                // first.
                int minutes = (int) (millisUntilFinished / (1000 * 60));
                seconds = seconds % 60;
                if (seconds <= 10) {
                    seconds = Integer.parseInt(String.format("%02d", seconds));
                }
                if (GUtils.getLanguageString(GCardZoomActivity.this).equalsIgnoreCase("Arabic")) {
                    countDownText.setText(String.format(Locale.ENGLISH, "%02d", seconds) + " : 0" + minutes % 60);
                } else {
                    countDownText.setText("0" + minutes % 60 + " : " + String.format(Locale.ENGLISH, "%02d", seconds));
                }
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without cancel the timer would keep ticking and call finish on an already destroyed
        // activity.
        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                finish();
                break;
        }
    }
}
