/*
 * Collects a new member's registration details, checks them locally and then with the server, and
 * moves on to the one-time-code screen. onCreate reads a partly filled GRegisterRequest from the
 * intent, builds the views and Facebook login, and prefills fields when Facebook data was passed
 * in. Pressing next runs validateProfile, then the profile/ValidateProfile call, then
 * statOTPActivity to fill the request, then getOTPMessage to post users/getOtp and hand the
 * request to GOTPSendActivity. The dial code (phoneSTDCode), the expected number length (maxsize)
 * and gRegisterRequest are shared between these steps.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.GTitleAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.model.GFaceBookUserData;
import com.garnovel.carrefourkuwait.request.GRegisterRequest;
import com.garnovel.carrefourkuwait.request.GValidateProfileRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.response.GValidateProfileResponse;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Click handler for every clickable view wired in setOnClickListener; the date field and its icon
 * both open the date picker.
 */
public class GRegisterActivity extends GBaseActivity implements View.OnClickListener {
    /**
     * Holds today's date; year, month and day are read from it once in initViews and become the
     * picker's starting date.
     */
    private Calendar calendar;

    private int year, month, day;
    /**
     * Comes from the intent extra "REGISTER_REQUEST"; both the Facebook prefill and
     * statOTPActivity write into it, so it must be present.
     */
    private GRegisterRequest gRegisterRequest;
    private CallbackManager callbackManager;
    /**
     * Dial code placed in front of the mobile number. It starts as the stored country code, or
     * GConstants.ID_UAE when none is stored, and statOTPActivity removes its "+" in place.
     */
    private String phoneSTDCode = "";
    private Spinner titleSpinner  , phoneCode;
    private EditText mobileNumberEditText;
    /**
     * Title sent with the request; defaults to titleArray[0] and is changed only through
     * setTitleName.
     */
    private String title;
    static final String[] titleArray = new String[]{"MR.", "MS.", "Mrs."};
    /**
     * Single-element array backing the phone-code spinner, so the spinner can only ever offer the
     * one resolved dial code.
     */
    String []countryCode;

