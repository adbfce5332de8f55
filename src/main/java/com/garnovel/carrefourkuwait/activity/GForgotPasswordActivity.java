/*
 * Handles a password reset with two chained requests. The user enters an email or a mobile number,
 * and typing in one clears the other. Submit validates the input and posts to
 * profile/ForgotPassword. If the reply says the user exists, a second request to password/sendMail
 * sends the card number, email and name taken from that reply. The screen then finishes, whether
 * the reply was a success or a failure. The phone-code spinner holds only the single code read
 * from preferences.
 */
package com.garnovel.carrefourkuwait.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GForgotPasswordRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.response.GForgotPasswordResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GForgotPasswordActivity extends GBaseActivity implements View.OnClickListener {

    private Spinner phoneCode;
    private EditText phoneNumber, email;
    /**
     * A one-element array built from the stored country code, so the spinner offers exactly one
     * choice.
     */
    private String[] countryCode;
    /**
     * Prefixed to the mobile number with any "+" removed when the request is built.
     */
    private String phoneSTDCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GUtils.setStatusBarColor(this);
        setContentView(R.layout.activity_forgot_password);
        GUtils.setThemeColor(this, findViewById(R.id.forgot_password_container));
        initViews();
        setOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("forgot_password_screen");
    }

    private void initViews() {
        phoneSTDCode = PreferenceUtils.getCountryCode(this);
        countryCode = new String[]{phoneSTDCode};
        phoneCode = findViewById(R.id.spinner_phone_code);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                R.layout.simple_spinner_list_item, countryCode);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phoneCode.setAdapter(arrayAdapter);
        phoneCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 is the only entry, so any selection yields the same code.
                phoneSTDCode = countryCode[0];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        email = findViewById(R.id.forgot_email);
        phoneNumber = findViewById(R.id.forgot_mobile);
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the other field fires that field's watcher with empty text, which trims
                // to length 0, so the two watchers do not loop.
                if (charSequence.toString().trim().length() > 0) {
                    phoneNumber.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().trim().length() > 0) {
                    email.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setOnClickListener() {
        findViewById(R.id.forgot_password_submit).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_password_submit:
                forgotPassword();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void forgotPassword() {
        // At least one of the two fields must give a value; the watchers normally leave just one
        // filled.
        if (GUtils.getValueFromView(phoneNumber) != null || GUtils.getValueFromView(email) != null) {
            if (GUtils.getValueFromView(email) != null) {
                if (!GUtils.isEmailValid(GUtils.getValueFromView(email))) {
                    showToast(getResources().getString(R.string.error_email_validate));
                    return;
                }
            }

            // A leading zero is rejected because the country code is prepended, e.g. code "+12"
            // and number "3456789" become "123456789".
            if (phoneNumber.getText().toString().startsWith("0")) {
                showToast(getResources().getString(R.string.edit_profile_phone_error));
                return;
            }
            try {
                requestDidStart();
                GForgotPasswordRequest gForgotPasswordRequest = new GForgotPasswordRequest();
                gForgotPasswordRequest.setBrand("happyME");
                gForgotPasswordRequest.setSource("Mobile Device");
                // The mobile number is set only when entered, while emailid is always set and may
                // be null.
                if (GUtils.getValueFromView(phoneNumber) != null) {
                    gForgotPasswordRequest.setMobileno(phoneSTDCode.replace("+", "") + GUtils.getValueFromView(phoneNumber));
                }
                gForgotPasswordRequest.setLanguage(GUtils.getLanguageString(this));
                gForgotPasswordRequest.setEmailid(GUtils.getValueFromView(email));
                GsonBuilder gsonBuilder = new GsonBuilder();
                // serializeNulls makes an absent email or mobile appear as an explicit JSON null
                // instead of being left out.
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                String data = gson.toJson(gForgotPasswordRequest);
                GNetworkManager.post(this, "profile/ForgotPassword", new StringEntity(data, "UTF-8"),
                        new GNetworkManager.NetworkInterface() {
                            @Override
                            public void onResponse(GApiResponseWrapper responseWrapper) {
                                requestDidFinish();
                                if (responseWrapper.isSuccess()) {
                                    try {
                                        GForgotPasswordResponse gForgotPasswordResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GForgotPasswordResponse.class);
                                        if (gForgotPasswordResponse != null) {
                                            // Only an existing user leads to the mail request; an
                                            // unknown user, like a failed call, gets a toast and
                                            // the screen closes.
                                            if (gForgotPasswordResponse.getIsUserExist()) {
                                                callForgotPasswordApi(gForgotPasswordResponse);
                                            } else {
                                                showToast(gForgotPasswordResponse.getStatus());
                                                finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showToast(responseWrapper.getMessage());
                                    finish();
                                }
                            }
                        });
            } catch (Exception e) {
                requestDidFinish();
                e.printStackTrace();
            }
        } else {
            showToast(getResources().getString(R.string.email_mobile_valid));
        }
    }

    /**
     * Uses postData rather than post. The body is a JSONObject built from the first reply's card
     * number, email and name plus the current language.
     */
    private void callForgotPasswordApi(final GForgotPasswordResponse gForgotPasswordResponse) {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cardnumber", gForgotPasswordResponse.getCardnumber());
            jsonObject.put("email", gForgotPasswordResponse.getEmailid());
            jsonObject.put("language", GUtils.getLanguageString(this));
            jsonObject.put("name", gForgotPasswordResponse.getName());
            GNetworkManager.postData(this, "password/sendMail", new StringEntity(jsonObject.toString(), "UTF-8"),
                    new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper responseWrapper) {
                            requestDidFinish();
                            if (responseWrapper.isSuccess()) {
                                // This parse is not inside its own try, unlike the one in
                                // forgotPassword.
                                GBaseResponseBean baseResponseBean = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                                if (baseResponseBean != null) {
                                    showToast(baseResponseBean.getStatus());
                                }
                            } else {
                                showToast(responseWrapper.getMessage());
                            }
                            // Runs for both success and failure, so the screen always closes after
                            // the mail request answers.
                            finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
