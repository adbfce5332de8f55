/*
 * Shows a voucher or coupon barcode next to the user's card barcode for a two-minute window. The
 * host sets the title, type and voucher number before the view is created. initViews fills the
 * screen and starts the main countdown, and onViewCreated draws both Code 128 barcodes through a
 * shared bitmap cache. Tapping a barcode opens a full-screen zoom dialog whose own timer starts
 * from the main timer's latest remaining time. The main timer's end, the close button and onPause
 * each pop the fragment, and the close button and onPause also dismiss an open zoom dialog.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.cache.GLruCache;
import com.garnovel.carrefourkuwait.utils.GBarcodeUtils;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GVoucherCardFragment extends GBaseFragment implements View.OnClickListener {

    private Bundle savedState = null;
    private boolean isFromLeaflets = false;
    private boolean popNeeded = true;
    private Dialog zoomDialog;
    private CountDownTimer countDownTimer;
    private TextView countdownTextView;
    /**
     * Tick state of the main timer: milliSecondsRemaining holds the raw value from the latest tick
     * and later seeds the zoom dialog's timer, while the minute and second fields are its display
     * split.
     */
    private int secondRemaining;
    private int minuteRemaining;
    private long milliSecondsRemaining;
    /**
     * Timer of the most recently opened zoom dialog, replaced on each open and cancelled by that
     * dialog's close button or by closeDialogOnBack.
     */
    public CountDownTimer countDownTimerDialog;
    private String title;
    /**
     * Read by initViews and onViewCreated, so it must be set before the view is created; it is
     * also the cache key for the voucher barcode bitmap.
     */
    public String barcodeVoucherNumber = "";
    private Bitmap cardImageBitmap;
    private Bitmap voucherImageBitmap;
    private ImageView barCodeVoucherImage;
    private ImageView barcodeUserCardImage;
    private LinearLayout cardContainer;
    private ImageView closeButton;
    private TextView voucherCardNumberTextView;
    /**
     * Compared with GConstants.TYPE_COUPON to choose coupon wording; any other value, including
     * null, gets voucher wording because equals is called on the constant.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBarcodeVoucherNumber(String barcodeVoucherNumber) {
        this.barcodeVoucherNumber = barcodeVoucherNumber;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_vouchers_card, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        // title is only read here, so setTitle must be called before the view is inflated for it
        // to appear.
        GUtils.setValueToView(fragmentView.findViewById(R.id.title_my_gcard), title);
        fragmentView.findViewById(R.id.card_container).setOnClickListener(this);
        cardContainer = fragmentView.findViewById(R.id.card_container);
        closeButton = fragmentView.findViewById(R.id.close_btn);
        fragmentView.findViewById(R.id.close_btn).setOnClickListener(this);
        fragmentView.findViewById(R.id.barcode_voucher_image).setOnClickListener(this);
        countdownTextView = fragmentView.findViewById(R.id.remaining_time);
        barCodeVoucherImage = fragmentView.findViewById(R.id.barcode_voucher_image);
        barcodeUserCardImage = fragmentView.findViewById(R.id.barcode_image_user_card);
        GUtils.setValueToView(fragmentView.findViewById(R.id.user_card_number), GUtils.getCardNumber(activityContext));
        GUtils.setValueToView(fragmentView.findViewById(R.id.voucher_card_number), barcodeVoucherNumber);
        Calendar calendar = Calendar.getInstance();
        // Full weekday, full month name and two-digit day in the device locale, marking the day
        // the barcode screen was opened.
        String date = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault()).format(calendar.getTime());
        GUtils.setValueToView(fragmentView.findViewById(R.id.barcode_created_date), date);
        // The countdown starts as soon as the views exist, before onViewCreated draws the
        // barcodes.
        showCountDown();
        fragmentView.findViewById(R.id.barcode_image_user_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.barcode_voucher_image).setOnClickListener(this);
        if (GConstants.TYPE_COUPON.equals(getType())) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.type_header), getString(R.string.my_coupon));
        } else {
            GUtils.setValueToView(fragmentView.findViewById(R.id.type_header), getString(R.string.my_voucher));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void showCountDown() {
        // Runs for 120000 ms with one tick per 1000 ms, so the screen stays up for at most two
        // minutes.
        countDownTimer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                GLog.logInfo("" + millisUntilFinished);
                milliSecondsRemaining = millisUntilFinished;
                // Example: at 95000 ms left, secondRemaining is 95 and minuteRemaining is 1; 95 %
                // 60 is 35, so the English text reads "01 : 35".
                secondRemaining = (int) (millisUntilFinished / 1000);
                minuteRemaining = (int) (millisUntilFinished / (60000));
                if (secondRemaining % 60 > 10) {
                    secondRemaining = secondRemaining % 60;
                } else {
                    secondRemaining = Integer.parseInt(String.format(Locale.getDefault(), "%02d", (secondRemaining % 60)));
                }
                // Arabic shows seconds before minutes, e.g. "35 : 01"; the literal "0" prefix
                // gives two minute digits because the two-minute timer never exceeds 2 minutes.
                if (GUtils.getLanguageString(activityContext).equalsIgnoreCase("Arabic")) {
                    countdownTextView.setText(String.format(Locale.getDefault(), "%02d", secondRemaining) + " : " + "0" + minuteRemaining % 60);
                } else {
                    countdownTextView.setText("0" + (minuteRemaining % 60) + " : " + String.format(Locale.getDefault(), "%02d", secondRemaining));
                }
            }

            // When the time runs out the fragment pops itself; activityContext is cast to
            // GHomeActivity here and in every other pop.
            @Override
            public void onFinish() {
                ((GHomeActivity) activityContext).popFragment();
            }
        }.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
            try {
                // Cache lookup keyed by the voucher number; on a miss the barcode is encoded at
                // 500 by 300 and stored so reopening the same voucher reuses the bitmap.
                if (GLruCache.getBitmapFromMemCache(barcodeVoucherNumber) == null) {
                    voucherImageBitmap = GBarcodeUtils.encode(barcodeVoucherNumber, BarcodeFormat.CODE_128, 500, 300);
                    GLruCache.addBitmapToMemoryCache(barcodeVoucherNumber, voucherImageBitmap);
                } else {
                    voucherImageBitmap = GLruCache.getBitmapFromMemCache(barcodeVoucherNumber);
                }
                barCodeVoucherImage.setImageBitmap(voucherImageBitmap);

                // The card barcode is cached in the same store under the card number, encoded at
                // 300 by 300.
                if (GLruCache.getBitmapFromMemCache(GUtils.getCardNumber(activityContext)) == null) {
                    cardImageBitmap = GBarcodeUtils.encode(GUtils.getCardNumber(activityContext), BarcodeFormat.CODE_128, 300, 300);
                    GLruCache.addBitmapToMemoryCache(GUtils.getCardNumber(activityContext), cardImageBitmap);
                } else {
                    cardImageBitmap = GLruCache.getBitmapFromMemCache(GUtils.getCardNumber(activityContext));
                }
                barcodeUserCardImage.setImageBitmap(cardImageBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        Animation animation = AnimationUtils.loadAnimation(activityContext, R.anim.rotate_anim);
        cardContainer.startAnimation(animation);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.barcode_image_user_card:
                // Passes the main timer's latest remaining time so the dialog counts down from the
                // same point.
                showZoomedImageDialog(cardImageBitmap, milliSecondsRemaining, GUtils.getCardNumber(activityContext), getString(R.string.my_card));
                break;
            case R.id.barcode_voucher_image:
                if (GConstants.TYPE_COUPON.equals(getType())) {
                    showZoomedImageDialog(voucherImageBitmap, milliSecondsRemaining, barcodeVoucherNumber,getString(R.string.my_coupon));
                } else {
                    showZoomedImageDialog(voucherImageBitmap, milliSecondsRemaining, barcodeVoucherNumber, getString(R.string.my_voucher));
                }
                break;
            case R.id.close_btn:
                removeGCardFragment();
                break;
        }
    }

    /**
     * Builds a full-screen, title-less dialog showing the given bitmap, barcode text and heading,
     * with its own countdown that cancels the dialog when it ends; the dialog and its timer are
     * kept in fields so closeDialogOnBack can stop them.
     */
    public void showZoomedImageDialog(Bitmap bitmapImage, long milliSecondsRemaining, String barcode, String title) {
        zoomDialog = new Dialog(activityContext, R.style.full_screen_dialog);
        zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zoomDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        zoomDialog.setContentView(R.layout.card_zoom_layout_land);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // lp starts as a copy of the dialog window's attributes, so only the width and height
        // change to MATCH_PARENT.
        lp.copyFrom(zoomDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        zoomDialog.show();
        zoomDialog.getWindow().setAttributes(lp);
        final TextView zoomDialogCountDownTextView = zoomDialog.findViewById(R.id.remaining_time);
        ImageView zoomBarcodeImage = zoomDialog.findViewById(R.id.barcode_voucher_image);
        zoomDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing cancels both the dialog and its timer, so no later tick writes to the
                // dismissed dialog's text view.
                zoomDialog.cancel();
                countDownTimerDialog.cancel();
            }
        });
        zoomBarcodeImage.setImageBitmap(bitmapImage);
        GUtils.setValueToView(zoomDialog.findViewById(R.id.user_card_number), barcode);
        GUtils.setValueToView(zoomDialog.findViewById(R.id.happy_card_title), title);
        // Starts 5000 ms short of the main timer, e.g. 95000 becomes 90000, so the dialog closes
        // about five seconds before the main timer pops the fragment.
        countDownTimerDialog = new CountDownTimer(milliSecondsRemaining - 5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Locals shadow the fields so the dialog's ticks leave the main timer's display
                // state untouched; the split and layout follow the main timer's tick.
                int secondRemaining = (int) (millisUntilFinished / 1000);
                int minuteRemaining = (int) (millisUntilFinished / (60000));
                if (secondRemaining % 60 > 10) {
                    secondRemaining = secondRemaining % 60;
                } else {
                    secondRemaining = Integer.parseInt(String.format("%02d", (secondRemaining % 60)));
                }
                if (GUtils.getLanguageString(activityContext).equalsIgnoreCase("Arabic")) {
                    zoomDialogCountDownTextView.setText(String.format("%02d", secondRemaining) + " : " + "0" + minuteRemaining % 60);
                } else {
                    zoomDialogCountDownTextView.setText("0" + (minuteRemaining % 60) + " : " + String.format("%02d", secondRemaining));
                }
            }

            @Override
            public void onFinish() {
                // Only the dialog is closed here; the fragment stays until the main timer
                // finishes.
                zoomDialog.cancel();
            }
        }.start();
    }

    /**
     * Null checks let this run when no dialog was ever opened; only the most recent dialog and
     * timer are tracked.
     */
    public void closeDialogOnBack() {
        if (countDownTimerDialog != null) {
            countDownTimerDialog.cancel();
        }
        if (zoomDialog != null) {
            zoomDialog.dismiss();
        }
    }

    /**
     * Pops the fragment first and then closes any open zoom dialog.
     */
    private void removeGCardFragment() {
        ((GHomeActivity) activityContext).popFragment();
        closeDialogOnBack();
    }

    /**
     * Pausing ends the screen: the main timer is cancelled, any dialog is closed, and if this
     * fragment is still the active one it is popped, so the barcodes do not stay up past a pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        closeDialogOnBack();
        if(((GHomeActivity) activityContext).getActiveFragment() instanceof GVoucherCardFragment){
            ((GHomeActivity) activityContext).popFragment();
        }
    }
}
