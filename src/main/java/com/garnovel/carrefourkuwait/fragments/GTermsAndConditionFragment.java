/*
 * Shows a terms document in a WebView and, depending on the setters the caller used, an accept
 * button, a deny button or both. initViews reads the flags once to choose the document type and
 * the button visibility, so those setters must run before the view is created. Accept or deny
 * first pops this screen off the back stack and then reports the result. A given notifications
 * fragment gets the result first; otherwise it goes to the hosting GHomeActivity when all four
 * group identifiers are set. In the add-member flow, accept instead records acceptance and lets
 * the add-member fragment continue.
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

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.response.GTermsResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GTermsAndConditionFragment extends GBaseFragment implements View.OnClickListener {

    private WebView termsWebView;
    /**
     * Caller-chosen flags. Add-member or group takes precedence over warranty when the document
     * type is picked.
     */
    private boolean isFromAddMember = false;
    private boolean isFromGroup = false;
    private boolean isFromWarranty = false;
    /**
     * Result target; when set, it takes precedence over the activity route on both accept and
     * deny.
     */
    private GNotificationsFragment gNotificationsFragment;
    /**
     * Together with groupStatus these identify the group request passed back; deny swaps
     * GROUP_DELETE in for groupStatus.
     */
    private String messageId;
    private String memberCardNumber, adminCardNumber;
    private String groupStatus;
    /**
     * Used only on accept, and only when isFromAddMember is also true.
     */
    private GAddMemberFragment gAddMemberFragment;

    public GTermsAndConditionFragment() {
        // Required empty public constructor
    }

    /**
     * The setters only store values: flags and identifiers affect the layout if set before
     * onCreateView, and onClick reads them again when a button is pressed.
     */
    public void setFromGroup(boolean isFromGroup) {
        this.isFromGroup = isFromGroup;
    }

    public void setAddMemberFragment(GAddMemberFragment gAddMemberFragment) {
        this.gAddMemberFragment = gAddMemberFragment;
    }

    public void setFromAddMember(boolean isFromAddMember) {
        this.isFromAddMember = isFromAddMember;
    }

    public void setFromWarranty(boolean isFromWarranty) {
        this.isFromWarranty = isFromWarranty;
    }

    public void setMemberCardNumber(String memberCardNumber) {
        this.memberCardNumber = memberCardNumber;
    }

    public void setAdminCardNumber(String adminCardNumber) {
        this.adminCardNumber = adminCardNumber;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setGroupStatus(String groupStatus) {
        this.groupStatus = groupStatus;
    }

    public void setgNotificationsFragment(GNotificationsFragment gNotificationsFragment) {

        this.gNotificationsFragment = gNotificationsFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_terms_condition, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }


    /**
     * initialize views and data
     */
    private void initViews() {

        GUtils.setThemeColor(getActivity(), fragmentView);
        termsWebView = fragmentView.findViewById(R.id.termsWebView);
        termsWebView.setBackgroundColor(Color.TRANSPARENT);
        // Only the add-member flow makes the accept button visible here; otherwise it keeps the
        // layout's own visibility.
        if (isFromAddMember) {
            fragmentView.findViewById(R.id.tac_accepted).setVisibility(View.VISIBLE);
        }

        // This condition matches the routing in onClick, so the deny button is made visible only
        // when a deny has somewhere to go.
        if (gNotificationsFragment != null || (messageId != null && adminCardNumber != null && memberCardNumber != null && groupStatus != null)) {

            fragmentView.findViewById(R.id.tac_deny).setVisibility(View.VISIBLE);

        }


        // Example: with setFromAddMember(true) and setFromWarranty(true) both called, "group" is
        // still loaded, because this branch is checked first.
        if (isFromAddMember || isFromGroup) {
            setTermsData("group");
        } else if (isFromWarranty) {
            setTermsData("warranty");
        } else {
            setTermsData("general");
        }

    }

    /**
     * set onclick listener for views
     */
    private void setOnClickListener() {
        fragmentView.findViewById(R.id.tac_accepted).setOnClickListener(this);
        fragmentView.findViewById(R.id.tac_deny).setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tac_accepted:

                // The screen is removed first, and the chosen receiver is told afterwards.
                finishView();
                if (gNotificationsFragment != null) {

                    gNotificationsFragment.updateGroupMemberStatus(memberCardNumber, adminCardNumber, messageId, groupStatus);

                } else if (messageId != null && adminCardNumber != null && memberCardNumber != null && groupStatus != null) {

                    ((GHomeActivity) activityContext).updateGroupMemberStatus(memberCardNumber, adminCardNumber, messageId, groupStatus);
                } else {

                    // Acceptance is saved and the member addition resumed only in the add-member
                    // flow with a fragment reference; in other cases accept just closes the
                    // screen.
                    if (gAddMemberFragment != null && isFromAddMember) {

                        GUtils.setTACAccepted(activityContext, true);
                        gAddMemberFragment.addGroupMemberStatus();

                    }

                }
                break;
            case R.id.tac_deny:
                finishView();
                if (gNotificationsFragment != null) {

                    // Deny always reports GROUP_DELETE instead of the stored status.
                    gNotificationsFragment.updateGroupMemberStatus(memberCardNumber, adminCardNumber, messageId, GConstants.GROUP_DELETE);

                } else if (messageId != null && adminCardNumber != null && memberCardNumber != null && groupStatus != null) {

                    ((GHomeActivity) activityContext).updateGroupMemberStatus(memberCardNumber, adminCardNumber, messageId, GConstants.GROUP_DELETE);
                }
                break;
        }


    }

    /**
     * popBackStackImmediate removes the top back stack entry synchronously, so the callbacks that
     * follow run with this screen already gone.
     */
    private void finishView() {

        FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentManager.popBackStackImmediate();
        fragmentTransaction.commit();
    }

    /**
     * documentType becomes a path segment: "warranty", for example, yields a URL ending in
     * "webviews/terms/warranty?countryId=" followed by the stored country.
     */
    private void setTermsData(String documentType) {

        termsWebView.getSettings().setJavaScriptEnabled(true);
        termsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        termsWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL in this view keeps followed links inside
                // the terms WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Page loads reuse the base class loading indicator and end it in onPageFinished.
                requestDidStart();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                requestDidFinish();
            }

        });
        // the "api" path segment is swapped for the language code
        String termsUrl = GNetworkConstants.BASE_URL_MOBII.replace("api", PreferenceUtils.getLanguage(activityContext).equalsIgnoreCase("arabic") ? "ar" : "en") + "webviews/terms/" + documentType + "?countryId=" + PreferenceUtils.getCountryOfResidency(activityContext);
        // The page loads every time the view is created; the language segment is "ar" for "arabic"
        // and "en" for anything else.
        termsWebView.loadUrl(termsUrl);

    }


    /**
     * method to call api to fetch terms and condition data
     */
    private void getTermsData() {

        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("language", GUtils.getLanguageString(activityContext));
            StringEntity entity = new StringEntity(jsonObject.toString());
            GNetworkManager.postData(activityContext, "getTerms", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponseWrapper) {
                    requestDidFinish();
                    if (apiResponseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                        GTermsResponse gTermsResponse = gson.fromJson(apiResponseWrapper.getJsonObjectResponse().toString(), GTermsResponse.class);
                        if (gTermsResponse == null) {
                            return;
                        }
                        if (gTermsResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            if (isFromAddMember || isFromGroup) {
                                termsWebView.loadData(gTermsResponse.getData().getGroup(), "text/html", "UTF-8");
                            } else if (isFromWarranty) {
                                termsWebView.loadData(gTermsResponse.getData().getWarranty(), "text/html", "UTF-8");
                            } else {

                                termsWebView.loadData(gTermsResponse.getData().getGeneral(), "text/html", "UTF-8");
                            }


                        }
                    } else {
                        showToast(apiResponseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
