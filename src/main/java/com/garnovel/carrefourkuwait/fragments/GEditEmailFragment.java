/*
 * Lets the user change the account email. The save button validates the current and new email
 * fields and checks the current one against the stored email, then asks for the password in a
 * dialog. The typed password must equal the locally stored one before an update request is posted
 * with card number, session id, password and the new email. On success the stored email is
 * replaced and two global flags mark the profile as changed; a session-expired code logs out
 * through the host activity.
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

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Update email fragment
 */
public class GEditEmailFragment extends GBaseFragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; every field lookup in this class goes through it.
     */
    private View fragmentView;
    /**
     * Kept as a field so the confirm listener can read the password from the dialog and dismiss
     * it.
     */
    private Dialog passwordDialog;

    public GEditEmailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_edit_email, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        fragmentView.findViewById(R.id.email_change_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.email_change_save) {
            // Checks run in order and stop at the first failure with its own toast: both fields
            // present, new email format, current email format, then the match with the stored
            // email.
            if (GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_email)) == null) {
                showToast(getResources().getString(R.string.error_current_email));
                return;
            }
            if (GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_email)) == null) {
                showToast(getResources().getString(R.string.error_new_email));
                return;
            }
            if (!GUtils.isEmailValid(GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_email)))) {
                showToast(getResources().getString(R.string.error_email_validate));
                return;
            }
            if (!GUtils.isEmailValid(GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_email)))) {
                showToast(getResources().getString(R.string.error_email_validate));
                return;
            }

            // Case is ignored, so typing the stored address in different case still passes.
            if (!GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_current_email)).equalsIgnoreCase(GUtils.getCurrentEmail(activityContext))) {
                showToast(getResources().getString(R.string.email_check));
                return;
            }
            showPasswordEnterDialog();
        }
    }

    private void showPasswordEnterDialog() {
        passwordDialog = new Dialog(activityContext);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect rect = new Rect();
        activityContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.password_enter_dialog, null);
        // The minimum width is 90% of the visible window frame, so a 1080-pixel frame gives 972.
        view.setMinimumWidth((int) (rect.width() * 0.9f));
        view.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        passwordDialog.setContentView(view);
        passwordDialog.show();
        passwordDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        passwordDialog.findViewById(R.id.password_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)) == null) {
                    showToast(getResources().getString(R.string.enter_password_login));
                    return;
                } else if (!(GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)).equals(GUtils.getPassword(activityContext)))) {
                    showToast(getResources().getString(R.string.password_not_match));
                    return;
                }
                passwordDialog.dismiss();
                updateEmail(GUtils.getValueFromView(passwordDialog.findViewById(R.id.password_dialog_password)));
            }
        });
    }

    private void updateEmail(String password) {
        try {
            requestDidStart();
            GUpdateEmailMobileRequest gUpdateEmailMobileRequest = new GUpdateEmailMobileRequest();
            gUpdateEmailMobileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            gUpdateEmailMobileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            gUpdateEmailMobileRequest.setBrand("happyME");
            gUpdateEmailMobileRequest.setPassword(password);
            gUpdateEmailMobileRequest.setSource("Mobile Device");
            gUpdateEmailMobileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gUpdateEmailMobileRequest.setEmailid(GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_email)));

            Gson gson = new Gson();
            String json = gson.toJson(gUpdateEmailMobileRequest);

            // The charset is given explicitly, so non-ASCII characters in the body are sent as
            // UTF-8.
            StringEntity entity = new StringEntity(json, "UTF-8");
            GNetworkManager.post(activityContext, "profile/UpdateMobile_Email", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {

                        Gson gson = new Gson();
                        GBaseResponseBean responseBean = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        // A null parse ends silently. Otherwise the server status is always shown,
                        // and its code decides what follows.
                        if (responseBean == null) {
                            return;
                        } else {
                            showToast(responseBean.getStatus());
                            // The cast assumes the host activity is a GHomeActivity.
                            if (responseBean.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                ((GHomeActivity) activityContext).logout();
                            } else if (responseBean.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                // The new email is read from the field again when the reply
                                // arrives, not taken from the request.
                                GUtils.setCurrentEmail(activityContext, GUtils.getValueFromView(fragmentView.findViewById(R.id.reset_new_email)));
                                // These are global flags; this fragment only sets them.
                                GConstants.IS_PROFILE_UPDATED = true;
                                GConstants.IS_PROFILE_EMAIL_PHONE_UPDATED = true;
                            }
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
}
