/*
 * Lets a signed-in user replace the saved mobile number. onClick checks the typed current number
 * against the saved one and validates the new number. showPasswordDialog then asks for the account
 * password, and getOTPMessage requests an OTP for the new number. On success, showOPTView passes a
 * ready update request to an OTP entry screen that is added on top. The dial codes live in fields
 * shared by the listeners, onClick and the network callback, and are stripped of "+" before being
 * joined to the typed digits.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GUpdateEmailMobileRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GEditPhoneNumberFragment extends GBaseFragment implements View.OnClickListener {

    private View fragmentView;
    private String[] countryCode;
    private Spinner currentCodeSpinner, newCodeSpinner;
    private Dialog passwordDialog;
    /**
     * Dial codes for the current and new numbers. Both start as the saved country code, and
     * phoneSTDNew loses any "+" once the form is submitted.
     */
    private String phoneSTDCurrent, phoneSTDNew;

    int maxsize = GConstants.OTHERS_PHONE_NUMBER_SIZE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_edit_phone_number, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {

        // Seeding both codes from preferences lets onClick compare numbers even if no spinner
        // event has fired yet.
        phoneSTDCurrent = PreferenceUtils.getCountryCode(activityContext);
        phoneSTDNew = phoneSTDCurrent;

        // A one-element array, so each spinner can offer only the saved code. Both listeners read
        // index 0 whatever position is reported.
        countryCode = new String[1];
        countryCode[0]= phoneSTDCurrent;


        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        fragmentView.findViewById(R.id.phone_change).setOnClickListener(this);
        // The text views sit over the spinners, and onClick forwards their taps to performClick so
        // the dropdown opens.
        fragmentView.findViewById(R.id.spinner_phone_code_new_number_text).setOnClickListener(this);
        fragmentView.findViewById(R.id.spinner_phone_code_current_number_text).setOnClickListener(this);

        currentCodeSpinner = fragmentView.findViewById(R.id.spinner_phone_code_current_number);
        newCodeSpinner = fragmentView.findViewById(R.id.spinner_phone_code_new_number);

        ArrayAdapter<String> arrayAdapterCurrent = new ArrayAdapter<String>(activityContext,
                R.layout.simple_spinner_list_item, countryCode);
        arrayAdapterCurrent
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currentCodeSpinner.setAdapter(arrayAdapterCurrent);

        ArrayAdapter<String> arrayAdapterNew = new ArrayAdapter<String>(activityContext,
                R.layout.simple_spinner_list_item, countryCode);
        arrayAdapterNew
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newCodeSpinner.setAdapter(arrayAdapterNew);

         // Each selection copies index 0 into phoneSTDCurrent and writes it into the overlaid text
         // view.
         currentCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                phoneSTDCurrent = countryCode[0];
                GUtils.setValueToView(fragmentView.findViewById(R.id.spinner_phone_code_current_number_text), phoneSTDCurrent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        newCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                phoneSTDNew = countryCode[0];
                GUtils.setValueToView(fragmentView.findViewById(R.id.spinner_phone_code_new_number_text), phoneSTDCurrent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.phone_change) {
            // A null value from the current-number field stops the submission with a toast.
            if (GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_number)) == null) {
                showToast(getResources().getString(R.string.error_current_number));
                return;
            }

            // Removing "+" means code "+12" and typed "3456" compare as "123456" against
            // GUtils.getPhoneNumber, ignoring case.
            if(phoneSTDNew.contains("+"))
                phoneSTDNew = phoneSTDNew.replace("+","");

            if (!GUtils.getPhoneNumber(activityContext).equalsIgnoreCase(phoneSTDNew+GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_number)))) {
                showToast(getResources().getString(R.string.error_phone_mismatch_current));
                return;
            }

            if (GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_number)) == null) {
                showToast(getResources().getString(R.string.error_new_number));
                return;
            }
            // A new number starting with "0" is rejected, because the dial code is joined directly
            // in front of the typed digits.
            if(GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_number)).startsWith("0")){
                showToast(getResources().getString(R.string.edit_profile_phone_error));
                return;
            }
            // All checks passed. The password dialog is the last step before any network call.
            showPasswordDialog();
        }
        else if(view.getId() == R.id.spinner_phone_code_current_number_text){
            currentCodeSpinner.performClick();
        }
        else if(view.getId() == R.id.spinner_phone_code_new_number_text){
            newCodeSpinner.performClick();
        }
    }

    /**
     * Builds the password dialog at 90% of the activity's visible frame width, for example 972 px
     * on a 1080 px frame. The confirm button is what starts the OTP request.
     */
    private void showPasswordDialog() {
        passwordDialog = new Dialog(activityContext);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();
        Window window = activityContext.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        LayoutInflater layoutInflater = (LayoutInflater)activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewItem = layoutInflater.inflate(R.layout.password_enter_dialog, null);

        viewItem.setMinimumWidth((int)(displayRectangle.width() * 0.9f));
        viewItem.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        passwordDialog.setContentView(viewItem);
        passwordDialog.show();
        // A transparent window background leaves only the inflated layout's own drawing visible.
        passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        passwordDialog.findViewById(R.id.password_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)) == null) {
                    showToast(getResources().getString(R.string.enter_password_login));
                    return;
                }
                // The typed password must equal GUtils.getPassword exactly, including case.
                if(!GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)).equals(GUtils.getPassword(activityContext))) {
                    showToast(getResources().getString(R.string.password_not_match));
                    return;
                }

                // The dialog is dismissed first. Its password field is still read afterwards and
                // passed on so the later update request can carry it.
                passwordDialog.dismiss();
                getOTPMessage(GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)));
            }
        });
    }

    /**
     * Posts the plus-free new number, the current email, the user name and the country of
     * residency to users/getOtp as a UTF-8 JSON body. The password is only kept for the request
     * built on success.
     */
    private void getOTPMessage(final String password) {
        try {
            requestDidStart();
            JSONObject jsonObject = new JSONObject();
            if(phoneSTDNew.contains("+"))
                phoneSTDNew = phoneSTDNew.replace("+","");
            jsonObject.put("mobile", phoneSTDNew+GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_number)));
            jsonObject.put("email", GUtils.getCurrentEmail(activityContext));
            jsonObject.put("name", GUtils.getUserName(activityContext));
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");

            GNetworkManager.postData(activityContext, "users/getOtp", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper apiResponseWrapper) {
                    // Ends the loading state started at the top of getOTPMessage, whatever the
                    // outcome.
                    requestDidFinish();

                    Gson gson = new Gson();
                    GBaseResponseBean baseResponseBean = gson.fromJson(apiResponseWrapper.getJsonObjectResponse().toString(),GBaseResponseBean.class);

                    if(baseResponseBean!=null){
                        // Any non-empty status string is toasted before the success check, so a
                        // failed call can show the status and then the wrapper message.
                        if(baseResponseBean.getStatus()!=null && baseResponseBean.getStatus().length()>0){
                            showToast(baseResponseBean.getStatus());
                        }
                    }

                    if (apiResponseWrapper.isSuccess()) {
                        // Carries the session id, card number, fixed brand and source strings,
                        // language, password and the plus-free new number. The OTP fragment
                        // receives it in this state.
                        GUpdateEmailMobileRequest gUpdateEmailMobileRequest = new GUpdateEmailMobileRequest();
                        gUpdateEmailMobileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
                        gUpdateEmailMobileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
                        gUpdateEmailMobileRequest.setBrand("happyME");
                        gUpdateEmailMobileRequest.setPassword(password);
                        gUpdateEmailMobileRequest.setSource("Mobile Device");
                        gUpdateEmailMobileRequest.setLanguage(GUtils.getLanguageString(activityContext));
                        gUpdateEmailMobileRequest.setMobileno(phoneSTDNew+GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_number)));
                        showOPTView(gUpdateEmailMobileRequest);
                    }
                    else {
                        showToast(apiResponseWrapper.getMessage());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showOPTView(GUpdateEmailMobileRequest gUpdateEmailMobileRequest) {
        GOTPEnterFragment otpEnterFragment = new GOTPEnterFragment();
        otpEnterFragment.setgUpdateEmailMobileRequest(gUpdateEmailMobileRequest);
        // The OTP screen is added over fragment_container rather than replacing this form. The
        // back-stack entry means Back returns here with the typed values intact.
        activityContext.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up).add(R.id.fragment_container,otpEnterFragment, "otpEnterFragment").addToBackStack("otpEnterFragment").commit();
    }
}
