/*
 * Shows the user's coupons. onCreateView logs an event and themes the screen, then fetchVoucherApi
 * chooses between the network and a cached response kept in preferences. A network call posts a
 * GVoucherRequestBean as JSON to "profile/FetchMyCoupon", and a successful body is both rendered
 * and saved as the new cache. setCoupon parses either source, fills the list on the success code
 * and logs out on the session-expiry code. The adapter calls back into showCouponCard, which
 * pushes a GVoucherCardFragment onto the back stack.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GMyCouponAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.model.GCoupon;
import com.garnovel.carrefourkuwait.request.GVoucherRequestBean;
import com.garnovel.carrefourkuwait.response.GCouponResponseBean;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GMyCouponFragment extends GBaseFragment {

    private ListView couponList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        initViews();
        fetchVoucherApi();
        return fragmentView;
    }

    private void initViews() {
        GApplication.getInstance().trackEvent("Coupon", "My coupon", "");
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        couponList = fragmentView.findViewById(R.id.my_coupon_list);
    }

    /**
     * check network connection; when offline use the cached coupon response if there is one, otherwise call api
     */
    private void fetchVoucherApi() {
        // When offline with no cached response, the API is still called.
        if (GUtils.isInternetOn(activityContext)) {
            callCouponApi();
        } else {
            if (PreferenceUtils.getCouponResponse(activityContext) != null) {
                // The cached JSON string goes through the same setCoupon parsing as a fresh
                // response.
                setCoupon(PreferenceUtils.getCouponResponse(activityContext));
            } else {
                callCouponApi();
            }
        }
    }

    /**
     * call api to fetch coupon list
     */
    private void callCouponApi() {
        // The request carries the card number, the fixed brand "happyME", the source "Mobile
        // Device", the language and the unique session id.
        GVoucherRequestBean gVoucherRequestBean = new GVoucherRequestBean();
        gVoucherRequestBean.setCardnumber(GUtils.getCardNumber(activityContext));
        gVoucherRequestBean.setBrand("happyME");
        gVoucherRequestBean.setSource("Mobile Device");
        gVoucherRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        gVoucherRequestBean.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));

        Gson gson = new Gson();
        String coupon = gson.toJson(gVoucherRequestBean);


        try {
            // No charset is given here, unlike the UTF-8 entities in the other fragments. This
            // constructor declares UnsupportedEncodingException, which is why the catch below is
            // for that type.
            StringEntity entity = new StringEntity(coupon);

            requestDidStart();
            GNetworkManager.post(activityContext, "profile/FetchMyCoupon", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();

                    // The raw body is cached whatever status code it carries, so an offline reload
                    // replays exactly what setCoupon was last given.
                    if (responseWrapper.isSuccess() && responseWrapper.getJsonObjectResponse() != null) {
                        setCoupon(responseWrapper.getJsonObjectResponse().toString());
                        PreferenceUtils.saveCouponResponse(activityContext, responseWrapper.getJsonObjectResponse().toString());
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param response coupon api response json
     */
    private void setCoupon(String response) {
        try {
            Gson gson = new Gson();
            GCouponResponseBean couponResponseBean = gson.fromJson(response, GCouponResponseBean.class);
            if (couponResponseBean != null) {
                // Only the success code fills the list, and only the session-expiry code triggers
                // logout through the host GHomeActivity; any other code leaves the list as it was.
                if (couponResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                    initCouponList(couponResponseBean.getData());
                } else if (couponResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                    ((GHomeActivity) activityContext).logout();
                }
            }

            // Any non-empty status text is shown as a toast, on success as well as on error codes.
            if (couponResponseBean.getStatus() != null && couponResponseBean.getStatus().length() > 0) {
                showToast(couponResponseBean.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCouponList(ArrayList<GCoupon> couponList) {
        // A null or empty list leaves any adapter already set in place.
        if (couponList != null && couponList.size() > 0) {
            // Passing this lets the adapter call showCouponCard when a coupon is chosen.
            this.couponList.setAdapter(new GMyCouponAdapter(activityContext, couponList, this));
        }
    }

    /**
     * @param voucherNumber show voucher number card image
     */
    public void showCouponCard(String voucherNumber) {
        GApplication.getInstance().trackEvent("Coupon", "Visit", voucherNumber);
        // The card is given the coupon type, a title and the voucher number it should show as a
        // barcode.
        GVoucherCardFragment voucherCardFragment = new GVoucherCardFragment();
        voucherCardFragment.setTitle(activityContext.getResources().getString(R.string.my_coupon));
        voucherCardFragment.setType(GConstants.TYPE_COUPON);
        voucherCardFragment.setBarcodeVoucherNumber(voucherNumber);
        FragmentTransaction transaction = activityContext.getSupportFragmentManager().beginTransaction();
        // The card is added over the list rather than replacing it, so the list stays underneath.
        // Back pops the card using the slide-in and slide-out animations as the pop animations.
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, voucherCardFragment,
                "voucherCardFragment").addToBackStack("voucherCardFragment").commit();
    }

}
