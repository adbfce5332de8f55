/*
 * Shows an informational screen with two tabs, each backed by its own WebView, plus an HTML text
 * block and buttons that open external links or the terms screen. initViews binds the views and
 * posts a request to the "getAbout" endpoint. The parsed reply fills the text block and is kept in
 * gTellMeMoreResponse for the link buttons, and the first tab is selected at once. Switching tabs
 * toggles visibility and header styling. Each WebView loads its page only on the first selection
 * of its tab, tracked by two flags. Both the API call and page loads drive the base class loading
 * indicator through requestDidStart and requestDidFinish.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.response.GTellMeMoreResponse;
import com.garnovel.carrefourkuwait.utils.GTagHandler;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

/**
 * {@link GBaseFragment} subclass
 * to display carrefour about terms and condition and social pages
 */


public class GTellMeMoreFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Receives the about content, rendered as HTML by Html.fromHtml with GTagHandler handling
     * custom tags.
     */
    private TextView tellMeMoreText;
    private Button tellMeMoreHeader;
    private Button charterHeader;
    private WebView charterWebView;
    private WebView tellMeMoreWebView;
    /**
     * Last parsed about response; it stays null until a reply parses, so until then the link
     * buttons do nothing.
     */
    private GTellMeMoreResponse gTellMeMoreResponse;
    /**
     * Set to false after the first load of each tab, so later tab switches reuse the already
     * loaded page instead of fetching it again.
     */
    private boolean isFirstTimeTellMeMore = true;
    private boolean isFirstTimeCharter = true;

    public GTellMeMoreFragment() {
        // Required empty public constructor
    }

    /**
     * fragmentView must be assigned before both helpers run, since each looks up its children in
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_tell_me_more, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is recorded on every resume, while the event in initViews is recorded
        // once per view creation.
        GApplication.getInstance().trackScreenView("tell_me_more_screen");
    }

    /**
     * initialize views and data
     */
    private void initViews() {

        GApplication.getInstance().trackEvent("Tell me more", "Tell me more", "");
        GUtils.setThemeColor(getActivity(), fragmentView);
        tellMeMoreText = fragmentView.findViewById(R.id.about_text);
        tellMeMoreHeader = fragmentView.findViewById(R.id.tell_me_more_select);
        charterHeader = fragmentView.findViewById(R.id.charter_select);
        charterWebView = fragmentView.findViewById(R.id.charter_webview);
        tellMeMoreWebView = fragmentView.findViewById(R.id.tell_me_more_webview);
        // Transparent backgrounds let the themed layout show behind the loaded pages.
        charterWebView.setBackgroundColor(Color.TRANSPARENT);
        tellMeMoreWebView.setBackgroundColor(Color.TRANSPARENT);
        // The request is asynchronous, so selectTellMeMore starts loading the first tab while the
        // about data is still in flight.
        getTellMeMoreData();
        selectTellMeMore();
    }

    /**
     * set onclick listener for views
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.go_to_website).setOnClickListener(this);
        fragmentView.findViewById(R.id.go_to_facebook).setOnClickListener(this);
        fragmentView.findViewById(R.id.go_to_twitter).setOnClickListener(this);
        fragmentView.findViewById(R.id.go_to_instagram).setOnClickListener(this);
        fragmentView.findViewById(R.id.tell_me_more_terms_conditions).setOnClickListener(this);
        fragmentView.findViewById(R.id.tell_me_more_select).setOnClickListener(this);
        fragmentView.findViewById(R.id.charter_select).setOnClickListener(this);
    }

    /**
     * method to call api to fetch data for tell me more section
     */
    private void getTellMeMoreData() {

        // The body is a JSON object with language and countryId, sent as a string entity; any
        // exception while building or posting it is only printed.
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "getAbout", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponseWrapper) {
                    // The indicator is stopped before the success check, so both branches end it.
                    requestDidFinish();
                    if (apiResponseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                        gTellMeMoreResponse = gson.fromJson(apiResponseWrapper.getJsonObjectResponse().toString(), GTellMeMoreResponse.class);
                        // Gson returns null for an empty body; the text and link targets are then
                        // left unchanged.
                        if (gTellMeMoreResponse == null) {
                            return;
                        }
                        // The response is already stored for the link buttons; the text is set
                        // only when the status code matches success and content is present.
                        if (gTellMeMoreResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            if (gTellMeMoreResponse.getData() != null && gTellMeMoreResponse.getData().getContent() != null) {
                                tellMeMoreText.setText(Html.fromHtml(gTellMeMoreResponse.getData().getContent(), null, new GTagHandler()));
                            }
                        }
                    } else {
                        // On a failed request the wrapper's message is shown as a toast and the
                        // previous response, if any, is kept.
                        showToast(apiResponseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; the ids not listed are ignored.
        switch (view.getId()) {

            case R.id.tell_me_more_terms_conditions:
                // Passing false makes the terms screen load the general document, because neither
                // the group nor the warranty flag is set on it.
                showTermsCondition(false);
                break;
            case R.id.go_to_website:
                // Each link button needs both the response and its data block; the URL itself is
                // passed on unchecked.
                if (gTellMeMoreResponse != null && gTellMeMoreResponse.getData() != null) {
                    GUtils.showWebBrowser(activityContext, gTellMeMoreResponse.getData().getWebsiteUrl());
                }
                break;
            case R.id.tell_me_more_select:
                selectTellMeMore();
                break;
            case R.id.charter_select:
                selectCharter();
                break;
            case R.id.go_to_facebook:
                if (gTellMeMoreResponse != null && gTellMeMoreResponse.getData() != null) {
                    GUtils.showWebBrowser(activityContext, gTellMeMoreResponse.getData().getFacebookUrl());
                }
                break;
            case R.id.go_to_twitter:
                if (gTellMeMoreResponse != null && gTellMeMoreResponse.getData() != null) {
                    GUtils.showWebBrowser(activityContext, gTellMeMoreResponse.getData().getTwitterUrl());
                }
                break;
            case R.id.go_to_instagram:
                if (gTellMeMoreResponse != null && gTellMeMoreResponse.getData() != null) {
                    GUtils.showWebBrowser(activityContext, gTellMeMoreResponse.getData().getInstagramUrl());
                }
                break;
        }
    }

    /**
     * Makes the charter tab active: hides the other WebView, shows this one, and swaps header
     * backgrounds and text colours so the charter header looks selected.
     */
    private void selectCharter() {
         fragmentView.findViewById(R.id.tell_me_more_webview).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.charter_webview).setVisibility(View.VISIBLE);
        tellMeMoreHeader.setBackgroundResource(R.drawable.tabs_inactive);
        tellMeMoreHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        charterHeader.setBackgroundResource(R.drawable.long_btn_bg_blue);
        charterHeader.setTextColor(Color.WHITE);
        // Settings and the client are applied on every selection, before any load, so the first
        // page load already runs through this client.
        charterWebView.getSettings().setJavaScriptEnabled(true);
        charterWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        charterWebView.setWebViewClient(new WebViewClient() {

            // Loading the URL in the same view and returning true keeps link navigation inside
            // this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page start and finish drive the same loading indicator as the API calls, so a
                // page load shows progress like a request.
                requestDidStart();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                requestDidFinish();
            }

        });
        // the "api" path segment is swapped for the language code
        String charterUrl = GNetworkConstants.BASE_URL_MOBII.replace("api", PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic") ? "ar" : "en") + "webviews/charter?countryId=" + PreferenceUtils.getCountryOfResidency(activityContext);
        // The URL uses "ar" when the stored language is "arabic" (case ignored) and "en"
        // otherwise; String.replace changes every "api" in the base URL. Only the first selection
        // loads, and later selections just switch visibility.
        if (isFirstTimeCharter) {
            isFirstTimeCharter = false;
            charterWebView.loadUrl(charterUrl);
        }
    }

    /**
     * Mirror of selectCharter for the other tab. initViews calls it, so this tab is the default
     * one.
     */
    private void selectTellMeMore() {
        fragmentView.findViewById(R.id.charter_webview).setVisibility(View.GONE);
        fragmentView.findViewById(R.id.tell_me_more_webview).setVisibility(View.VISIBLE);
        tellMeMoreHeader.setBackgroundResource(R.drawable.long_btn_bg_blue);
        tellMeMoreHeader.setTextColor(Color.WHITE);
        charterHeader.setBackgroundResource(R.drawable.tabs_inactive);
        charterHeader.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
        tellMeMoreWebView.getSettings().setJavaScriptEnabled(true);
        tellMeMoreWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        tellMeMoreWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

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
        // the "api" path segment is swapped for the language code
        String tellMeMoreUrl = GNetworkConstants.BASE_URL_MOBII.replace("api", PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic") ? "ar" : "en") + "webviews/tellmemore?countryId=" + PreferenceUtils.getCountryOfResidency(activityContext);
        // As with the charter tab, the page is fetched once per view creation, because the flag is
        // a field reset only with a new fragment instance.
        if (isFirstTimeTellMeMore) {
            isFirstTimeTellMeMore = false;
            tellMeMoreWebView.loadUrl(tellMeMoreUrl);
        }
    }

    /**
     * load terms condition fragment with animation
     *
     * @param isFromAddMember boolean value true if called from add member screen
     */
    private void showTermsCondition(boolean isFromAddMember) {
        // Adds the terms fragment on top instead of replacing this one, so this screen stays
        // underneath. The back stack entry lets back navigation, or the terms screen popping
        // itself, return here. The same slide animations are used for entering and for popping.
        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        GTermsAndConditionFragment gTermsAndConditionFragment = new GTermsAndConditionFragment();
        gTermsAndConditionFragment.setFromAddMember(isFromAddMember);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container, gTermsAndConditionFragment, "termsConditionFragment").addToBackStack("termsConditionFragment").commit();
    }


}
