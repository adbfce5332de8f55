/*
 * Hosts the app's screens as fragments stacked in one container, with a sliding side menu whose
 * items swap those fragments. onCreate builds the menu, fills it for a registered user or a guest,
 * adds the home fragment as the bottom back-stack entry and then acts on push-notification extras;
 * intents that arrive later go through onNewIntent to the same handler. Most navigation methods
 * close the menu, pop the current top page with popFragment and add a new tagged fragment, after
 * which the back-stack listener and popFragment update the header, the menu swipe mode and the
 * exposed fragment, using static flags in GConstants to decide what to reload. Network calls share
 * one progressDialog through requestDidStart and requestDidFinish, and onPause schedules finish
 * after INTERVAL unless onResume cancels it first.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.GAnimationListAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.beacon.BackgroundScanService;
import com.garnovel.carrefourkuwait.cache.GLruCache;
import com.garnovel.carrefourkuwait.fragments.GAddMemberFragment;
import com.garnovel.carrefourkuwait.fragments.GBaseFragment;
import com.garnovel.carrefourkuwait.fragments.GDealsForYouFragment;
import com.garnovel.carrefourkuwait.fragments.GEditProfileFragment;
import com.garnovel.carrefourkuwait.fragments.GFaqFragment;
import com.garnovel.carrefourkuwait.fragments.GFavoritesFragment;
import com.garnovel.carrefourkuwait.fragments.GFindStoreFragment;
import com.garnovel.carrefourkuwait.fragments.GHappyColorFragment;
import com.garnovel.carrefourkuwait.fragments.GHomeFragment;
import com.garnovel.carrefourkuwait.fragments.GJoinUsFragment;
import com.garnovel.carrefourkuwait.fragments.GLeafletsGridFragment;
import com.garnovel.carrefourkuwait.fragments.GMyCouponFragment;
import com.garnovel.carrefourkuwait.fragments.GMyGCardFragment;
import com.garnovel.carrefourkuwait.fragments.GMyProfileFragment;
import com.garnovel.carrefourkuwait.fragments.GMyReviewsFragment;
import com.garnovel.carrefourkuwait.fragments.GMyTransactionFragment;
import com.garnovel.carrefourkuwait.fragments.GMyVouchersFragment;
import com.garnovel.carrefourkuwait.fragments.GNotificationsFragment;
import com.garnovel.carrefourkuwait.fragments.GOnBoardingFragment;
import com.garnovel.carrefourkuwait.fragments.GShareTheJoyFragment;
import com.garnovel.carrefourkuwait.fragments.GShoppingLisDetailFragment;
import com.garnovel.carrefourkuwait.fragments.GShoppingListFragment;
import com.garnovel.carrefourkuwait.fragments.GTellMeMoreFragment;
import com.garnovel.carrefourkuwait.fragments.GTermsAndConditionFragment;
import com.garnovel.carrefourkuwait.fragments.GVoucherCardFragment;
import com.garnovel.carrefourkuwait.fragments.GVoucherTermsAndConditionFragment;
import com.garnovel.carrefourkuwait.fragments.ShopOnlineFragment;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.request.GUpdateMemberStatusRequest;
import com.garnovel.carrefourkuwait.request.GVoucherRequestBean;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.response.GFetchStoreResponse;
import com.garnovel.carrefourkuwait.response.GVoucherResponseBean;
import com.garnovel.carrefourkuwait.utils.GBarcodeUtils;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Father Container for all fragments.
 * Initialize the all objects that needed in the app.
 * Manage the fragments and UI change
 */
