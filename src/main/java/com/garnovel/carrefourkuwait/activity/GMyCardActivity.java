/*
 * Displays the user's card: the name, the card number, today's date and a CODE_128 barcode of the
 * card number, all shown for a two-minute countdown that then closes the screen. Tapping the
 * barcode or the card opens GCardZoomActivity with the bitmap and the milliseconds left, and the
 * close button finishes. The barcode bitmap is kept in an LruCache sized in kilobytes. The static
 * GConstants.IS_ZOOMED flag is set on zoom and on pause and cleared on resume.
 */
package com.garnovel.carrefourkuwait.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.utils.GBarcodeUtils;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GMyCardActivity extends GBaseActivity implements View.OnClickListener {
    private LinearLayout cardContainer;
    private ImageView closeButton, barCodeImage;
    private Bundle savedState = null;
    private TextView countdownTextView;
    private int secondRemaining, minuteRemaining;
    private CountDownTimer countDownTimer;
    private boolean isFromLeaflets = false;
    /**
     * Updated on every tick and handed to the zoom screen as TIME_EXTRA.
     */
    private long milliSecondsRemaining;
    private Bitmap cardImageBitmap;
    private LruCache<String, Bitmap> mMemoryCache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gcard);
        initViews();
    }


    private void initViews() {

        findViewById(R.id.card_container).setOnClickListener(this);
        barCodeImage = findViewById(R.id.barcode_voucher_image);
        cardContainer = findViewById(R.id.card_container);
        closeButton = findViewById(R.id.close_btn);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.barcode_voucher_image).setOnClickListener(this);
        countdownTextView = findViewById(R.id.remaining_time);
        GUtils.setValueToView(findViewById(R.id.card_user_name), GUtils.getUserName(this));
        GUtils.setValueToView(findViewById(R.id.user_card_number), GUtils.getCardNumber(this));
        Calendar calendar = Calendar.getInstance();
        // Weekday, full month name and two-digit day, in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        String currentDate = simpleDateFormat.format(calendar.getTime());
        GUtils.setValueToView(findViewById(R.id.barcode_created_date), currentDate);
        Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        cardContainer.setAnimation(zoomIn);
        showCountDown();

        // Cache uses an eighth of the available memory, sized in kilobytes
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 256 MB heap gives 262144 KB, so the cache holds up to 32768 KB.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measured in KB to match cacheSize. At 4 bytes per pixel, a 500×300 bitmap is
                // 600000 bytes, or 585 KB.
                return bitmap.getByteCount() / 1024;
            }
        };
        try {
            // Encodes the card number at 500×300 only when no bitmap is cached under "BarCode".
            // Otherwise it reuses the cached one.
            if(getBitmapFromMemCache("BarCode")==null) {
                cardImageBitmap = GBarcodeUtils.encode(GUtils.getCardNumber(this), BarcodeFormat.CODE_128, 500, 300);
                addBitmapToMemoryCache("BarCode", cardImageBitmap);
            }else
                cardImageBitmap=getBitmapFromMemCache("BarCode");
                // Runs after either branch, so the view gets the bitmap whether it was encoded or
                // taken from the cache.
                barCodeImage.setImageBitmap(cardImageBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Stores a bitmap only if the key is absent, so the first bitmap for a key is kept.
        if (getBitmapFromMemCache(key)== null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so neither onTick nor onFinish touches this activity after it is
        // destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    private void showCountDown() {
        // Counts down 120000 ms and ticks once a second, so the minute part is only ever 0 or 1.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                GLog.logInfo(millisUntilFinished + "");
                milliSecondsRemaining = millisUntilFinished;
                // For 95000 ms this gives 95 seconds and 1 minute, and 95 % 60 = 35 is above 10.
                // For 65000 ms, 65 % 60 = 5 goes through the else branch: "05" is parsed back to
                // 5, so the value is the same and the padding happens when it is displayed.
                secondRemaining = (int) (millisUntilFinished / 1000);
                minuteRemaining = (int) (millisUntilFinished / 60000);
                if (secondRemaining % 60 > 10)
                    secondRemaining = secondRemaining % 60;
                else
                    secondRemaining = Integer.parseInt(String.format(Locale.getDefault(), "%02d", secondRemaining % 60));

                // Arabic puts seconds before minutes. 65000 ms shows "05 : 01" in Arabic and "01 :
                // 05" otherwise, with the literal "0" padding the single-digit minute.
                if (GUtils.getLanguageString(GMyCardActivity.this).equalsIgnoreCase("Arabic"))
                    countdownTextView.setText(String.format(Locale.ENGLISH, "%02d", secondRemaining) + " : 0" + minuteRemaining % 60);
                else
                    countdownTextView.setText("0" +minuteRemaining % 60+" : "+String.format(Locale.ENGLISH, "%02d", secondRemaining));
            }

            @Override
            public void onFinish() {
                // The card screen closes by itself when the two minutes run out.
                finish();
            }
        }.start();
    }

    @Override
    public boolean shouldShowCancelButton() {
        // Returns false to the base activity's query, so no cancel button is shown for this
        // screen.
        return false;
    }

    public void clearVideoCache() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared flag on return, since both onPause and showCardImageZoom set it.
        if (GConstants.IS_ZOOMED)
            GConstants.IS_ZOOMED = false;
        GApplication.getInstance().trackScreenView("card_screen");
    }

    @Override
    public void onPause() {
        super.onPause();
        GConstants.IS_ZOOMED = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.barcode_voucher_image:
                showCardImageZoom();
                break;
            case R.id.card_container:
                showCardImageZoom();
                break;
            case R.id.close_btn:
                finish();
                break;
        }
    }

    /**
     * Sends the bitmap and the remaining milliseconds, and starts the zoom screen for a result
     * with request code 5000.
     */
    private void showCardImageZoom() {
        GConstants.IS_ZOOMED = true;
        Intent intent = new Intent(GMyCardActivity.this, GCardZoomActivity.class);
        intent.putExtra("CARD_IMAGE", cardImageBitmap);
        intent.putExtra("TIME_EXTRA", milliSecondsRemaining);
        startActivityForResult(intent, 5000);
    }

}
