/*
 * Lets the user choose a country of residence from a list fetched from the server, then continues
 * to sign-in or, for a guest, to registration. onCreate clears the first-launch flag, builds the
 * screen and posts the fetch. A successful response fills the spinner through an adapter that is
 * handed this activity. setCountryData is the public entry that records a pick: it keeps the id in
 * countryOfResidenceId and in preferences and writes the name into the country text view.
 * startSignInActivity later reads both, and it proceeds only once that text view holds a value.
 */
package com.garnovel.carrefourkuwait.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.GFetchCountryAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.request.GBaseRequestBean;
import com.garnovel.carrefourkuwait.request.GRegisterRequest;
import com.garnovel.carrefourkuwait.response.GFetchCountryResidenceResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GCountrySelectionActivity extends GBaseActivity implements View.OnClickListener {

    /**
     * Has no adapter until the fetch succeeds; the country text and its drop-down icon open it
     * through performClick.
     */
    private Spinner fetchCountrySpinner;
    /**
     * Stays empty until setCountryData runs, and is written to preferences unchanged when Next is
     * pressed.
     */
    private String countryOfResidenceId = "";
    private GRegisterRequest gRegisterRequest;
    /**
     * Read from the "IS_GUEST" extra and false when absent; it decides whether Next leads to
     * registration or to sign-in.
     */
    private boolean isGuest = false;

    /*
          CALL BACK METHODS
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGuest = getIntent().getBooleanExtra("IS_GUEST", false);
        GUtils.setStatusBarColor(this);
        GUtils.setFirstTimeLaunch(this, false);
        setContentView(R.layout.activity_country_selection);
        GUtils.setThemeColor(this, findViewById(R.id.country_selection_container));
        initViews();
        setOnClickListener();
        setToolbarTitleFullLogo();
        // The checked exception comes from building the StringEntity inside fetchCountry, and here
        // it is only logged.
        try {
            fetchCountry();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("country_selection_screen");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_selection_next:
                startSignInActivity();
                break;
            // Both the visible country text and its drop-down icon stand in for the spinner, so
            // tapping either opens its list.
            case R.id.country_text:
                fetchCountrySpinner.performClick();
                break;
            case R.id.country_text_drop_down:
                fetchCountrySpinner.performClick();
                break;
        }
    }

    /*
          INNER MEHTODS
     */
    private void initViews() {
        fetchCountrySpinner = findViewById(R.id.fetch_country_recidency_spinner);
    }

    private void setOnClickListener() {
        findViewById(R.id.country_selection_next).setOnClickListener(this);
        findViewById(R.id.country_text).setOnClickListener(this);
        findViewById(R.id.country_text_drop_down).setOnClickListener(this);
    }

    private void startSignInActivity() {
        // The gate is the country text view, not the id field, so a country must have been shown
        // there by setCountryData; otherwise a toast asks for one.
        if (GUtils.getValueFromView(findViewById(R.id.country_text)) != null) {
            PreferenceUtils.setCountryOfResidency(this, countryOfResidenceId);
            if (isGuest) {
                // The guest path sends a request that carries only the country id as the
                // "REGISTER_REQUEST" extra; putExtra needs GRegisterRequest to be Serializable or
                // Parcelable.
                gRegisterRequest = new GRegisterRequest();
                gRegisterRequest.setCountryofresidenceid(countryOfResidenceId);
                Intent intent = new Intent(GCountrySelectionActivity.this, GRegisterActivity.class);
                intent.putExtra("REGISTER_REQUEST", gRegisterRequest);
                startActivity(intent);
            } else {
                startActivityForClass(GSignInActivity.class, false);
            }
        } else {
            showToast(getResources().getString(R.string.please_select_country));
        }
    }

    //call for fetch country
    private void fetchCountry() throws UnsupportedEncodingException {
        // The progress indicator starts before the request is built, and the callback's first step
        // ends it whatever the outcome.
        requestDidStart();
        GBaseRequestBean gBaseRequestBean = new GBaseRequestBean();
        gBaseRequestBean.setBrand("happyME");
        gBaseRequestBean.setSource("Mobile Device");
        gBaseRequestBean.setLanguage(GUtils.getLanguageString(this));
        // Gson turns the bean's fields into the JSON body; this StringEntity is built without
        // naming a charset.
        String data = new Gson().toJson(gBaseRequestBean);
        GNetworkManager.post(this, "profile/FetchCountryofResidence", new StringEntity(data), new GNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(GApiResponseWrapper responseWrapper) {
                requestDidFinish();
                // Three outcomes: a failed call toasts the wrapper's message; a status code other
                // than SUCCESS_CODE toasts the server status; otherwise the list fills the
                // spinner. A null parse result or any exception leaves the spinner empty, and
                // exceptions are only logged.
                if (responseWrapper.isSuccess()) {
                    try {
                        GFetchCountryResidenceResponse gFetchCountryResidenceResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GFetchCountryResidenceResponse.class);
                        if (gFetchCountryResidenceResponse != null) {
                            if (gFetchCountryResidenceResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                populateCountrySpinner(gFetchCountryResidenceResponse.getData());
                            } else {
                                showToast(gFetchCountryResidenceResponse.getStatus());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(responseWrapper.getMessage());
                }
            }
        });
    }

    private void populateCountrySpinner(List<GFetchCountryResidenceResponse.GCountry> data) {
        // The activity is passed both as context and as a later argument, which is how the adapter
        // can reach setCountryData.
        GFetchCountryAdapter adapter = new GFetchCountryAdapter(this, R.layout.simple_spinner_list_item, data, this, null);
        fetchCountrySpinner.setAdapter(adapter);
    }

    /**
     * Closes the drop-down first, then stores the id in the field and in preferences and shows the
     * name. The country code also goes to preferences; GForgotPasswordActivity reads a code back
     * through PreferenceUtils.getCountryCode.
     */
    public void setCountryData(String name, String countryId, String countryCode) {
        GUtils.hideSpinnerDropDown(fetchCountrySpinner);
        countryOfResidenceId = countryId;
        PreferenceUtils.setCountryOfResidency(this, countryId);
        GUtils.setValueToView(findViewById(R.id.country_text), name);
        PreferenceUtils.saveCountryCode(this, countryCode);
    }

    /**
     * These base-class hooks turn off the update dialog and turn on the cancel button for this
     * screen; what the base class does with the answers is defined there.
     */
    @Override
    public boolean showUpdateDialog() {
        return false;
    }

    @Override
    public boolean shouldShowCancelButton() {
        return true;
    }
}
