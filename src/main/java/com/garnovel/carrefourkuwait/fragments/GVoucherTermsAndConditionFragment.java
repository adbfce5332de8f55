/*
 * Shows the voucher terms and conditions in a WebView and records whether the user accepts them.
 * The page address is built from the saved language and country of residency. Accept pops this
 * fragment, stores the voucher response set by the caller and opens GMyVouchersFragment with that
 * response. Deny pops this fragment and stores null instead.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

public class GVoucherTermsAndConditionFragment extends GBaseFragment implements View.OnClickListener {
    private WebView termsWebView;
    /**
     * Set before the user accepts, it is both saved and handed to GMyVouchersFragment; left null,
     * that screen fetches the vouchers itself.
     */
    String voucherResponse;


    public String getVoucherResponse() {
        return voucherResponse;
    }

    public void setVoucherResponse(String voucherResponse) {
        this.voucherResponse = voucherResponse;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_terms_condition, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        // Applies the theme color to the whole inflated layout before the web content loads.
        GUtils.setThemeColor(getActivity(), fragmentView);
        termsWebView = fragmentView.findViewById(R.id.termsWebView);
        termsWebView.setBackgroundColor(Color.TRANSPARENT);
        // The "voucher" document type becomes the last path segment of the terms page address.
        setTermsData("voucher");
        // Both accept and deny buttons are made visible explicitly, since this layout is the
        // shared terms screen.
        fragmentView.findViewById(R.id.tac_accepted).setVisibility(View.VISIBLE);
        fragmentView.findViewById(R.id.tac_deny).setVisibility(View.VISIBLE);

    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.tac_accepted).setOnClickListener(this);
        fragmentView.findViewById(R.id.tac_deny).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tac_accepted:
                // Pops this fragment first, then saves the response and adds the vouchers screen
                // on top of the remaining stack.
                finishView();
                PreferenceUtils.saveVoucherResponse(activityContext, getVoucherResponse());
                showVoucherFragment();
                break;
            case R.id.tac_deny:
                finishView();
                // Deny overwrites any saved response with null.
                PreferenceUtils.saveVoucherResponse(activityContext, null);
                break;
        }
    }

    private void finishView() {
        // popBackStackImmediate removes this fragment before returning; the transaction begun here
        // is committed with no operations added.
        FragmentManager fm = activityContext.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fm.popBackStackImmediate();
        transaction.commit();
    }

    private void setTermsData(String documentType) {
        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        termsWebView.setWebViewClient(new WebViewClient() {

            // Every link the page opens is loaded inside the same WebView; returning true stops
            // the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Each page load is bracketed by the base fragment's requestDidStart and
            // requestDidFinish hooks.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                requestDidStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                requestDidFinish();
            }
        });

        // The "api" path segment is swapped for the language code
        String language = PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic") ? "ar" : "en";
        // String.replace changes every "api" in the base address, and the result gains the
        // document path and a countryId query, e.g. ending in webviews/terms/voucher?countryId=
        // followed by the saved country.
        String url = GNetworkConstants.BASE_URL_PORTAL.replace("api", language) + "webviews/terms/" + documentType + "?countryId=" + PreferenceUtils.getCountryOfResidency(activityContext);
        termsWebView.loadUrl(url);
    }

    private void showVoucherFragment() {
        GMyVouchersFragment myVouchersFragment = new GMyVouchersFragment();
        myVouchersFragment.setVoucherResponse(getVoucherResponse());
        // The vouchers screen is added rather than replaced into fragment_container, tagged and
        // put on the back stack as "myVoucherFragment", with the same slide animations for
        // entering and popping.
        activityContext.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, myVouchersFragment, "myVoucherFragment").addToBackStack("myVoucherFragment").commit();
    }

}