public class GHomeActivity extends SlidingFragmentActivity implements View.OnClickListener {
    /**
     * Loaded in initViews. While their listeners are attached, the end of each animation starts
     * the other one on dealImageView, so the deals image keeps zooming in and out for as long as
     * the menu is open.
     */
    Animation animZoomIn, animZoomOut;
    /**
     * Deals image in the side menu that the zoom animations run on; startAnimation and
     * clearAnimation start and stop it as the menu opens and closes.
     */
    View dealImageView;
    /**
     * Sliding menu of the base activity, assigned in initSlidingMenu; the back-stack listener
     * changes its swipe mode depending on which page is on top.
     */
    private SlidingMenu sm;
    private BaseAdapter baseAdapter;
    private ImageView userImage;
    /**
     * Scroll container of the registered-user menu; toogleMenu scrolls it back to the top before
     * each open or close.
     */
    private ScrollView sliderLogin;
    /**
     * Shared by requestDidStart and requestDidFinish. A non-null value means a dialog was created
     * and has not yet been dismissed by requestDidFinish, so a second request started meanwhile
     * reuses it instead of opening another.
     */
    public Dialog progressDialog;
    /**
     * Set to true by clearAnimation and to false by startAnimation, so it records which of the two
     * ran last.
     */
    private boolean isAnimClear = false;
    /**
     * Set to true as the last step of onCreate; onResume sends the user to the splash screen and
     * finishes this activity when it is still false.
     */
    private boolean isAlive = false;
    /**
     * Built lazily on the first offer notification and reused by every later one.
     */
    private Dialog dealsDialog;
    /**
     * 60,000 ms. onPause waits this long before finishing the activity, unless onResume cancels
     * the pending finish first.
     */
    public static final int INTERVAL = 1000 * 60; //1 minute

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view has to be set before the theme colours are applied and before any
        // findViewById call below, since those look up views in activity_home.
        super.onCreate(savedInstanceState);
        GUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_home);
        GUtils.setThemeColor(this, findViewById(R.id.home_container));
        GUtils.setHeaderThemeColor(this, findViewById(R.id.header_layout_container));
        // Assigns sm, which the back-stack listener registered two lines below reads, and sets
        // which side the menu slides in from based on the current language.
        initSlidingMenu();
        initViews();
        fragmentBackStackListener();
        // false means a plain add with no menu toggle: the home fragment becomes the first
        // back-stack entry, and onBackPressed treats a count of 1 as only this entry being left.
        showHomeFragment(false);
        setOnClickListener();
        // Runs after the home fragment has been queued, so a deals page opened from an offer
        // notification is stacked above home.
        setUpPushAction(getIntent());
        // Must come after initViews, which loads animZoomIn and animZoomOut; the listeners are
        // attached to those objects.
        setAnimationListener();
        isAlive = true;
    }

    /**
     * Chains the two zoom animations into a loop. startAnimation calls this again because
     * clearAnimation detaches both listeners when the menu closes.
     */
    private void setAnimationListener() {
        animZoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // Zoom-in finished, so zoom-out starts; together with the listener below this
                // keeps the pulse going.
                dealImageView.startAnimation(animZoomOut);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }
        });

        animZoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {

            }

            @Override
            public void onAnimationEnd(Animation anim) {
                // Zoom-out finished, so zoom-in starts again, closing the loop.
                dealImageView.startAnimation(animZoomIn);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent delivered to the running activity, such as a tapped notification, is handled
        // the same way as the extras of the launching intent in onCreate.
        setUpPushAction(intent);
        super.onNewIntent(intent);
    }

    /**
     * Reads notification extras and branches on the message type. A group-member request shows the
     * accept dialog only when an admin card number is present and the member card equals the
     * stored card of the signed-in user. An offer opens the deals dialog for the given store. Any
     * other type, or no type at all, does nothing.
     */
    private void setUpPushAction(Intent intent) {
        if (null != intent) {
            String memberCardNumber = intent.getStringExtra(GConstants.MEMBER_CARD_NUMBER);
            String notificationType = intent.getStringExtra(GConstants.MESSAGE_TYPE);
            String id = intent.getStringExtra(GConstants.MESSAGE_ID);
            String admin = intent.getStringExtra(GConstants.ADMIN_CARD_NUMBER);
            String message = intent.getStringExtra(GConstants.MESSAGE);
            // The null check on notificationType comes first so that equals is never called on a
            // missing extra.
            if (notificationType != null && notificationType.equals(GConstants.TYPE_NOTIFICATION_MEMBER) && admin != null) {
                // A member request addressed to another card, or arriving for a guest whose stored
                // card number is null, is ignored because equals returns false.
                if (memberCardNumber != null && memberCardNumber.equals(GUtils.getCardNumber(this))) {
                    showMemberAcceptDialog(memberCardNumber, admin, id, message);
                }
            } else if (GConstants.TYPE_OFFERS.equals(notificationType)) {
                String storeId = intent.getStringExtra(GConstants.STORE_ID);
                String storeName = intent.getStringExtra(GConstants.STORE_NAME);
                showDealsDialog(storeId, storeName, message);
            }
        }
    }

    /**
     * The dialog is built once and kept in dealsDialog. It is shown, and its texts and button
     * listeners are bound again, on every call, so "view" opens the store from the latest notification.
     */
    private void showDealsDialog(final String storeId, final String storeName, String dialogTitle) {

        if (dealsDialog == null) {
            dealsDialog = new Dialog(this);
            dealsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dealsDialog.setContentView(R.layout.common_dialog);
            dealsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Leaves a margin around the dialog: 20 px narrower and 80 px shorter than the screen,
            // so a 1080 x 1920 px display gives a 1060 x 1840 px dialog.
            int width = (size.x - 20);
            int height = (size.y - 80);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // copyFrom keeps the window's other attributes and only width and height are replaced
            // before they are set back on the window.
            lp.copyFrom(dealsDialog.getWindow().getAttributes());
            lp.width = width;
            lp.height = height;

            dealsDialog.getWindow().setAttributes(lp);
        }
        // The texts are filled in after show. The content view was set when the dialog was built,
        // so findViewById already finds the buttons and the title.
        dealsDialog.show();
        GUtils.setValueToView(dealsDialog.findViewById(R.id.sign_out_dialog_yes), getResources().getString(R.string.offer_view));
        GUtils.setValueToView(dealsDialog.findViewById(R.id.sign_out_dialog_no), getResources().getString(R.string.cancel));
        GUtils.setValueToView(dealsDialog.findViewById(R.id.dialog_title), dialogTitle);

        // Listeners are bound again on every call so that they capture this call's storeId and
        // storeName, not those of the first notification.
        dealsDialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealsDialog.dismiss();
                // A non-empty store id or name makes showMyDeals skip the menu toggle and the pop,
                // so the deals page opens above whatever page is currently showing.
                showMyDeals(storeId, storeName, true);
            }
        });
        dealsDialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dealsDialog.dismiss();
            }
        });
    }

    /**
     * Loads the animations and views, then fills the side menu as registered user or guest; a
     * stored card number is the test for being registered.
     */
    private void initViews() {
        animZoomIn = AnimationUtils.loadAnimation(this, R.anim.deals_zoom_in);
        animZoomOut = AnimationUtils.loadAnimation(this, R.anim.deals_zoom_out);
        dealImageView = findViewById(R.id.happy_deals_image);
        sliderLogin = findViewById(R.id.slider_login);
        userImage = findViewById(R.id.user_image);
        // Called after userImage has been assigned, because the Glide request below loads into
        // that view.
        setProfilePic();

        baseAdapter = new GAnimationListAdapter(this);

        // Registered user: shows the login menu, name and card number, hides the register button,
        // reports the registered screen name for tracking and prepares the card barcode.
        if (GUtils.getCardNumber(this) != null) {
            findViewById(R.id.slider_login).setVisibility(View.VISIBLE);
            findViewById(R.id.slider_guest).setVisibility(View.GONE);
            findViewById(R.id.btn_register).setVisibility(View.GONE);
            findViewById(R.id.slider_btn_card).setVisibility(View.VISIBLE);
            GUtils.setValueToView(findViewById(R.id.slider_name), GUtils.getUserName(this));
            GUtils.setValueToView(findViewById(R.id.slider_card_number), GUtils.getCardNumber(this));
            GUtils.setValueToView(findViewById(R.id.slider_logout), getResources().getString(R.string.slider_logout));
            GApplication.getInstance().trackScreenView("registered_user_home_screen");
            // Builds the barcode only for a registered user, since it encodes the stored card
            // number.
            setUpCard();

        } else {
            // Guest: shows the guest menu with greeting and guest texts, and the logout entry is
            // labelled as login, which onClick routes to loginUs.
            GApplication.getInstance().trackScreenView("guest_home_screen");
            findViewById(R.id.slider_login).setVisibility(View.GONE);
            findViewById(R.id.slider_guest).setVisibility(View.VISIBLE);
            findViewById(R.id.slider_btn_card).setVisibility(View.GONE);
            GUtils.setValueToView(findViewById(R.id.slider_name), getResources().getString(R.string.slider_guest_hello));
            GUtils.setValueToView(findViewById(R.id.slider_card_number), getResources().getString(R.string.slider_guest));
            GUtils.setValueToView(findViewById(R.id.slider_logout), getResources().getString(R.string.login));
        }
        if (GConstants.ID_UAE.equalsIgnoreCase(PreferenceUtils.getCountryCode(this))) {
            findViewById(R.id.shop_online_login).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.shop_online_login).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Encodes the stored card number as a CODE_128 barcode bitmap and puts it in the memory LRU
     * cache under the card number, where later lookups with that number find it; nothing in this
     * method shows the bitmap.
     */
    private void setUpCard() {
        // Width is 70% of dpToPx(device width) and height 80% of that width, both truncated by the
        // int casts. If dpToPx returns 1000 the bitmap is 700 x 560.
        int drawableWidth = (int) (GUtils.dpToPx((int) GUtils.getDeviceWidth(this)) * 0.70);
        int drawableHeight = (int) (drawableWidth * 0.80);
        Bitmap cardBitmap = GLruCache.getBitmapFromMemCache(GUtils.getCardNumber(this));
        // The barcode is only encoded on a cache miss, so once it is cached a repeat call does no
        // work.
        if (cardBitmap == null) {
            GUtils.log("", ">>>>Card image  null");
            try {
                cardBitmap = GBarcodeUtils.encode(GUtils
                                .getCardNumber(this),
                        BarcodeFormat.CODE_128, drawableWidth,
                        drawableHeight);
                GLruCache.addBitmapToMemoryCache(GUtils.getCardNumber(this), cardBitmap);

            } catch (WriterException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Set Profile pic in slider menu
     */
    public void setProfilePic() {
        // Loads the stored profile picture into the menu's user image. When there is none, the
        // layout's own image stays.
        if (GUtils.getProfilePic(this) != null) {
            Glide.with(this)
                    .load(GUtils.getProfilePic(this))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // On a failed load the default menu user image is set as background;
                            // returning false leaves Glide's normal failure handling in place.
                            userImage.setBackgroundResource(R.drawable.menu_user_image);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false lets Glide put the loaded image into userImage as
                            // usual.
                            return false;

                        }
                    })
                    .into(userImage);
        }
    }

    /**
     * Refreshes the menu name from storage; a null name leaves the current text untouched.
     */
    public void setName() {
        if (GUtils.getUserName(this) != null) {
            GUtils.setValueToView(findViewById(R.id.slider_name), GUtils.getUserName(this));
        }
    }

    /**
     * Runs after every back-stack change. It first picks menu button or back button from the entry
     * count, then, for a registered user, header visibility and swipe mode from the top fragment,
     * and finally tells certain top fragments to reload data.
     */
    private void fragmentBackStackListener() {

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // More than two entries means at least two pages above home: swiping is turned off
                // and a back button replaces the menu button. With home plus profile (2) the menu
                // button shows; with home, profile and edit profile (3) the back button shows.
                if (getActiveFragmentCount() > 2) {
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    findViewById(R.id.slider_menu_btn).setVisibility(View.GONE);
                    findViewById(R.id.slider_back_btn).setVisibility(View.VISIBLE);
                } else {
                    sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    findViewById(R.id.slider_menu_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.slider_back_btn).setVisibility(View.GONE);
                }
                // May be null when the back stack is empty or no fragment has the top entry's tag;
                // the instanceof checks below are then all false.
                GBaseFragment baseFragment = getActiveFragment();
                // For a registered user this block sets the swipe mode again in both branches, so
                // it replaces the mode chosen from the entry count above; for a guest the
                // count-based mode stays.
                if (GUtils.getCardNumber(GHomeActivity.this) != null) {
                    // The card and voucher card pages hide the header and disable the menu swipe;
                    // every other page shows the header, hides transContainer and allows edge
                    // swiping.
                    if (baseFragment instanceof GMyGCardFragment
                            ||
                            baseFragment instanceof GVoucherCardFragment) {
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        findViewById(R.id.header_layout_container).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.header_layout_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.transContainer).setVisibility(View.GONE);
                        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
                    }
                }
                // The static flags are cleared before the reload starts, so each update triggers
                // one reload. IS_PROFILE_UPDATED takes precedence: a full profile fetch. Otherwise
                // IS_MEMBER_ADDED makes the fragment refresh only its group accounts.
                if (baseFragment instanceof GMyProfileFragment) {
                    GMyProfileFragment fragment = (GMyProfileFragment) baseFragment;
                    if (GConstants.IS_PROFILE_UPDATED) {
                        GConstants.IS_PROFILE_UPDATED = false;
                        fragment.setFromTotalPoints(false);
                        fragment.fetchProfile();
                    } else if (GConstants.IS_MEMBER_ADDED) {
                        GConstants.IS_MEMBER_ADDED = false;
                        fragment.setFromTotalPoints(true);
                        fragment.setGroupAccounts();
                    }
                }
                // While the add-member page is on top and the terms are accepted, its group member
                // status is updated again on every back-stack change.
                if (baseFragment instanceof GAddMemberFragment) {
                    GAddMemberFragment fragment = (GAddMemberFragment) baseFragment;
                    if (GUtils.isTACAccepted(GHomeActivity.this)) {
                        fragment.addGroupMemberStatus();
                    }
                }
                // Home gets the current theme colour reapplied whenever it becomes the top page
                // again.
                if (baseFragment instanceof GHomeFragment) {
                    GHomeFragment fragment = (GHomeFragment) baseFragment;
                    fragment.changeThemeColor();
                }
                // IS_WARRANTY_UPDATED is not cleared here, so while it stays true the warranty
                // details are fetched again on every back-stack change that leaves this page on
                // top.
                if (baseFragment instanceof GMyTransactionFragment) {
                    GMyTransactionFragment fragment = (GMyTransactionFragment) baseFragment;
                    if (GConstants.IS_WARRANTY_UPDATED) {
                        fragment.fetchMyWarrantyDetail();
                    }
                }
            }
        });
    }

    /**
     * isMenu false is used once from onCreate to add home as the first entry. isMenu true comes
     * from the menu: the menu is toggled and one entry is popped unless home is already on top, in
     * which case the banners are fetched again if the last fetch did not succeed.
     */
    private void showHomeFragment(boolean isMenu) {

        GBaseFragment baseFragment = getActiveFragment();

        if (isMenu) {
            toogleMenu();
            // isHome just records whether home is the top page; the two ifs below act on it.
            boolean isHome = true;
            if (baseFragment instanceof GHomeFragment) {
                isHome = true;
            } else {
                isHome = false;
            }
            if (!isHome) {
                // popFragment removes only the top entry, so home is reached in one step only when
                // a single page sits above it.
                popFragment();
            }
            if (isHome) {
                GHomeFragment fragment = (GHomeFragment) baseFragment;
                //fetch banner
                if (!GConstants.IS_SUCCESS) {
                    fragment.getBannerList(false);
                }
            }
        } else {
            // The same string serves as fragment tag and back-stack name; getActiveFragment finds
            // the top fragment by looking up the entry name as a tag, and every add in this class
            // follows that rule.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new GHomeFragment(), "GHomeFragment")
                    .addToBackStack("GHomeFragment").commit();
        }
    }

    /**
     * Routes all menu and header taps to onClick. Paired ids such as slider_find_a_store and
     * slider_find_a_store_logout lead to the same action there.
     */
    private void setOnClickListener() {
        findViewById(R.id.slider_menu_btn).setOnClickListener(this);
        findViewById(R.id.slider_back_btn).setOnClickListener(this);
        findViewById(R.id.slider_my_profile).setOnClickListener(this);
        findViewById(R.id.slider_my_transaction).setOnClickListener(this);
        findViewById(R.id.slider_share_the_joy).setOnClickListener(this);
        findViewById(R.id.slider_happy_deals).setOnClickListener(this);
        findViewById(R.id.slider_happy_deals_logout).setOnClickListener(this);
        findViewById(R.id.slider_find_a_store).setOnClickListener(this);
        findViewById(R.id.slider_my_happy_card).setOnClickListener(this);
        findViewById(R.id.slider_my_shopping_list).setOnClickListener(this);
        findViewById(R.id.slider_tell_me_more).setOnClickListener(this);
        findViewById(R.id.slider_tell_me_more_login).setOnClickListener(this);
        findViewById(R.id.slider_have_you_say).setOnClickListener(this);
        findViewById(R.id.slider_have_you_say_login).setOnClickListener(this);
        findViewById(R.id.slider_find_a_store_logout).setOnClickListener(this);
        findViewById(R.id.slider_join_us).setOnClickListener(this);
        findViewById(R.id.slider_home).setOnClickListener(this);
        findViewById(R.id.slider_logout).setOnClickListener(this);
        findViewById(R.id.slider_btn_card).setOnClickListener(this);
        findViewById(R.id.slider_faq).setOnClickListener(this);
        findViewById(R.id.slider_home_login).setOnClickListener(this);
        findViewById(R.id.slider_my_notification).setOnClickListener(this);
        findViewById(R.id.slider_change_language).setOnClickListener(this);
        findViewById(R.id.slider_change_language_logout).setOnClickListener(this);
        findViewById(R.id.slider_happy_color_logout).setOnClickListener(this);
        findViewById(R.id.user_image).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.slider_on_boarding).setOnClickListener(this);
        findViewById(R.id.slider_on_boarding_logout).setOnClickListener(this);
        findViewById(R.id.slider_leaflets).setOnClickListener(this);
        findViewById(R.id.slider_leaflets_logout).setOnClickListener(this);
        findViewById(R.id.shop_online).setOnClickListener(this);
        findViewById(R.id.shop_online_login).setOnClickListener(this);
        findViewById(R.id.slider_my_vouchers).setOnClickListener(this);
        findViewById(R.id.slider_my_coupons).setOnClickListener(this);
    }

    /**
     * Check Geofence notification status initially
     *
     * @param storeId notification store id
     */
    private void checkNotificationStatus(String storeId, String storeName) {
        // Updates the stored per-store notification time kept as a JSON store list in preferences.
        // The store whose id matches storeId, ignoring case, gets the current time if it has never
        // been stamped (0) or if its last stamp falls on another calendar day; a stamp from the
        // same day is left alone. The whole list is written back after a change, and nothing is
        // shown to the user.
        String result = PreferenceUtils.getGeoFenceNotificationStatusString(this);
        GLog.log("geofence>>>> Check>>" + result);
        if (result != null) {
            GLog.log("geofence>>>> Check>>!= null");
            Gson gson = new Gson();
            GFetchStoreResponse response = gson.fromJson(result, GFetchStoreResponse.class);
            List<GFetchStoreResponse.GFetchStore> dataList = response.getData();
            for (GFetchStoreResponse.GFetchStore store : dataList) {
                if (store != null) {
                    if (store.getId() != null) {
                        if (store.getId().equalsIgnoreCase(storeId)) {
                            if (store.getLastNotificationTime() == 0) {
                                GLog.log("geofence>>>> Check>>tIME ==0");
                                store.setLastNotificationTime(System.currentTimeMillis());
                                result = gson.toJson(response);
                                GLog.log("geofence>>>> Check>>tIME ==0 & SET VALUE =" + result);
                                PreferenceUtils.setGeoFenceNotificationStatusString(this, result);
                            } else {
                                Calendar currentTime = Calendar.getInstance();
                                Calendar notifiedTime = Calendar.getInstance();
                                notifiedTime.setTimeInMillis(store.getLastNotificationTime());
                                // Same day means equal YEAR and DAY_OF_YEAR. A stamp at 23:50 on
                                // day 100 and a check at 00:10 on day 101 count as different days;
                                // the YEAR test stops day 5 of last year from matching day 5 of
                                // this year.
                                boolean same = currentTime.get(Calendar.YEAR) == notifiedTime.get(Calendar.YEAR) && currentTime.get(Calendar.DAY_OF_YEAR) == notifiedTime.get(Calendar.DAY_OF_YEAR);
                                GLog.log("geofence>>>> Check>>tIME !=0 & IS SAME DAY=" + same);
                                if (!same) {
                                    store.setLastNotificationTime(System.currentTimeMillis());
                                    result = gson.toJson(response);
                                    PreferenceUtils.setGeoFenceNotificationStatusString(this, result);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void setLanguage() {
        // Toggles the language: a stored value of arabic, in any letter case, switches to english,
        // and any other value switches to arabic.
        if (PreferenceUtils.getLanguage(this).equalsIgnoreCase("arabic")) {
            setLanguageAndChangeMenu(true);
        } else {
            setLanguageAndChangeMenu(false);
        }
    }

    /**
     * isArabic describes the current language, so true stores english and false stores arabic.
     */
    private void setLanguageAndChangeMenu(boolean isArabic) {
        if (isArabic) {
            PreferenceUtils.setLanguage(GHomeActivity.this, "english");

        } else {
            PreferenceUtils.setLanguage(GHomeActivity.this, "arabic");
        }
        // The new locale is applied, then the activity restarts with no transition so every
        // layout, and the menu side chosen in initSlidingMenu, is rebuilt. The new instance starts
        // with only the home fragment on the back stack.
        GUtils.setLanguageLocate(this);
        finish();
        startActivity(new Intent(this, GHomeActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Ids with the same action share a target. user_image opens the profile only for a
        // registered user. slider_logout is login for a guest and a sign-out confirmation
        // otherwise. The menu card item passes false to showMyGCard and the header card button
        // passes true. Vouchers go through a network request before any page opens.
        switch (v.getId()) {
            case R.id.shop_online_login:
                showOnlineShopFragment();
                break;
            case R.id.slider_find_a_store:
                showFindStore(true);
                break;
            case R.id.slider_find_a_store_logout:
                showFindStore(true);
                break;
            case R.id.slider_my_notification:
                showNotificationFragment();
                break;
            case R.id.slider_on_boarding:
                showOnBoardingFragment();
                break;
            case R.id.slider_on_boarding_logout:
                showOnBoardingFragment();
                break;
            case R.id.slider_leaflets:
                showLeafletsFragment(true);
                break;
            case R.id.slider_leaflets_logout:
                showLeafletsFragment(true);
                break;
            case R.id.slider_my_profile:
                showMyProfile(true);
                break;
            case R.id.btn_register:
                joinUs();
                break;
            case R.id.slider_join_us:
                joinUs();
                break;
            case R.id.slider_my_transaction:
                showMyTransaction(true);
                break;
            case R.id.user_image:
                if (GUtils.getCardNumber(this) != null) {
                    showMyProfile(true);
                }
                break;
            case R.id.slider_tell_me_more:
                showTellMeMore(true);
                break;
            case R.id.slider_tell_me_more_login:
                showTellMeMore(true);
                break;
            case R.id.slider_share_the_joy:
                showShareTheJoy();
                break;
            case R.id.slider_have_you_say_login:
                showHaveYouSay();
                break;
            case R.id.slider_have_you_say:
                showHaveYouSay();
                break;
            case R.id.slider_my_coupons:
                showMyCoupon(true);
                break;
            case R.id.slider_happy_deals:
                showMyDeals(null, null, true);
                break;
            case R.id.slider_happy_color_logout:
                showHappyColor();
                break;
            case R.id.slider_happy_deals_logout:
                showMyDeals(null, null, true);
                break;
            case R.id.slider_my_happy_card:
                showMyGCard(false);
                break;
            case R.id.slider_home_login:
                showHomeFragment(true);
                break;
            case R.id.slider_home:
                showHomeFragment(true);
                break;
            case R.id.slider_my_shopping_list:
                showShoppingList(true);
                break;
            case R.id.slider_logout:
                if (GUtils.getCardNumber(this) == null) {
                    loginUs();
                } else {
                    showSignOutDialog();
                }
                break;
            case R.id.slider_btn_card:
                showMyGCard(true);
                break;
            case R.id.slider_back_btn:
                popFragment();
                break;
            case R.id.slider_menu_btn:
                toogleMenu();
                break;
            case R.id.slider_change_language:
                setLanguage();
                break;
            case R.id.slider_change_language_logout:
                setLanguage();
                break;
            case R.id.slider_faq:
                showFaqFragment();

                break;
            case R.id.slider_my_vouchers:
                fetchVoucherApi();
                break;
        }
    }

    /**
     * Opens the sign-in activity on top of this one without finishing it.
     */
    private void startLoginActivity() {
        startActivity(new Intent(this, GSignInActivity.class));
    }

    /**
     * Builds a new confirmation dialog on each call, with the same layout and sizing as the deals
     * dialog but the layout's own texts; yes logs out and no just closes it.
     */
    private void showSignOutDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = (size.x - 20);
        int height = (size.y - 80);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;

        dialog.getWindow().setAttributes(lp);
        dialog.show();
        dialog.findViewById(R.id.sign_out_dialog_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout();
            }
        });
        dialog.findViewById(R.id.sign_out_dialog_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Creates the shared progress dialog only when none exists, so requests that overlap share one
     * dialog. If GUtils.showProgressDialog throws, the exception is printed and progressDialog
     * stays null.
     */
    public void requestDidStart() {
        if (progressDialog != null) {
            progressDialog.isShowing();
        } else {
            try {
                progressDialog = GUtils.showProgressDialog(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Stop progress dialog
     */
    public void requestDidFinish() {

        // Dismisses only a dialog that is showing and then clears the field so the next
        // requestDidStart makes a new one. The calls are not counted, so the first finish of two
        // overlapping requests closes the shared dialog.
        if (null != progressDialog && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the member's answer to a group invitation as JSON to profile/UpdateGroupMemberStatus.
     * When the server returns the success code the notification message is deleted through
     * deleteNotification; the server's status text is shown as a toast in either case, and a
     * failed call shows the wrapper's message.
     */
    public void updateGroupMemberStatus(final String memberCardNumber, String adminCardNumber, final String messageId, final String status) {
        try {
            requestDidStart();
            GUpdateMemberStatusRequest statusRequest = new GUpdateMemberStatusRequest();
            statusRequest.setBrand("happyME");
            statusRequest.setUniquesessionid(GUtils.getUniqueSessionId(this));
            statusRequest.setSource("Mobile Device");
            statusRequest.setLanguage(GUtils.getLanguageString(this));
            statusRequest.setAdmincardnumber(adminCardNumber);
            statusRequest.setMembercardnumber(memberCardNumber);
            statusRequest.setStatus(status);
            Gson gson = new Gson();
            String json = gson.toJson(statusRequest);
            // Exceptions from building the entity or from the request setup are caught by the
            // outer try and only printed.
            StringEntity entity = new StringEntity(json);

            GNetworkManager.post(this, "profile/UpdateGroupMemberStatus", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        GBaseResponseBean statusResponseBean = new Gson().fromJson(response.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (statusResponseBean != null) {
                            if (statusResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // Runs a second request, with its own requestDidStart, once the
                                // first has finished and dismissed its dialog.
                                deleteNotification(messageId);
                            }
                            GUtils.showToastOnTop(GHomeActivity.this, statusResponseBean.getStatus());
                        }
                    } else {
                        GUtils.showToastOnTop(GHomeActivity.this, response.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the message id, the stored card number and the language to deleteMessage. A successful
     * response changes nothing on screen; a failed call shows the wrapper's message as a toast.
     */
    public void deleteNotification(String messageId) {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mid", messageId);
            jsonObject.put("cardNumber", GUtils.getCardNumber(this));
            jsonObject.put("language", GUtils.getLanguageString(this));

            // The JSON text is sent as a UTF-8 entity.
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

            GNetworkManager.postData(this, "deleteMessage", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        GBaseResponseBean statusResponseBean = new Gson().fromJson(response.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (statusResponseBean != null) {
                            if (statusResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {

                            }

                        }
                    } else {
                        GUtils.showToastOnTop(GHomeActivity.this, response.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * *
     * Show member confirmation dialog
     *
     * @param memberCardNumber member card number
     * @param adminCardNumber  Admin card number
     * @param messageId        message id
     * @param message          text shown in the dialog
     */
    private void showMemberAcceptDialog(final String memberCardNumber, final String adminCardNumber, final String messageId, String message) {
        // A new dialog is built on each call and kept in memberAcceptDialog so the button
        // listeners can dismiss it.
        memberAcceptDialog = new Dialog(this);
        memberAcceptDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        memberAcceptDialog.setContentView(R.layout.notification_dialog);
        memberAcceptDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = (size.x - 20);
        int height = (size.y - 80);
        Window window = memberAcceptDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dialog sits at the bottom of the screen and the dim behind it is removed, so the
        // page underneath stays fully visible.
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom reads the attributes just set, so the bottom gravity and cleared dim flag carry
        // over while only width and height change.
        lp.copyFrom(memberAcceptDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;

        memberAcceptDialog.getWindow().setAttributes(lp);
        memberAcceptDialog.show();

        GUtils.setValueToView(memberAcceptDialog.findViewById(R.id.notification_member_add_text), message);
        memberAcceptDialog.findViewById(R.id.decline_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberAcceptDialog.dismiss();
                // Decline posts GROUP_DELETE straight away from here.
                updateGroupMemberStatus(memberCardNumber, adminCardNumber, messageId, GConstants.GROUP_DELETE);

            }
        });

        memberAcceptDialog.findViewById(R.id.confirm_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not post anything here; it opens the terms page carrying the card
                // numbers, message id and GROUP_APPROVED.
                showTermsAndCondition(memberCardNumber, adminCardNumber, messageId, GConstants.GROUP_APPROVED);
                memberAcceptDialog.dismiss();
            }
        });

    }

    /**
     * The member invitation dialog from the latest showMemberAcceptDialog call; it is replaced
     * each time.
     */
    private Dialog memberAcceptDialog;

    /**
     * Adds the terms page in add-member mode above the current page without popping anything, so
     * going back returns to the page the user was on.
     */
    private void showTermsAndCondition(final String memberCardNumber, final String adminCardNumber, final String messageId, String groupStatus) {

        GTermsAndConditionFragment termsAndConditionFragment = new GTermsAndConditionFragment();
        termsAndConditionFragment.setFromAddMember(true);
        termsAndConditionFragment.setAdminCardNumber(adminCardNumber);
        termsAndConditionFragment.setMemberCardNumber(memberCardNumber);
        termsAndConditionFragment.setMessageId(messageId);
        termsAndConditionFragment.setGroupStatus(groupStatus);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, termsAndConditionFragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment").commit();
    }

    /**
     * Logout from myCLUB
     */
    public void logout() {
        // Clears the stored session through GUtils.logout, opens country selection and finishes
        // this activity, so back does not return to it.
        GUtils.logout(this);
        startActivity(new Intent(this, GCountrySelectionActivity.class));
        finish();


    }

    /**
     * Join us page with guest login
     */
    public void joinUsToday(boolean isGuest) {
        // IS_GUEST tells the country selection screen whether to start the guest flow; loginUs
        // passes false.
        Intent intent = new Intent(this, GCountrySelectionActivity.class);
        intent.putExtra("IS_GUEST", isGuest);
        startActivity(intent);
    }

    /**
     * handel the fragment back stack and called if any fragment pop needed
     */
    public void popFragment() {
        try {
            // The stored locale is applied again before the stack changes.
            GUtils.setLanguageLocate(this);
            GBaseFragment baseFragment = getActiveFragment();
            // The card page is told not to pop itself and to close any dialog it has open before
            // it is removed.
            if (baseFragment instanceof GMyGCardFragment) {
                GMyGCardFragment fragment = (GMyGCardFragment) baseFragment;
                fragment.setPopNeeded(false);
                fragment.closeDialogOnBack();
            }
            // When home is on top nothing is popped, so the home entry at the bottom stays in
            // place.
            if (!(baseFragment instanceof GHomeFragment)) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // popBackStackImmediate removes the top entry synchronously, so the
                // getActiveFragment call below already sees the new top fragment.
                fm.popBackStackImmediate();
                ft.commit();
            }
            // Re-reads the top after the pop so the refresh steps below act on the page now
            // exposed.
            baseFragment = getActiveFragment();
            if (baseFragment instanceof GMyProfileFragment) {
                GMyProfileFragment fragment = (GMyProfileFragment) baseFragment;

                // A profile update causes a full fetch and a member addition only refreshes group
                // accounts; each flag is cleared so the refresh runs once.
                if (GConstants.IS_PROFILE_UPDATED) {

                    fragment.fetchProfile();
                    GConstants.IS_PROFILE_UPDATED = false;
                } else if (GConstants.IS_MEMBER_ADDED) {
                    GConstants.IS_MEMBER_ADDED = false;
                    fragment.setFromTotalPoints(true);
                    fragment.setGroupAccounts();
                }
            }
            if (baseFragment instanceof GEditProfileFragment) {
                // The edit page refetches the profile once after its email or phone changed, then
                // clears the flag.
                if (GConstants.IS_PROFILE_EMAIL_PHONE_UPDATED) {
                    GEditProfileFragment fragment = (GEditProfileFragment) baseFragment;
                    fragment.fetchProfile();

                    GConstants.IS_PROFILE_EMAIL_PHONE_UPDATED = false;
                }
            }

            if (baseFragment instanceof GHomeFragment) {
                GHomeFragment fragment = (GHomeFragment) baseFragment;
                // Back on home, the user name and point balance are refreshed.
                fragment.setUserName();
                fragment.setPoint();
            }

        } catch (Exception e) {
            // Any exception during the pop or the refresh is printed and swallowed, so navigation
            // never crashes here.
            e.printStackTrace();
        }
    }

    /**
     * Show Tell me more page
     */
    public void showTellMeMore(boolean isMenu) {
        // isMenu true means the call came from a menu item, so the open menu is toggled closed.
        // popFragment then replaces the current page: with home and FAQ on the stack, choosing
        // this leaves home and tell me more, two entries.
        if (isMenu) {
            toogleMenu();
        }
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GTellMeMoreFragment(), "tellMeMoreFragment")
                .addToBackStack("tellMeMoreFragment").commit();
    }

    /**
     * Show Frequently asked questions page
     */
    private void showFaqFragment() {
        // Always toggles the menu because it is reached only from the menu item, then replaces the
        // current page with the FAQ page.
        toogleMenu();
        popFragment();

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GFaqFragment(), "faqFragment")
                .addToBackStack("faqFragment").commit();
    }

    /**
     * Shows notifications
     */
    private void showNotificationFragment() {
        // Replaces the current page with the notifications list after closing the menu.
        toogleMenu();
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GNotificationsFragment(), "notificationFragment")
                .addToBackStack("notificationFragment").commit();
    }

    /**
     * Show on boarding images page
     */
    private void showOnBoardingFragment() {
        // Replaces the current page with the onboarding images after closing the menu.
        toogleMenu();
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GOnBoardingFragment(), "onBoardingFragment")
                .addToBackStack("onBoardingFragment").commit();
    }

    /**
     * Show leaflets page
     */
    public void showLeafletsFragment(boolean isMenu) {
        // Same pattern as the other menu pages: optional menu toggle, pop of the current page,
        // then the leaflet grid is added under its tag.
        if (isMenu) {
            toogleMenu();
        }
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GLeafletsGridFragment(), "leafletsGridFragment")
                .addToBackStack("leafletsGridFragment").commit();
    }

    /**
     * Called from add shopping List page
     */
    public void addShoppingList() {

        // Hands the add request to whichever shopping list page is on top, the list or the detail
        // page; with any other page on top nothing happens.
        GBaseFragment baseFragment = getActiveFragment();
        if (baseFragment instanceof GShoppingListFragment) {
            GShoppingListFragment fragment = (GShoppingListFragment) baseFragment;
            fragment.showShoppingListAdd();

        } else if (baseFragment instanceof GShoppingLisDetailFragment) {
            GShoppingLisDetailFragment fragment = (GShoppingLisDetailFragment) baseFragment;
            fragment.showShoppingListDetailAdd();
        }
    }

    /**
     * Open mail  dialog for feedback
     */
    private void showHaveYouSay() {
        // The feedback address is fetched once and cached in preferences. When none is stored it
        // is requested with the language and country of residency, saved, the mail composer is
        // opened and the menu toggled. With a cached address the composer opens at once and the
        // menu is not toggled.
        if (PreferenceUtils.getFeedbackEmail(this) == null) {

            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("language", GUtils.getLanguageString(this));
                jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(this));
                StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
                GNetworkManager.postData(GHomeActivity.this, "getFeedbackEmail", entity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper apiResponseWrapper) {
                        requestDidFinish();
                        // Without a JSON body nothing follows except the progress dialog being
                        // closed above.
                        if (apiResponseWrapper != null && apiResponseWrapper.getJsonObjectResponse() != null) {
                            JSONObject mainObject = null;
                            try {
                                mainObject = apiResponseWrapper.getJsonObjectResponse();
                                // The address is read from Data.email; if either key is missing
                                // the JSONException is printed and no email is opened.
                                JSONObject returnObject = mainObject.getJSONObject("Data");
                                String email = (String) returnObject.get("email");
                                PreferenceUtils.setFeedbackEmail(GHomeActivity.this, email);
                                feedback(email);
                                toogleMenu();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            feedback(PreferenceUtils.getFeedbackEmail(this));
        }

    }

    /**
     * Opens an email with an empty body; the subject carries the card number for a registered user
     * and is plain for a guest.
     */
    private void feedback(String email) {
        String card = GUtils.getCardNumber(this);
        String mailBody = "";
        String subject = "";
        if (null != card) {
            subject = "MyCLUB Feedback - " + GUtils.getCardNumber(this);
        } else {
            subject = "MyCLUB Feedback";
        }
        GUtils.sendEmail(this, email, mailBody, subject);
    }

    /**
     * Show My Favorites page
     */
    private void showMyFavorites() {
        // Replaces the current page with favourites after closing the menu.
        toogleMenu();
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GFavoritesFragment(), "myFavoritesFragment")
                .addToBackStack("myFavoritesFragment").commit();
    }

    /**
     * Opens {@link GCountrySelectionActivity} to log in
     */
    private void loginUs() {
        // Closes the menu and pops the current page, then opens country selection in non-guest
        // mode to log in.
        toogleMenu();
        popFragment();
        joinUsToday(false);
    }

    /**
     * Shows the join us page
     */
    private void joinUs() {
        // Closes the menu, pops the current page and adds the join page.
        toogleMenu();
        popFragment();
        showJoinFragment();
    }

    /**
     * Starts the beacon service, enabling bluetooth first if it is off
     */
    private void beaconHandling() {
        // Does nothing on a device with no Bluetooth adapter. When Bluetooth is on, the background
        // scan service is started; when it is off, enabling is requested and a toast shown, but
        // the service is not started in this call.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                startService(new Intent(GHomeActivity.this, BackgroundScanService.class));
            } else {
                mBluetoothAdapter.enable();
                GUtils.displayToast(this, "Blutooth is not enabled..Enabling bluetooth");
            }
        }
    }

    /**
     * Adds the join page above the current top without toggling the menu or popping; joinUs does
     * both before calling this.
     */
    private void showJoinFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final GJoinUsFragment fragment = new GJoinUsFragment();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, fragment, "joinUsFragment")
                .addToBackStack("joinUsFragment").commit();
    }

    /**
     * Toggles the menu but does not pop, so the online shop page is stacked above the current
     * page.
     */
    private void showOnlineShopFragment() {
        toogleMenu();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final ShopOnlineFragment fragment = new ShopOnlineFragment();
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, fragment, "shopOnline")
                .addToBackStack("shopOnline").commit();
    }

    /**
     * Fetch voucher api
     */
    public void fetchVoucherApi() {
        // Online, the voucher list is fetched and the response goes to compareVoucher, which picks
        // the page. Offline, the voucher response saved in preferences is shown directly; with
        // nothing saved a no-network toast appears.
        if (GUtils.isInternetOn(this)) {
            GVoucherRequestBean voucherRequestBean = new GVoucherRequestBean();
            voucherRequestBean.setCardnumber(GUtils.getCardNumber(this));
            voucherRequestBean.setBrand("happyME");
            voucherRequestBean.setSource("Mobile Device");
            voucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(this));
            voucherRequestBean.setLanguage(GUtils.getLanguageString(this));
            Gson gson = new Gson();
            String json = gson.toJson(voucherRequestBean);
            requestDidStart();
            try {
                StringEntity stringEntity = new StringEntity(json);

                // The request carries the stored card number, session id and language as JSON.
                GNetworkManager.post(GHomeActivity.this, "profile/fetchmyvoucher", stringEntity, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper apiResponseWrapper) {
                        requestDidFinish();
                        if (apiResponseWrapper.isSuccess()) {

                            if (apiResponseWrapper.getJsonObjectResponse() != null) {
                                compareVoucher(apiResponseWrapper.getJsonObjectResponse());
                            }
                        } else {
                            GUtils.showToastOnTop(GHomeActivity.this, apiResponseWrapper.getMessage());
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            if (PreferenceUtils.getVoucherResponse(this) != null) {
                showVoucherFragment(PreferenceUtils.getVoucherResponse(this));
            } else {
                GUtils.displayToast(this, getString(R.string.no_network));
            }
        }
    }

    /**
     * Chooses between the voucher terms page and the voucher list. An expired session logs out. On
     * success, no stored response or no stored data leads to terms; otherwise the first voucher id
     * of the new and stored responses is compared, same id shows the list and a new id shows
     * terms. A failure code shows the list. The status text is toasted in every case, and this
     * method does not save the new response.
     */
    private void compareVoucher(JSONObject jsonObjectResponse) {
        Gson gson = new Gson();

        GVoucherResponseBean voucherResponse = gson.fromJson(jsonObjectResponse.toString(), GVoucherResponseBean.class);

        // Gson returns null for a null JSON string, so storedVoucherResponse is null when nothing
        // is saved; the next test checks the preference first and stops before dereferencing it.
        GVoucherResponseBean storedVoucherResponse = gson.fromJson(PreferenceUtils.getVoucherResponse(this), GVoucherResponseBean.class);
        if (voucherResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
            logout();
        } else if (voucherResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
            if (PreferenceUtils.getVoucherResponse(this) == null || storedVoucherResponse.getData() == null) {
                showMyVoucherTermsFragment(jsonObjectResponse.toString());
            } else if (voucherResponse != null && voucherResponse.getData() != null) {
                if (storedVoucherResponse != null && storedVoucherResponse.getData() != null) {

                    // Only element 0 is compared. Stored first id A and new first id A shows the
                    // list; a new first id B means a voucher set not seen before, so the terms
                    // page is shown first.
                    if (voucherResponse.getData().get(0).getVoucherid().equals(storedVoucherResponse.getData().get(0).getVoucherid())) {
                        showVoucherFragment(jsonObjectResponse.toString());
                    } else {
                        showMyVoucherTermsFragment(jsonObjectResponse.toString());
                    }
                }
            }


        } else if (voucherResponse.getStatusCode() == GNetworkConstants.FAILURE_CODE) {
            showVoucherFragment(jsonObjectResponse.toString());
        }
        GUtils.displayToast(this, voucherResponse.getStatus());
    }

    /**
     * Passes the raw response JSON to the voucher list page, which replaces the current page after
     * the menu closes.
     */
    private void showVoucherFragment(String voucherResponse) {
        toogleMenu();
        popFragment();
        GMyVouchersFragment myVouchersFragment = new GMyVouchersFragment();
        myVouchersFragment.setVoucherResponse(voucherResponse);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, myVouchersFragment, "myVoucherFragment")
                .addToBackStack("myVoucherFragment").commit();
    }

    /**
     * Passes the raw response JSON to the voucher terms page, which replaces the current page
     * after the menu closes.
     */
    private void showMyVoucherTermsFragment(String voucherResponse) {
        toogleMenu();
        popFragment();
        GVoucherTermsAndConditionFragment voucherTermsFragment = new GVoucherTermsAndConditionFragment();
        voucherTermsFragment.setVoucherResponse(voucherResponse);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, voucherTermsFragment, "voucherTermsAndConditionFragment")
                .addToBackStack("voucherTermsAndConditionFragment").commit();
    }

    /**
     * Show coupon page
     */
    public void showMyCoupon(boolean isMenu) {
        // Optional menu toggle, pop of the current page, then the coupon page is added.
        if (isMenu) {
            toogleMenu();
        }
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyCouponFragment(), "myCouponFragment")
                .addToBackStack("myCouponFragment").commit();
    }

    /**
     * Show transaction page
     */
    public void showMyTransaction(boolean isMenu) {
        // Optional menu toggle, pop of the current page, then the transactions page is added under
        // the tag transactionFragment.
        if (isMenu) {
            toogleMenu();
        }
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyTransactionFragment(), "transactionFragment")
                .addToBackStack("transactionFragment").commit();
    }

    /**
     * Show shopping list page
     */
    public void showShoppingList(boolean isMenu) {
        // Optional menu toggle, pop of the current page, then the shopping list is added;
        // addShoppingList later finds it on top.
        if (isMenu) {
            toogleMenu();
        }
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GShoppingListFragment(), "shoppingListFragment")
                .addToBackStack("shoppingListFragment").commit();
    }

    /**
     * Show my reviews page
     */
    private void showMyReviews() {
        // Replaces the current page with the reviews page after closing the menu.
        toogleMenu();
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyReviewsFragment(), "reviewsFragment")
                .addToBackStack("reviewsFragment").commit();
    }

    /**
     * Show deals page
     */
    public void showMyDeals(String storeId, String storeName, boolean isMenu) {
        // Both store values empty means a call from the menu: the menu is toggled and the current
        // page popped. A store id or name, as from an offer notification, keeps the current page
        // and stacks the deals page above it. The store id, which may be null, is passed on
        // unchanged.
        if (TextUtils.isEmpty(storeId) && TextUtils.isEmpty(storeName)) {
            if (isMenu) {
                toogleMenu();
            }
            popFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        GDealsForYouFragment dealsFragment = new GDealsForYouFragment();
        dealsFragment.loadStoreOffer(storeId);
        dealsFragment.setStoreName(storeName);
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, dealsFragment, "dealsFragment")
                .addToBackStack("dealsFragment").commit();
    }

    /**
     * Show my Gcard page
     */
    private void showMyGCard(boolean isCard) {
        // If the card page is already on top, only the menu is toggled and nothing is added, so
        // the card page is never stacked on itself. From the menu (isCard false) the menu is
        // closed and the current page popped; from the header card button (true) the card page is
        // pushed above the current page.
        if (getActiveFragment() instanceof GMyGCardFragment) {
            toogleMenu();
            return;
        } else {
            if (!isCard) {
                toogleMenu();
                popFragment();
            }
        }

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyGCardFragment(), "myGCardFragment")
                .addToBackStack("myGCardFragment").commit();
    }

    /**
     * Show My Profile page
     */
    public void showMyProfile(boolean isMenu) {
        // Optional menu toggle, pop of the current page, then the profile page is added; the
        // back-stack listener and popFragment later refresh it using the profile flags.
        if (isMenu) {
            toogleMenu();
        }
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GMyProfileFragment(), "myProfileFragment")
                .addToBackStack("myProfileFragment").commit();
    }

    /**
     * Show share the joy page
     */
    private void showShareTheJoy() {
        // Replaces the current page with the share page after closing the menu.
        toogleMenu();
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GShareTheJoyFragment(), "shareTheJoyeFragment")
                .addToBackStack("shareTheJoyeFragment").commit();
    }

    /**
     * Show find a store page
     */
    public void showFindStore(boolean isMenu) {
        // Optional menu toggle, pop of the current page, then the store finder is added.
        if (isMenu) {
            toogleMenu();
        }
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GFindStoreFragment(), "findStoreFragment")
                .addToBackStack("findStoreFragment").commit();
    }

    /**
     * Show happy color page
     */
    private void showHappyColor() {
        // Replaces the current page with the colour page after closing the menu.
        toogleMenu();
        popFragment();
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GHappyColorFragment(), "happyColorFragment")
                .addToBackStack("happyColorFragment").commit();
    }

    /**
     * Resets the login menu's scroll to the top, then opens the menu if closed or closes it if
     * open, so callers expecting to close it must call this only while it is open.
     */
    public void toogleMenu() {
        sliderLogin.scrollTo(0, 0);
        toggle();
    }

    /**
     * This method is called from {@see onCreate} and initialize the side menu
     */
    private void initSlidingMenu() {
        // Uses slider_menu_frame as the menu content, a 0.8 fade, edge-only swipe and a 150 px
        // offset for the visible part of the page. English puts the menu on the left and any other
        // language on the right. Opening starts the deals pulse and closing stops it.
        setBehindContentView(R.layout.slider_menu_frame);
        sm = getSlidingMenu();
        sm.setFadeDegree(0.8f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setBehindOffset(150);
        if (GUtils.getLanguageString(this).equalsIgnoreCase("english")) {
            sm.setMode(SlidingMenu.LEFT);
        } else {
            sm.setMode(SlidingMenu.RIGHT);
        }
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                startAnimation();
            }
        });
        sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                clearAnimation();
            }
        });
    }

    public void clearAnimation() {
        // Stops the running animation and detaches both listeners, so the end of one animation no
        // longer starts the other and the loop ends.
        dealImageView.clearAnimation();
        animZoomIn.setAnimationListener(null);
        animZoomOut.setAnimationListener(null);
        isAnimClear = true;
    }

    public void startAnimation() {
        // Listeners are reattached first because clearAnimation removed them; the loop then starts
        // with zoom-out.
        setAnimationListener();
        dealImageView.startAnimation(animZoomOut);
        isAnimClear = false;
    }

    @Override
    public void onBackPressed() {
        // One entry is the home page alone, so back leaves the app; otherwise one page is popped
        // through popFragment, with its refresh steps.
        if (getActiveFragmentCount() == 1) {
            finish();
        } else {
            popFragment();
        }
    }

    /**
     * Active fragment in back stack
     *
     * @return {@link GBaseFragment} Base fragment
     */
    public GBaseFragment getActiveFragment() {
        // Returns the fragment whose tag equals the top back-stack entry's name, cast to
        // GBaseFragment. Returns null with an empty back stack or when no fragment has that tag.
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return null;
        }

        if (fm.getBackStackEntryCount() == 0) {
            return null;
        }

        String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();


        return (GBaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Active fragment in back stack
     *
     * @return active fragment count
     */
    public int getActiveFragmentCount() {
        // Same as the back-stack entry count, with 0 for no manager or no entries; the home entry
        // is included in the count.
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return 0;
        }

        if (fm.getBackStackEntryCount() == 0) {
            return 0;
        }

        return fm.getBackStackEntryCount();
    }

    /**
     * Applies the current theme colour to the container and header; onResume calls it so a colour
     * picked on another screen shows up on return.
     */
    public void changeColor() {
        GUtils.setThemeColor(this, findViewById(R.id.home_container));
        GUtils.setHeaderThemeColor(this, findViewById(R.id.header_layout_container));
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeColor();
        // isAlive is set only at the end of onCreate, so when it is still false the app restarts
        // from the splash screen.
        if (!isAlive) {
            startActivity(new Intent(this, GSplashScreenActivity.class));
            finish();
        }
        // Cancels the delayed finish posted in onPause, so returning within INTERVAL keeps the
        // activity.
        if (null != handler) {
            handler.removeCallbacks(runnable);
        }
        runnable = null;
        handler = null;
    }

    /**
     * Non-null only between onPause and the next onResume, while the delayed finish is pending.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    public void onPause() {
        super.onPause();
        // Each pause posts a finish delayed by INTERVAL. Paused at 0 s and resumed at 45 s, the
        // finish is removed; with no resume by 60 s the activity finishes.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        handler.postDelayed(runnable, INTERVAL);
    }
}
