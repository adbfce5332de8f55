/*
 * Shows the user's referral code and lets them send it by SMS, by email or through a generic
 * share. All three use the same message built by getMessage.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GShareTheJoyFragment extends GBaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_share_the_joy, container, false);
        GUtils.setThemeColor(getActivity(), fragmentView);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    private void initViews() {
        // Records an analytics event each time the view is built, not once per session.
        GApplication.getInstance().trackEvent("Share the smiles", "Share the smiles", "");
        // Shows the code taken from GUtils, the same code that is put into the shared message.
        GUtils.setValueToView(fragmentView.findViewById(R.id.my_code), GUtils.getReferralCode(activityContext));
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.send_sms).setOnClickListener(this);
        fragmentView.findViewById(R.id.send_mail).setOnClickListener(this);
        fragmentView.findViewById(R.id.share_data).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_sms:
                GUtils.sendSMSMessage(activityContext, getMessage(), "");
                break;
            case R.id.send_mail:
                GUtils.sendEmail(activityContext, "", getMessage(), "");
                break;
            case R.id.share_data:
                GUtils.shareData(activityContext, getMessage());
                break;
        }
    }

    private String getMessage() {
        // Replaces every "####" in the string resource with the code; with code ABC, "Use ####"
        // becomes "Use ABC".
        return getString(R.string.share_message_referral).replace("####", GUtils.getReferralCode(activityContext));
    }
}
