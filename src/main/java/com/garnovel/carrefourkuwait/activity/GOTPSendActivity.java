/*
 * Handles the OTP step of registration using the GRegisterRequest passed in the "REGISTER_REQUEST"
 * extra. The user can ask for a new OTP or submit the one they typed. Each choice posts a JSON
 * body through GNetworkManager, with requestDidStart before the call and requestDidFinish in the
 * response callback. When the OTP check returns SUCCESS_CODE, the same request is forwarded to
 * GPasswordSetActivity. Otherwise the server's status text or the wrapper's message is shown as a
 * toast.
 */
package com.garnovel.carrefourkuwait.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.request.GRegisterRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GOTPSendActivity extends GBaseActivity implements View.OnClickListener {
    /**
     * Read before any click can happen. Both network handlers build their bodies from it.
     */
    private GRegisterRequest gRegisterRequest;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRegisterData();
        setContentView(R.layout.activity_otp_view);
        GUtils.setThemeColor(this,findViewById(R.id.otp_send_container));
        initViews();
        setOnClickListener();


    }

    private void getRegisterData() {
        gRegisterRequest= (GRegisterRequest) getIntent().getSerializableExtra("REGISTER_REQUEST");
    }

    private void setOnClickListener() {
        findViewById(R.id.otp_send).setOnClickListener(this);
        findViewById(R.id.resend_otp).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otp_send:
                checkOTP();
                break;
            case R.id.resend_otp:
                resendOTP();
                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void resendOTP() {
        // Starts the loading state before the body is built. requestDidFinish is called only when
        // a response arrives.
        requestDidStart();
        try {
            JSONObject jsonObject = new JSONObject();
            // The resend body carries the mobile, email and first name from the registration
            // request, plus the stored country of residence.
            jsonObject.put("mobile", gRegisterRequest.getMobileno());
            jsonObject.put("email", gRegisterRequest.getEmailid());
            jsonObject.put("name", gRegisterRequest.getFname());
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(this));
            // Encoded as UTF-8 so that non-ASCII names and emails keep their characters.
            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
            GNetworkManager.postData(this, "users/getOtp", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responeWrapper) {
                    Gson gson = new Gson();
                    // Parses the body without checking isSuccess, and shows a toast only when the
                    // status text is non-empty.
                    GBaseResponseBean registerResponse = gson.fromJson(responeWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                    if (registerResponse != null && registerResponse.getStatus() != null && registerResponse.getStatus().length() > 0)
                        showToast(registerResponse.getStatus());
                    requestDidFinish();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    private void checkOTP() {
        String otp = GUtils.getValueFromView(findViewById(R.id.otp_text));
        // A null or empty OTP only shows a toast, and no request is sent.
        if (otp == null || otp.length() <= 0)
            showToast(getString(R.string.otp_empty_message));
        else {
                try {
                    requestDidStart();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", gRegisterRequest.getMobileno());
                    jsonObject.put("otp", GUtils.getValueFromView(findViewById(R.id.otp_text)));
                    // Sends the current language setting along with the OTP.
                    jsonObject.put("language", GUtils.getLanguageString(this));

                    jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(this));
                    StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");
                    GNetworkManager.postData(this, "users/checkOtp", stringEntity, new GNetworkManager.NetworkInterface() {
                        @Override
                        public void onResponse(GApiResponseWrapper responeWrapper) {
                            // Ends the loading state first, so it is cleared before any navigation
                            // or toast, and also when parsing throws.
                            requestDidFinish();
                            try {
                                if (responeWrapper.isSuccess()) {
                                    Gson gson = new Gson();
                                    GBaseResponseBean otpResponse = gson.fromJson(responeWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                                    if (otpResponse != null) {
                                        // Only SUCCESS_CODE moves on. Any other code shows the
                                        // server's status text if there is any, and a null bean
                                        // does nothing.
                                        if (otpResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE)
                                            startPasswordSetActivity();
                                        else if (otpResponse.getStatus() != null && otpResponse.getStatus().length() > 0)
                                            showToast(otpResponse.getStatus());
                                    }
                                } else
                                    showToast(responeWrapper.getMessage());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }


    }

    private void startPasswordSetActivity() {
        Intent intent=new Intent(this,GPasswordSetActivity.class);
        // Passes the same registration data on. This activity stays on the back stack underneath.
        intent.putExtra("REGISTER_REQUEST",gRegisterRequest);
        startActivity(intent);

    }

    private void initViews() {
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        TextView textView= findViewById(R.id.resend_otp);
        SpannableString spanString = new SpannableString(getResources().getString(R.string.resend_otp));
        // Underlines the whole resend label, from index 0 to its length, with no span flags.
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        textView.setText(spanString);


    }



}
