/*
 * This is the second registration step. It takes the partly filled GRegisterRequest passed in the
 * intent, collects password, nationality and terms acceptance, and posts the result to
 * profile/CreateProfile. On creation it also posts to profile/FetchNationality. The parsed reply
 * is kept in gFetchCountryResponse and feeds the searchable country dialog, whose pick stores the
 * id in countryOfNationalityId and the name in the nationality_text view. register validates the
 * form in a fixed order and stops at the first failing check with a toast. Each network call is
 * bracketed by requestDidStart and requestDidFinish.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.CountryCodeListAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.model.FetchCountryData;
import com.garnovel.carrefourkuwait.request.GBaseRequestBean;
import com.garnovel.carrefourkuwait.request.GRegisterRequest;
import com.garnovel.carrefourkuwait.response.GFetchCountryResponse;
import com.garnovel.carrefourkuwait.response.GUserDataResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

public class GPasswordSetActivity extends GBaseActivity implements View.OnClickListener {

    // request
    private GRegisterRequest gRegisterRequest;
    /**
     * Kept in a field so that the retry on status code 60000 resends exactly the same body without
     * rebuilding it from the form.
     */
    private StringEntity registerEntity;

    // views
    private Spinner countrySpinner;
    /**
     * Starts empty and changes only through setNationality; register copies whatever it holds into
     * the request.
     */
    private String countryOfNationalityId = "";
    private CheckBox communicationCheckBox;
    private CheckBox termsCheckBox;

    /**
     * Limits the status-60000 retry to one per activity instance. Once it is false, a later 60000
     * reply produces only the status toast.
     */
    private boolean isFirstTimeError = true;
    /**
     * Stays null until a nationality reply has been parsed. showCountryDialog uses that null to
     * trigger another fetch instead of opening an empty dialog.
     */
    private GFetchCountryResponse gFetchCountryResponse;

    // dialog
    private CountryCodeListAdapter countryCodeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the request before any view exists, since it needs only the intent. register later
        // adds the password and nationality id to this same object.
        getRegisterData();
        setContentView(R.layout.activity_password_set);
        GUtils.setThemeColor(this, findViewById(R.id.password_set_container));

        // termsCheckBox, which register reads on a click, is only assigned in initViews. Clicks
        // are delivered after onCreate returns, by which time initViews has run.
        setOnClickListener();

        fetchNationality();

        initViews();
    }

    /*
    * getting register data from request
     */
    private void getRegisterData() {
        gRegisterRequest = (GRegisterRequest) getIntent().getSerializableExtra("REGISTER_REQUEST");
    }

    /**
     * init all views
     */
    private void initViews() {

        countrySpinner = findViewById(R.id.nationality_spinner);
        termsCheckBox = findViewById(R.id.terms_check_box_register);
        communicationCheckBox = findViewById(R.id.communicate_check_box_register);
    }

    /**
     * set on click listener to all views
     */
    private void setOnClickListener() {
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.nationality_spinner_drop_down).setOnClickListener(this);
        findViewById(R.id.terms_text_register).setOnClickListener(this);
        findViewById(R.id.nationality_text).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                register();
                break;
            case R.id.nationality_spinner_drop_down:
                showCountryDialog();
                break;
            case R.id.nationality_text:
                showCountryDialog();
                break;
            case R.id.terms_text_register:
                startActivityForClass(GTermsConditionActivity.class, false);
                break;
            default:
                break;
        }
    }

    /**
     * fetch all nationalities to spinner
     */
    private void fetchNationality() {
        try {
            // Paired with requestDidFinish in the response callback. Any exception thrown before
            // the post is made is caught below, and requestDidFinish is then not reached.
            requestDidStart();
            GBaseRequestBean gBaseRequestBean = new GBaseRequestBean();
            // Brand and source are fixed strings; only the language varies, taken from GUtils for
            // the current context.
            gBaseRequestBean.setBrand("happyME");
            gBaseRequestBean.setSource("Mobile Device");
            gBaseRequestBean.setLanguage(GUtils.getLanguageString(this));

            Gson gson = new Gson();
            String jsonSendString = gson.toJson(gBaseRequestBean);
            GNetworkManager.post(this, "profile/FetchNationality", new StringEntity(jsonSendString), new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {

                    // dismiss progress dialog
                    requestDidFinish();
                    // A failed wrapper shows its message but still falls through to parsing. Any
                    // exception raised there is caught below and only printed.
                    if (!responseWrapper.isSuccess()) {
                        showToast(responseWrapper.getMessage());
                    }

                    try {

                        Gson gson = new Gson();
                        gFetchCountryResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), GFetchCountryResponse.class);

                        // success response
                        if (gFetchCountryResponse != null) {

                            // Only a SUCCESS_CODE reply hands its list on; any other code shows
                            // the reply's status text instead.
                            if (gFetchCountryResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {

                                populateCountrySpinner(gFetchCountryResponse.getData());

                            } else {
                                showToast(gFetchCountryResponse.getStatus());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method to validate input and do registration
     */
    private void register() {
        // Checks run in this order: both password fields present, password at least
        // GConstants.PASSWORD_LENGTH long, the two fields equal, nationality text present, terms
        // box ticked. For example, two long-enough entries "abc123" and "abc124" stop at the
        // mismatch toast, and no request is sent.
        try {
            // check all field not be blank and confirm the both password same before calling api
            if (GUtils.getValueFromView(findViewById(R.id.password)) != null && GUtils.getValueFromView(findViewById(R.id.confirm_password)) != null) {

                // if password length is less than the required length
                if (GUtils.getValueFromView(findViewById(R.id.password)).length() < GConstants.PASSWORD_LENGTH) {
                    showToast(getResources().getString(R.string.error_password_length));
                } else if (GUtils.getValueFromView(findViewById(R.id.password)).equals(GUtils.getValueFromView(findViewById(R.id.confirm_password)))) {

                    // nationality spinner is mandatory
                    if (GUtils.getValueFromView(findViewById(R.id.nationality_text)) != null) {

                        // This returns before requestDidStart, so a missing tick never leaves a
                        // progress dialog showing.
                        if (!termsCheckBox.isChecked()) {
                            showToast(getResources().getString(R.string.register_terms_condition_message));
                            return;
                        }

                        //start progress dialog
                        requestDidStart();

                        gRegisterRequest.setPassword(GUtils.getValueFromView(findViewById(R.id.password)));
                        gRegisterRequest.setNationalityid(countryOfNationalityId);

                        Gson gson = new Gson();
                        String jsonSendString = gson.toJson(gRegisterRequest);
                        // Encodes the JSON explicitly as UTF-8; the single-argument StringEntity
                        // constructor used in fetchNationality falls back to the library's default
                        // charset.
                        registerEntity = new StringEntity(jsonSendString, "UTF-8");
                        // The entity is stored in registerEntity before the call because the
                        // response callback may resend it.
                        callRegisterApi(registerEntity);


                    } else {
                        showToast(getResources().getString(R.string.select_nationality));
                    }

                } else {
                    showToast(getResources().getString(R.string.error_password_mismatch));
                }

            } else {

                // all field mandatory
                showToast(getResources().getString(R.string.all_field_mandatory));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callRegisterApi(StringEntity entity) {
        GNetworkManager.post(this, "profile/CreateProfile", entity, new GNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(GApiResponseWrapper responseWrapper) {

                try {
                    // dismiss progress dialog
                    requestDidFinish();
                    // Only a successful wrapper is parsed; otherwise its message is shown as a
                    // toast.
                    if (responseWrapper.isSuccess()) {

                        Gson gson = new Gson();
                        GUserDataResponse gUserDataResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), GUserDataResponse.class);

                        // success response
                        if (gUserDataResponse != null) {

                            // show status on toast
                            showToast(gUserDataResponse.getStatus());
                            // The status text has already been toasted for every parsed reply,
                            // whether it succeeded or not.
                            if (gUserDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // Saves the returned profile fields through GUtils before any
                                // navigation, so the next screen can read them.
                                GUtils.setUserName(GPasswordSetActivity.this, gUserDataResponse.getData().getFname());
                                GUtils.setCardNumber(GPasswordSetActivity.this, gUserDataResponse.getData().getCardnumber());
                                GUtils.setUniqueSessionId(GPasswordSetActivity.this, gUserDataResponse.getData().getUniquesessionid());
                                GUtils.setCurrentEmail(GPasswordSetActivity.this, gUserDataResponse.getData().getEmail());
                                GUtils.setProfilePic(GPasswordSetActivity.this, gUserDataResponse.getData().getProfilerurl());
                                GUtils.setPassword(GPasswordSetActivity.this, gUserDataResponse.getData().getPassword());
                                GUtils.setTotalPoints(GPasswordSetActivity.this, gUserDataResponse.getData().getPointstotal());
                                GUtils.setPhoneNumber(GPasswordSetActivity.this, gUserDataResponse.getData().getMobileno());
                                GUtils.setReferralCode(GPasswordSetActivity.this, gUserDataResponse.getData().getReferralcode());

                                // Finishes this activity and the ones below it in the task that
                                // share its affinity, so Back from the home screen does not return
                                // into the registration flow.
                                ActivityCompat.finishAffinity(GPasswordSetActivity.this);

                                GApplication.getInstance().trackEvent("Registration", "Register complete", "");
                                startActivityForClass(GHomeActivity.class, true);
                            } else if (isFirstTimeError && gUserDataResponse.getStatusCode() == 60000) {

                                // The flag is cleared before resending. Example: first reply 60000
                                // sends one retry; if that reply is also 60000, neither branch
                                // matches and only the toast appears. requestDidStart is called
                                // again because requestDidFinish has already run for the first
                                // reply.
                                isFirstTimeError = false;
                                //start progress dialog
                                requestDidStart();
                                callRegisterApi(registerEntity);
                            }

                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * method to show country dialog
     */
    private void showCountryDialog() {
        // Until the nationalities have arrived there is no list to show: they are asked for again.
        if (gFetchCountryResponse == null) {
            fetchNationality();
            return;
        }
        // A new dialog and a new adapter are built on every open, so a previous search never
        // carries over.
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_list);

        final EditText countryEditText = dialog.findViewById(R.id.countryEditText);

        countryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters from the full fetched list on every keystroke, not from the last
                // filtered result, so deleting characters widens the results again. The match is a
                // case-insensitive substring: for example, "WAI" matches "Kuwait". Entries with a
                // null name are skipped.
                if(countryEditText.getText().length() > 0) {
                    String searchText = countryEditText.getText().toString();
                    List<FetchCountryData> list = new ArrayList<>();
                    for(FetchCountryData country : gFetchCountryResponse.getData()) {
                        if(country != null && country.getName() != null && country.getName().toLowerCase().contains(searchText.toLowerCase())) {
                            list.add(country);
                        }
                    }
                    countryCodeListAdapter.setCountry(list);
                    countryCodeListAdapter.notifyDataSetChanged();
                } else if (countryEditText.getText().length() == 0) {
                    countryCodeListAdapter.setCountry(gFetchCountryResponse.getData());
                    countryCodeListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        final ListView countryListView = dialog.findViewById(R.id.countryListView);
        // Stored in the field because both the search watcher and the item-click listener reach
        // the adapter through it.
        countryCodeListAdapter = new CountryCodeListAdapter(this, gFetchCountryResponse.getData());
        countryListView.setAdapter(countryCodeListAdapter);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Looks up position i in the adapter's own list rather than the full response,
                // which matters once a search has narrowed the list.
                List<FetchCountryData> list = countryCodeListAdapter.getCountry();
                if (list != null && list.size() > 0) {
                    setNationality(list.get(i).getName(), list.get(i).getId());
                }

                // The dialog closes on any tap, even when the list is empty and no nationality is
                // set.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void populateCountrySpinner(List<FetchCountryData> countryList) {
    }

    /**
     * The id is what register sends. The name written into nationality_text is what register's
     * mandatory-nationality check reads.
     */
    public void setNationality(String nationality, String id) {
        countryOfNationalityId = id;
        GUtils.setValueToView(findViewById(R.id.nationality_text), nationality);
    }
}
