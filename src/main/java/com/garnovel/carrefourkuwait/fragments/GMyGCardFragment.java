/*
 * Shows the signed-in user's card as a CODE_128 barcode with their name, card number and today's
 * date, visible for two minutes behind a countdown. onCreateView wires the views and starts the
 * main timer, and onViewCreated builds the barcode bitmap or takes it from a memory cache keyed by
 * card number. Tapping the card or the barcode opens a full-screen dialog whose own timer starts
 * from the remaining time that the main timer's onTick keeps current. The fragment leaves by the
 * close button, the timer finishing or onPause; each path pops through the leaflet or home
 * activity and calls closeDialogOnBack, and popNeeded keeps onPause from popping a second time.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.garnovel.carrefourkuwait.activity.GLeafletActivity;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.cache.GLruCache;
import com.garnovel.carrefourkuwait.utils.GBarcodeUtils;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GMyGCardFragment extends GBaseFragment implements View.OnClickListener {


    private Bundle savedState = null;
    private ImageView barCodeImage;
    private Bitmap cardImageBitmap;
    private LinearLayout cardContainer;
    private Dialog zoomDialog;
    private CountDownTimer countDownTimer;
    private TextView countdownTextView;
    /**
     * Recomputed on every tick of the main timer; after onTick runs, only the seconds within the
     * current minute remain here.
     */
    private int secondRemaining;
    private int minuteRemaining;
    /**
     * Chooses the host activity on every exit path: true casts activityContext to
     * GLeafletActivity, false to GHomeActivity, so it has to match the real host or the cast
     * throws ClassCastException.
     */
    private boolean isFromLeaflets = false;
    private ImageView closeButton;
    /**
     * Last value reported by the main timer, 0 until its first tick, and used as the starting
     * point for the zoom dialog's timer.
     */
    private long milliSecondsRemaining;
    /**
     * Stays null until the zoom dialog is first opened, which is why closeDialogOnBack checks it
     * before cancelling.
     */
    public CountDownTimer countDownTimerDialog; 
    /**
     * Starts true so that leaving the screen by any route other than the close button or the timer
     * still pops the fragment.
     */
    private boolean popNeeded = true;

    public GMyGCardFragment() {
        // Required empty public constructor
    }

    /**
     * When false, onPause leaves the back stack alone because the fragment has already been popped
     * by the close button or the timer.
     */
    public void setPopNeeded(boolean popNeeded) {
        this.popNeeded = popNeeded;
    }
    /**
     * Read by all three exit paths, so it must be set before the fragment can close.
     */
    public void setFromLeaflets(boolean fromLeaflets) {
        isFromLeaflets = fromLeaflets;
    }

    @Override
    public boolean shouldShowCancelButton() {
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_gcard, container, false);
        // initViews reads fragmentView, so it has to run after the inflate; it also starts the
        // countdown, so the two minutes begin when the view is built.
        initViews();
        return fragmentView;
    }

    private void initViews() {
        // Clicks on the card, the barcode and the close button all go to onClick, which dispatches
        // on the view id.
        fragmentView.findViewById(R.id.card_container).setOnClickListener(this);
        barCodeImage = fragmentView.findViewById(R.id.barcode_voucher_image);
        cardContainer = fragmentView.findViewById(R.id.card_container);
        closeButton = fragmentView.findViewById(R.id.close_btn);
        fragmentView.findViewById(R.id.close_btn).setOnClickListener(this);
        fragmentView.findViewById(R.id.barcode_voucher_image).setOnClickListener(this);
        countdownTextView = fragmentView.findViewById(R.id.remaining_time);
        GUtils.setValueToView(fragmentView.findViewById(R.id.card_user_name), GUtils.getUserName(activityContext));
        // The card number shown here is also the cache key and the barcode content in
        // onViewCreated and the number shown in the zoom dialog.
        GUtils.setValueToView(fragmentView.findViewById(R.id.user_card_number), GUtils.getCardNumber(activityContext));
        Calendar calendar =   Calendar.getInstance();
        // Weekday and full month names follow the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM dd", Locale.getDefault());
        String date = simpleDateFormat.format(calendar.getTime());
        GUtils.setValueToView(fragmentView.findViewById(R.id.barcode_created_date),date);
        showCountDown();
    }

    private void showCountDown() {

        // The card stays visible for two minutes, then the fragment is closed
        countDownTimer = new CountDownTimer(120 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                GLog.logInfo(millisUntilFinished + "");
                milliSecondsRemaining = millisUntilFinished;
                // Example: 95000 ms left gives 95 s and minute 1, so seconds become 35 and the text
                // reads "01 : 35", or "35 : 01" in Arabic. The fixed "0" prefix relies on the
                // minute never exceeding 2 within the 120 s timer.
                secondRemaining = (int) (millisUntilFinished / (1000));
                minuteRemaining = (int) (millisUntilFinished / (60 * 1000));
                // Both branches leave the seconds within the minute; the padded text is parsed
                // back into an int, so the zero padding is applied again when the label is built.
                if (secondRemaining % 60 <= 10) {
                    secondRemaining = Integer.parseInt(String.format(Locale.getDefault(), "%02d",  (secondRemaining % 60)));
                } else {
                    secondRemaining = secondRemaining % 60;
                }

                // Arabic puts seconds before minutes, the reverse of the order used for other
                // languages.
                if(GUtils.getLanguageString(activityContext).equalsIgnoreCase("Arabic")){
                    countdownTextView.setText(String.format(Locale.getDefault(), "%02d", secondRemaining) + " : " + "0" +  minuteRemaining % 60);
                }else {
                    countdownTextView.setText("0"+minuteRemaining % 60 + " : " + String.format(Locale.getDefault(), "%02d", secondRemaining));
                }


            }

            @Override
            public void onFinish() {
                // The dialog is closed first, and popNeeded is cleared before popping, because the
                // pop pauses this fragment and onPause would otherwise pop the back stack again.
                closeDialogOnBack();
                setPopNeeded(false);
                if (isFromLeaflets) {
                    ((GLeafletActivity) activityContext).showCardButton();
                    FragmentManager fm = activityContext.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // popBackStackImmediate performs the pop at once; the transaction begun above
                    // has no operations added before its commit.
                    fm.popBackStackImmediate();
                    ft.commit();
                }else{

                    ((GHomeActivity) activityContext).popFragment();
                }
            }
        }.start();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view under the fixed name "card_screen" each time the fragment resumes.
        GApplication.getInstance().trackScreenView("card_screen");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception on this exit path, including a failed activity cast, is printed and
        // swallowed, so pausing never crashes here.
        try {
            if (countDownTimer != null) {
                // Cancelling stops onFinish from running after the screen has gone and popping a
                // second time.
                countDownTimer.cancel();

            }

            closeDialogOnBack();

            // Leaving the screen also removes the card fragment unless it was already closed by the user
            // or the timer
            if (popNeeded) {
                if (isFromLeaflets) {
                    ((GLeafletActivity) activityContext).showCardButton();
                    FragmentManager fm = activityContext.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStackImmediate();
                    ft.commit();
                } else {

                    ((GHomeActivity) activityContext).popFragment();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Example: if dpToPx returns 1080, the barcode is 756 wide (70%) and 604 high (80% of
            // 756 is 604.8, truncated).
            int displayDpWidth = GUtils.dpToPx((int) GUtils.getDeviceWidth(activityContext));

            int displayWidth = (int) ((double) displayDpWidth * 0.70);

            int displayHeight = (int) ((double) displayWidth * 0.80);


            // On a cache miss the barcode is encoded once and stored, so later visits with the
            // same card number reuse the bitmap.
            if (GLruCache.getBitmapFromMemCache(GUtils.getCardNumber(activityContext)) == null) {
                GUtils.log("", ">>>>Card image  null");
                cardImageBitmap = GBarcodeUtils.encode(GUtils.getCardNumber(activityContext), BarcodeFormat.CODE_128, displayWidth, displayHeight);
                GLruCache.addBitmapToMemoryCache(GUtils.getCardNumber(activityContext), cardImageBitmap);
            } else {
                cardImageBitmap = GLruCache.getBitmapFromMemCache(GUtils.getCardNumber(activityContext));
                GUtils.log("", ">>>>Card image  is  not null ");
            }


        } catch (WriterException e) {
            e.printStackTrace();
        }
        // If encoding threw WriterException, cardImageBitmap keeps its earlier value, which is
        // null on the first view.
        barCodeImage.setImageBitmap(cardImageBitmap);

        // Plays the zoom_in animation on the card container; the listener's callbacks are all
        // empty.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        cardContainer.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        // The card container and the barcode both open the same zoom dialog.
        int id = v.getId();
        switch (id) {
            case R.id.close_btn:
                removeGCardFragment();
                break;
            case R.id.card_container:
                showCardImageZoom();
                break;
            case R.id.barcode_voucher_image:
                showCardImageZoom();
                break;
        }
    }

    private void removeGCardFragment() {
        // popNeeded is cleared before popping because the pop pauses this fragment, and onPause
        // must not pop again.
        if (isFromLeaflets) {
            setPopNeeded(false);
            ((GLeafletActivity) activityContext).showCardButton();
            FragmentManager fm = activityContext.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            fm.popBackStackImmediate();
            ft.commit();
        }else {

            setPopNeeded(false);
            ((GHomeActivity) activityContext).popFragment();
        }
        // Runs after the pop, closing the zoom dialog and its timer if they exist.
        closeDialogOnBack();
    }

    private void showCardImageZoom() {
        // Passes the time the main timer last reported, so the dialog counts down in step with the
        // card screen.
        showZoomedImageDialog(cardImageBitmap, milliSecondsRemaining);
    }

    public void showZoomedImageDialog(Bitmap cardImageBitmap, long milliSecondsRemaining) {
            // Each call builds a new dialog and replaces the zoomDialog reference, so
            // closeDialogOnBack only reaches the latest one.
            zoomDialog =  new Dialog(activityContext, R.style.full_screen_dialog);
            zoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            zoomDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            zoomDialog.setContentView(R.layout.card_zoom_layout_land);

        // The match-parent size is applied after show, using the window's own attributes as the
        // base, so the dialog fills the screen.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(zoomDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        zoomDialog.show();

        zoomDialog.getWindow().setAttributes(layoutParams);


        final TextView countDownText = zoomDialog.findViewById(R.id.remaining_time);
        ImageView barCodeView = zoomDialog.findViewById(R.id.barcode_voucher_image);
        zoomDialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closing the dialog also stops its timer, which would otherwise call cancel on it
                // again when it finishes.
                zoomDialog.cancel();
                countDownTimerDialog.cancel();
            }
        });


        barCodeView.setImageBitmap(cardImageBitmap);


        GUtils.setValueToView(zoomDialog.findViewById(R.id.user_card_number), GUtils.getCardNumber(activityContext));


        // The zoomed dialog closes a few seconds before the card screen itself
        countDownTimerDialog = new CountDownTimer(milliSecondsRemaining - 5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                int secondRemaining = (int) (millisUntilFinished / (1000));
                int minuteRemaining = (int) (millisUntilFinished / (60 * 1000));
                if (secondRemaining % 60 <= 10) {
                    // Same seconds and minutes arithmetic as the main timer, but formatted with
                    // the default locale implicitly.
                    secondRemaining = Integer.parseInt(String.format("%02d", (secondRemaining % 60)));
                } else {
                    secondRemaining = secondRemaining % 60;
                }

                if(GUtils.getLanguageString(activityContext).equalsIgnoreCase("Arabic")){
                    countDownText.setText(String.format("%02d", secondRemaining) + " : " + "0" +  minuteRemaining % 60);
                }else {
                    countDownText.setText("0"+minuteRemaining % 60 + " : " + String.format("%02d", secondRemaining));
                }


            }

            @Override
            public void onFinish() {
                // Only the dialog closes here; the main timer keeps running and closes the card
                // screen a few seconds later.
                zoomDialog.cancel();
            }
        }.start();
    }

    /**
     * Called from every exit path and safe to repeat; each part is checked for null because the
     * dialog and its timer exist only after the first zoom.
     */
    public void closeDialogOnBack(){
        if(countDownTimerDialog != null)
        countDownTimerDialog.cancel();
        if(zoomDialog != null){
            zoomDialog.dismiss();
        }
    }
}
