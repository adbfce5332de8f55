/*
 * Changes the user's password after checks on the device: the typed current password must match
 * the one stored locally, and the new password must be present, at least
 * GConstants.PASSWORD_LENGTH characters long and equal to the confirmation. Once all checks pass,
 * the request goes as UTF-8 JSON to profile/ResetPassword with the card number and session id. On
 * the success code the confirmed password replaces the stored one. The server status is shown as a
 * toast.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GResetPasswordRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The type G change password fragment.
 */
public class GChangePasswordFragment extends GBaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Uses activityContext, which onAttach has already set by the time onCreateView runs.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        setOnClickListener();
        return fragmentView;
    }

    private void setOnClickListener() {
        // Only the save button starts work; clicks on the two password fields match no case in
        // onClick and do nothing.
        fragmentView.findViewById(R.id.password_change_save).setOnClickListener(this);

        fragmentView.findViewById(R.id.reset_current_password).setOnClickListener(this);
        fragmentView.findViewById(R.id.reset_new_password).setOnClickListener(this);
    }

    private void resetPassword() {
        // The locally stored password is the value the typed current password is checked against.
        String currentPassword = GUtils.getPassword(activityContext);
        final String currentPasswordTyped = GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_password));
        String newPassword = GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_password));
        // Final so the callback can store it; once the equality check below passes, it equals
        // newPassword.
        final String confirmNewPassword = GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_confirm_password));
        try {
            if (currentPasswordTyped == null) {
                showToast(getResources().getString(R.string.error_current_password_check));
                return;
            }
            // Compared without regard to letter case; if the stored password is null,
            // equalsIgnoreCase returns false and the mismatch toast is shown.
            if (!currentPasswordTyped.equalsIgnoreCase(currentPassword)) {
                showToast(getResources().getString(R.string.error_password_mismatch_current));
                return;
            }
            if (newPassword == null) {
                showToast(getResources().getString(R.string.error_new_password));
                return;
            }
            // Length counts UTF-16 chars, and a password exactly PASSWORD_LENGTH long passes.
            if (newPassword.length() < GConstants.PASSWORD_LENGTH) {
                showToast(getResources().getString(R.string.error_password_length));
                return;
            }
            // A null confirmation fails here, because equals(null) is false.
            if (!newPassword.equals(confirmNewPassword)) {
                showToast(getResources().getString(R.string.error_password_mismatch));
                return;
            }

            GResetPasswordRequest request = new GResetPasswordRequest();
            request.setBrand("happyME");
            request.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            request.setSource("Mobile Device");
            request.setCardnumber(GUtils.getCardNumber(activityContext));
            // Only the new password is sent; the current password is checked on the device and
            // never included in the request.
            request.setPassword(newPassword);


            Gson gson = new Gson();
            String data = gson.toJson(request);
            // An explicit UTF-8 charset keeps non-ASCII password characters intact in the body.
            StringEntity entity = new StringEntity(data, "UTF-8");
            // Started only after every check passes, so a validation toast never leaves a dialog
            // open.
            requestDidStart();
            GNetworkManager.post(activityContext, "profile/ResetPassword", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        try {
                            GBaseResponseBean bean = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                            if(bean != null) {
                                // Only the success code updates the stored password; any other
                                // code only shows its status.
                                if(bean.getStatusCode() ==  GNetworkConstants.SUCCESS_CODE) {
                                        GUtils.setPassword(activityContext, confirmNewPassword);
                                }
                                showToast(bean.getStatus());
                            }
                        } catch (Exception e) {
                            // A parse failure is caught here, so no toast appears, but the dialog
                            // has already been dismissed above.
                            e.printStackTrace();
                        }

                    } else {
                        showToast(wrapper.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.password_change_save:
                resetPassword();
                break;

        }
    }
}
