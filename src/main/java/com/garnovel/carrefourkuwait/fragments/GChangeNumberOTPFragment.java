/*
 * Shows the OTP screen in the theme color and handles its phone-change button: a null value from
 * the opt field shows a prompt toast, and a non-null value triggers no action.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GUtils;

/**
 * The type G change number otp fragment.
 */
public class GChangeNumberOTPFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * The Root view.
     */
    private View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the view in this class's own fragmentView, which hides the base-class field of
        // the same name.
        fragmentView = inflater.inflate(R.layout.fragment_otp, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        GUtils.setThemeColor(getActivity(), fragmentView.findViewById(R.id.main_container));
        // Only phone_change gets a listener; onClick ignores every other id.
        fragmentView.findViewById(R.id.phone_change).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_change:
                if (GUtils.getValueFromView(fragmentView.findViewById(R.id.opt)) != null) {

                } else {
                    showToast(getResources().getString(R.string.change_number_message));
                }
                break;
        }
    }
}
