/*
 * Confirms a mobile-number change with a one-time code. setgUpdateEmailMobileRequest must be
 * called before the user taps anything, because all three requests read the pending change from
 * that field. Tapping send posts the mobile number and typed code to users/checkOtp. On a success
 * code, updateMobile posts the whole pending request to profile/UpdateMobile_Email, then stores
 * the new number locally and raises the profile-updated flags. Tapping resend asks users/getOtp
 * for a new code for the same number.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GUpdateEmailMobileRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class GOTPEnterFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Holds the pending email/mobile change; its mobile number is sent with the code check and the
     * resend, and the whole object is the update body.
     */
    private GUpdateEmailMobileRequest gUpdateEmailMobileRequest;

    public void setgUpdateEmailMobileRequest(GUpdateEmailMobileRequest gUpdateEmailMobileRequest) {
        this.gUpdateEmailMobileRequest = gUpdateEmailMobileRequest;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.activity_otp_view, container, false);
        // Only the OTP send container is themed, not the whole view.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.otp_send_container));
        // The header part of the shared layout is hidden in this fragment.
        fragmentView.findViewById(R.id.header_layout_container).setVisibility(View.GONE);

        setOnClickListener();
        return fragmentView;
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.otp_send).setOnClickListener(this);
        fragmentView.findViewById(R.id.resend_otp).setOnClickListener(this);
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
        }

    }

    private void checkOTP() {
        try {
            requestDidStart();
            JSONObject jsonObjectData = new JSONObject();
            jsonObjectData.put("mobile", gUpdateEmailMobileRequest.getMobileno());
            // The code is sent exactly as typed; nothing here checks its length or that it is
            // empty before posting.
            jsonObjectData.put("otp", GUtils.getValueFromView(fragmentView.findViewById(R.id.otp_text)));
            jsonObjectData.put("language", GUtils.getLanguageString(activityContext));

            // The body is encoded as UTF-8.
            StringEntity stringEntity = new StringEntity(jsonObjectData.toString(), "UTF-8");
            GNetworkManager.postData(activityContext, "users/checkOtp", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    // Exceptions inside the callback are caught and printed, so a bad response
                    // body does not escape onResponse.
                    try {
                        if (responseWrapper.isSuccess()) {
                            GBaseResponseBean gBaseResponseBean = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);

                            if (gBaseResponseBean == null) {
                                return;
                            }

                            // Only a success code moves on to the update. Session expiry shows the
                            // status and logs out. Any other code shows nothing and leaves the
                            // user on this screen.
                            if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                updateMobile();

                            } else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                showToast(gBaseResponseBean.getStatus());
                                ((GHomeActivity) activityContext).logout();
                            }

                        } else {
                            showToast(responseWrapper.getMessage());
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

    private void updateMobile() {
        try {
            requestDidStart();
            // Gson serializes the request object as it was handed in, so the server receives every
            // field the caller set.
            String post = new Gson().toJson(gUpdateEmailMobileRequest);

            StringEntity stringEntity = new StringEntity(post, "UTF-8");
            GNetworkManager.post(activityContext, "profile/UpdateMobile_Email", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        GBaseResponseBean gBaseResponseBean = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        // Everything below needs a parsed body; a null parse shows nothing and
                        // keeps this screen open.
                        if (gBaseResponseBean != null) {
                            if (gBaseResponseBean.getStatus() != null) {
                                showToast(gBaseResponseBean.getStatus());
                            }
                            if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                ((GHomeActivity) activityContext).logout();
                            } else if (gBaseResponseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // The new number is stored locally only after a success code, and
                                // the two global profile flags are raised with it.
                                GUtils.setPhoneNumber(activityContext, gUpdateEmailMobileRequest.getMobileno());
                                GConstants.IS_PROFILE_UPDATED = true;
                                GConstants.IS_PROFILE_EMAIL_PHONE_UPDATED = true;
                            }
                            // The back stack is popped for every parsed response, whatever its
                            // status code, so this screen closes after any answer from the server.
                            FragmentManager fragmentManager = activityContext.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentManager.popBackStackImmediate();
                            fragmentTransaction.commit();

                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a fresh code for the pending mobile number, sending the stored email, name and
     * country of residency with it.
     */
    private void resendOTP() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobile", gUpdateEmailMobileRequest.getMobileno());
            jsonObject.put("email", GUtils.getCurrentEmail(activityContext));
            jsonObject.put("name", GUtils.getUserName(activityContext));
            jsonObject.put("countryId", PreferenceUtils.getCountryOfResidency(activityContext));

            StringEntity stringEntity = new StringEntity(jsonObject.toString(), "UTF-8");

            // The progress state starts only after the JSON and entity are built, so an exception
            // while building them never starts it.
            requestDidStart();

            GNetworkManager.postData(activityContext, "users/getOtp", stringEntity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    // This response is parsed without checking isSuccess; a status message is
                    // shown only when the parsed body has a non-empty status.
                    GBaseResponseBean baseResponseBean = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                    if (baseResponseBean != null && baseResponseBean.getStatus() != null && baseResponseBean.getStatus().length() > 0) {
                        showToast(baseResponseBean.getStatus());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
