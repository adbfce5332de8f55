/*
 * Shows FAQ content in a WebView. The URL is built from the mobile base URL by putting a language
 * segment in place of "api" and appending the FAQ path with the user's country of residency. The
 * WebView client keeps every link inside the view, and each page start and finish drives the
 * fragment's loading indicator. getFaqData is a second route: it posts the language to
 * getFaqContent and renders the returned HTML into a text view.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.response.GFAQResponse;
import com.garnovel.carrefourkuwait.utils.GTagHandler;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GFaqFragment extends GBaseFragment {

    private WebView faqWebView;
    private TextView faqTex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_faq, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        faqTex = fragmentView.findViewById(R.id.faq_text);
        faqWebView = fragmentView.findViewById(R.id.faqWebView);
        faqWebView.setBackgroundColor(Color.TRANSPARENT);
        setFaqData();
    }

    private void setFaqData() {
        WebSettings webSettings = faqWebView.getSettings();
        // JavaScript is switched on for the loaded FAQ page.
        webSettings.setJavaScriptEnabled(true);
        faqWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        faqWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every navigation, including followed links, starts the loading state again, and
                // onPageFinished ends it.
                requestDidStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                requestDidFinish();
            }
        });

        String URL = GNetworkConstants.BASE_URL_MOBII;
        String urlLanguage;

        // Only "arabic", in any case, selects "ar". Every other language falls back to "en".
        if (PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic")) {
            urlLanguage = "ar";
        } else {
            urlLanguage = "en";
        }

        // The web views live under a language segment instead of "api"
        URL = URL.replace("api",urlLanguage);
        // String.replace swaps every occurrence of "api". For example, a base ending "/api/"
        // becomes "/en/webviews/faq?countryId=<id>".
        URL = URL + "webviews/faq?countryId="+PreferenceUtils.getCountryOfResidency(activityContext);
        faqWebView.loadUrl(URL);
    }

    /**
     * Posts the language to getFaqContent and, on success, renders the returned HTML into faqTex.
     */
    private void getFaqData() {
        try{
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("language",GUtils.getLanguageString(activityContext));
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");

            GNetworkManager.postData(activityContext, "getFaqContent", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponseWrapper) {
                    requestDidFinish();
                    if (apiResponseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                        GFAQResponse faqResponse = gson.fromJson(apiResponseWrapper.getJsonObjectResponse().toString(), GFAQResponse.class);
                        // A null parse result ends the callback silently.
                        if(faqResponse==null){
                            return;
                        }
                        if (faqResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            // Content is shown only for SUCCESS_CODE. GTagHandler is passed to
                            // Html.fromHtml for tags it does not handle itself.
                            faqTex.setText(Html.fromHtml(faqResponse.getData().getContent(), null, new GTagHandler()));
                        }
                    } else {
                        showToast(apiResponseWrapper.getMessage());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