    /**
     * Required mobile number length; starts at the general size and is narrowed per country in
     * setPhoneNumberLength. validateProfile needs an exact match.
     */
    int maxsize = GConstants.OTHERS_PHONE_NUMBER_SIZE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRegisterData();
        setContentView(R.layout.activity_register);
        GUtils.setThemeColor(this,findViewById(R.id.register_container));
        initFaceBook();
        initViews();
        setOnClickListener();
        if (getUserData() != null) {
            registerFaceBook(getUserData());
        }
    }



    private void initViews() {
        mobileNumberEditText= findViewById(R.id.mobile_number);
        // Stops a number from starting with zero as it is typed. If the field becomes exactly "0",
        // it is cleared and an error is shown. A pasted "05…" passes here, but validateProfile
        // rejects it later.
        mobileNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                if (number.length() == 1 && number.startsWith("0")) {
                    mobileNumberEditText.setText("");
                    mobileNumberEditText.setError(getResources().getString(R.string.edit_profile_phone_error));
                }
            }
        });
        // Sets the length limit before the dial code is resolved; both read the same stored
        // country code.
        setPhoneNumberLength();
        phoneSTDCode = PreferenceUtils.getCountryCode(this);
        if (phoneSTDCode == null) {
            phoneSTDCode = GConstants.ID_UAE;
        }
        countryCode = new String[1];
        countryCode[0] = phoneSTDCode;
        titleSpinner = findViewById(R.id.name_title);
        phoneCode = findViewById(R.id.spinner_phone_code);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        // The title spinner lists the title_array resource, while the value sent uses titleArray,
        // matched by position in setTitleName.
        GTitleAdapter adapter = new GTitleAdapter(this, R.layout.simple_spinner_list_item, getResources().getStringArray(R.array.title_array));
        titleSpinner.setAdapter(adapter);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(GRegisterActivity.this, R.layout.simple_spinner_list_item,countryCode);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        phoneCode.setAdapter(dataAdapter);
        // The listener runs only after the adapter is set, and every selection resolves back to
        // countryCode[0].
        setSelectedListener();
        title = titleArray[0];
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Picks the length for the stored country and caps the field to it. A null code or the UAE id
     * gives the UAE size, Bahrain and Kuwait get their own sizes, and any other code keeps the
     * general size set on the field.
     */
    private void setPhoneNumberLength(){

        EditText phoneNumberEditText = findViewById(R.id.mobile_number);
        String countryCode = PreferenceUtils.getCountryCode(this);

        // Without a stored country code the dial code falls back to the UAE id, and so does the length.
        if(countryCode == null || GConstants.ID_UAE.equals(countryCode)){
            maxsize = GConstants.UAE_PHONE_NUMBER_SIZE;
        }else if(GConstants.ID_BAHRAIN.equals(countryCode)){
            maxsize = GConstants.BAHRAIN_PHONE_NUMBER_SIZE;
        }else if(GConstants.ID_KUWAIT.equals(countryCode)){
            maxsize = GConstants.KUWAIT_PHONE_NUMBER_SIZE;
        }
        GUtils.setEditTextMaxLength(maxsize,phoneNumberEditText);
    }

    private void setSelectedListener() {

        phoneCode.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        phoneSTDCode = countryCode[0];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
    }

    /**
     * Reads the request passed by the previous screen; a missing extra leaves gRegisterRequest
     * null.
     */
    private void getRegisterData (){
        Intent intent = getIntent();
        gRegisterRequest = (GRegisterRequest) intent.getSerializableExtra("REGISTER_REQUEST");
    }


    private void setOnClickListener() {
        findViewById(R.id.register_next).setOnClickListener(this);
        findViewById(R.id.face_book_register_btn).setOnClickListener(this);
        findViewById(R.id.date_of_birth).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.date_of_birth_image).setOnClickListener(this);
        findViewById(R.id.name_title_spinner_text).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.date_of_birth:
                showDatePicker();
                break;
            case R.id.name_title_spinner_text:
                titleSpinner.performClick();
            break;
            case R.id.register_next:
                validateProfile();
                break;
            case R.id.face_book_register_btn:
                loginWithFaceBook();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.date_of_birth_image:
                showDatePicker();
        }
    }

    /**
     * Opens the dialog created in onCreateDialog. The id must match the one checked there.
     */
    private void showDatePicker() {
        showDialog(999);
    }


    /**
     * Managed-dialog callback. The platform builds the dialog once and reuses it, so its starting
     * date stays the date read in initViews. Future dates cannot be picked, and any other id
     * returns null.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            DatePickerDialog dialog = new DatePickerDialog(this, myDateListener, year, month, day);
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            return dialog;
        }
        return null;
    }

    /**
     * Checks the picked date against now again and ignores a date in the future. It adds one to
     * the month because the picker counts months from zero.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int year, int month, int day) {
                    Calendar c = Calendar.getInstance();
                    c.set(year, month, day);
                    long time = c.getTimeInMillis();
                    Date date = new Date(time);
                    Date now = new Date();
                    if(!date.after(now)){
                        showDate(year, month + 1, day);
                    }
                }
            };

    /**
     * Formats the date as dd/MM/yyyy with zero padding. For example, 5 March 2001 arrives as
     * (2001, 3, 5) and is shown as "05/03/2001". This text is both the age check's input and the
     * birthdate that is sent.
     */
    private void showDate(int year, int month, int day) {
        String monthString;
        if (month < 10) {
            monthString = "0" + month;
        } else {
            monthString = String.valueOf(month);
        }
        String dayString;
        if (day < 10) {
            dayString = "0" + day;
        } else {
            dayString = String.valueOf(day);
        }
        GUtils.setValueToView(findViewById(R.id.date_of_birth), dayString + "/" + monthString + "/" + year);
    }

    /**
     * Runs the local checks in order and stops at the first failure with a toast: required fields,
     * email format, exact length against maxsize, the age difference returned by
     * GUtils.calculateAgeDifference (below 4745 is rejected), and no leading zero. Only then does
     * it ask the server whether the member already exists.
     */
    private void validateProfile() {
        String mobileNo = GUtils.getValueFromView(findViewById(R.id.mobile_number));
        // A null value from any required field, including the title text, counts as missing.
        if (mobileNo == null || GUtils.getValueFromView(findViewById(R.id.email_id)) == null
                || GUtils.getValueFromView(findViewById(R.id.first_name)) == null
                || GUtils.getValueFromView(findViewById(R.id.date_of_birth)) == null
                || GUtils.getValueFromView(findViewById(R.id.name_title_spinner_text)) == null
                || GUtils.getValueFromView(findViewById(R.id.last_name)) == null) {

            showToast(getResources().getString(R.string.all_field_mandatory));
            return;
        }

        if (!GUtils.isEmailValid(GUtils.getValueFromView(findViewById(R.id.email_id)))) {
            showToast(getResources().getString(R.string.error_email_validate));
            return;
        }
        // The length must equal maxsize exactly, so both short and long numbers are rejected.
        if (mobileNo.length() != maxsize) {
            showToast(getResources().getString(R.string.edit_profile_phone_number_valid));
            return;
        }
        if (GUtils.calculateAgeDifference(GUtils.getValueFromView(findViewById(R.id.date_of_birth))) < 4745L) {
            showToast(getResources().getString(R.string.edit_profile_date_birth_error));
            return;
        }

        if (mobileNo.startsWith("0")) {
            showToast(getResources().getString(R.string.edit_profile_phone_error));
            return;
        }

        // The loading state starts before the request is built, so the catch ends it if building
        // or posting throws.
        try {
            requestDidStart();
            GValidateProfileRequest request = new GValidateProfileRequest();
            request.setBrand("happyME");
            request.setSource("Mobile Device");
            // The number sent is the dial code without "+" followed by the typed digits. For
            // example, "+971" and "501234567" give "971501234567".
            request.setMobileno(phoneSTDCode.replace("+","")+ GUtils.getValueFromView(findViewById(R.id.mobile_number)));
            request.setEmailid(GUtils.getValueFromView(findViewById(R.id.email_id)));
            Gson gson = new Gson();
            String jsonString = gson.toJson(request);
            StringEntity entity = new StringEntity(jsonString, "UTF-8");

            GNetworkManager.post(this, "profile/ValidateProfile", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    // A successful call with an existing user only shows the server status. A new
                    // user continues to statOTPActivity, and a null parse result does nothing.
                    if (responseWrapper.isSuccess()) {
                        try {
                            Gson gson = new Gson();
                            GValidateProfileResponse profileResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), GValidateProfileResponse.class);
                            if (profileResponse != null) {
                                if (profileResponse.getIsUserExist()) {
                                    showToast(profileResponse.getStatus());
                                } else {
                                    statOTPActivity();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        requestDidFinish();
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }
    }

    /**
     * Copies every form value and device detail into the shared request, then asks for the code.
     * The "+" is removed from phoneSTDCode itself, so later uses see the bare digits.
     */
    private void statOTPActivity() {
        gRegisterRequest.setBrand("happyME");
        gRegisterRequest.setSource("Mobile Device");
        if(phoneSTDCode.contains("+")){
            phoneSTDCode= phoneSTDCode.replace("+","");
        }
        gRegisterRequest.setMobileno(phoneSTDCode + GUtils.getValueFromView(findViewById(R.id.mobile_number)));
        gRegisterRequest.setCountryofresidenceid(PreferenceUtils.getCountryOfResidency(this));
        gRegisterRequest.setEmailid(GUtils.getValueFromView(findViewById(R.id.email_id)));
        gRegisterRequest.setFname(GUtils.getValueFromView(findViewById(R.id.first_name)));
        gRegisterRequest.setLname(GUtils.getValueFromView(findViewById(R.id.last_name)));
        gRegisterRequest.setLanguage(GUtils.getLanguageString(this));
        gRegisterRequest.setSystemid("");
        gRegisterRequest.setBirthdate(GUtils.getValueFromView(findViewById(R.id.date_of_birth)));
        gRegisterRequest.setCarrier(GUtils.getCarrierName(this));
        gRegisterRequest.setOsversion(GUtils.getOsVersion());
        gRegisterRequest.setDevicetype("Android");
        gRegisterRequest.setDeviceid(PreferenceUtils.getDeviceToken(this));
        gRegisterRequest.setModel(GUtils.getDeviceModel());
        // The referral code is copied as read; unlike the other fields, validateProfile does not
        // check it.
        gRegisterRequest.setReferrecode(GUtils.getValueFromView(findViewById(R.id.referal_code)));
        gRegisterRequest.setTitle(title);
        getOTPMessage(gRegisterRequest);
    }

    /**
     * Posts mobile, email, first name and country of residence to users/getOtp. On success it
     * shows any non-empty status and opens GOTPSendActivity with the filled request. A failure
     * shows the server message and stays on this screen.
     */
    private void getOTPMessage(final GRegisterRequest registerRequest){
        try{
            requestDidStart();
            JSONObject json = new JSONObject();
            json.put("mobile", phoneSTDCode.replace("+","")+ GUtils.getValueFromView(findViewById(R.id.mobile_number)));
            json.put("email", registerRequest.getEmailid());
            json.put("name", registerRequest.getFname());
            json.put("countryId",PreferenceUtils.getCountryOfResidency(this));

            StringEntity entity = new StringEntity(json.toString(), "UTF-8");
            // Uses postData, not the post used for validation, so the two calls go through
            // different GNetworkManager methods.
            GNetworkManager.postData(GRegisterActivity.this, "users/getOtp", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        Gson gson = new Gson();
                        GBaseResponseBean  baseResponseBean = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (baseResponseBean != null && baseResponseBean.getStatus() != null && baseResponseBean.getStatus().length() > 0) {
                            showToast(baseResponseBean.getStatus());
                        }
                        Intent intent = new Intent(GRegisterActivity.this,GOTPSendActivity.class);
                        intent.putExtra("REGISTER_REQUEST", registerRequest);
                        startActivity(intent);
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the screen view each time the screen comes to the front, not only when it is first
     * created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("registration_screen");
    }

    /**
     * Logs out of any current Facebook session first, so each press starts a fresh login with the
     * permission list below. The result comes back through onActivityResult to the callback
     * registered in initFaceBook.
     */
    private void loginWithFaceBook() {
        if (GUtils.isInternetOn(GRegisterActivity.this)) {
            LoginManager.getInstance().logOut();
            List<String> permissionNeeds = Arrays.asList("basic_info", "user_location",
                    "public_profile", "email", "user_birthday", "user_about_me");
            LoginManager.getInstance().logInWithReadPermissions(GRegisterActivity.this, permissionNeeds);
        } else {
            showToast(getResources().getString(R.string.no_network));
        }
    }

    /**
     * Creates the callback manager that onActivityResult forwards to. After a successful login it
     * requests the listed profile fields and parses them into GFaceBookUserData for
     * registerFaceBook. Cancel and error are only logged.
     */
    private void initFaceBook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    // The loading state started here is ended at the end of
                                    // registerFaceBook, so a parse failure leaves it running.
                                    requestDidStart();
                                    Gson gson = new Gson();
                                    GFaceBookUserData faceBookUserData = gson.fromJson(object.toString(), GFaceBookUserData.class);
                                    registerFaceBook(faceBookUserData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,link,email,picture,first_name,last_name,gender,birthday,location");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                GLog.log("Cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                GLog.log(error.getStackTrace() + "");
            }
        });
    }


    /**
     * Prefills the form from Facebook data and stores the Facebook id and a picture address built
     * from it on the shared request. A known email is written in, locked against editing and
     * greyed out. Last name and first name are set only when present.
     */
    private void registerFaceBook(GFaceBookUserData faceBookUserData) {
        GUtils.setValueToView(findViewById(R.id.first_name), faceBookUserData.getName());
        if (faceBookUserData.getEmail() != null) {
            GUtils.setValueToView(findViewById(R.id.email_id), faceBookUserData.getEmail());
            findViewById(R.id.email_id).setEnabled(false);
            ((EditText)findViewById(R.id.email_id)).setTextColor(Color.GRAY);
        }
        if (faceBookUserData.getLastName() != null) {
            GUtils.setValueToView(findViewById(R.id.last_name), faceBookUserData.getLastName());
        }

        if (faceBookUserData.getName() != null) {
            GUtils.setValueToView(findViewById(R.id.first_name), faceBookUserData.getName());
        }
        gRegisterRequest.setFbid(faceBookUserData.getId());
        gRegisterRequest.setFbcustomerpicurl("https://graph.facebook.com/" + faceBookUserData.getId() + "/picture?type=large");

        // Register Tracking
        GApplication.getInstance().trackEvent("Registration", "Facebook register", "");

        requestDidFinish();
    }

    /**
     * Returns the Facebook data passed by the previous screen, or null when none was sent, in
     * which case onCreate skips the prefill.
     */
    private GFaceBookUserData getUserData() {
        Intent intent = getIntent();
        return (GFaceBookUserData) intent.getSerializableExtra("FACE_BOOK_VALUES");
    }


    /**
     * Forwards results to the Facebook callback manager, which must already have been created by
     * initFaceBook during onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Public so code outside this class can set the title. The stored title comes from titleArray
     * by position, while the visible text is the passed string, and the dropdown is closed first.
     */
    public void setTitleName(String title, int position) {
        GUtils.hideSpinnerDropDown(titleSpinner);
        this.title = titleArray[position];
        GUtils.setValueToView(findViewById(R.id.name_title_spinner_text), title);
    }
}
