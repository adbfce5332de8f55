/*
 * Base for the app's fragments. On attach it keeps the host as a FragmentActivity for subclasses,
 * and it holds their inflated view. It provides shared toast, progress-dialog and logout helpers.
 * On every resume it shows the download-app dialog; subclasses change this by overriding
 * showUpdateDialog and shouldShowCancelButton, and both return true by default.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnovel.carrefourkuwait.activity.GCountrySelectionActivity;
import com.garnovel.carrefourkuwait.dialog.DialogUtil;
import com.garnovel.carrefourkuwait.dialog.DownloadNowAlertDialogFragment;
import com.garnovel.carrefourkuwait.utils.GUtils;

/**
 * Base Fragment
 */
public class GBaseFragment extends Fragment {


    public Dialog progressDialog;
    protected View fragmentView;
    /**
     * The Activity context.
     */
    protected FragmentActivity activityContext;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity, or this cast throws; onAttach runs before
        // onCreateView, so subclasses can use activityContext while building views.
        activityContext = (FragmentActivity) context;
    }

    /**
     * Logout by opening the country selection screen
     */
    public void logout(boolean isTimeOut) {
        Intent intent = new Intent(activityContext, GCountrySelectionActivity.class);
        // The timeout flag is sent under the "IS_GUEST" extra key.
        intent.putExtra("IS_GUEST", isTimeOut);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void showToast(String toastStr) {
        GUtils.showToastOnTop(activityContext, toastStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the default returns true, a subclass that does not override it shows the dialog
        // on every resume.
        if (showUpdateDialog()) {
            DialogUtil.showCarrefourDownloadAppDialog(getActivity(), shouldShowCancelButton(), new DownloadNowAlertDialogFragment.OnAppUpdateDialogCancelListener() {
                @Override
                public void onDismissed() {
                    // Dismissing finishes the host activity only when the dialog was shown without
                    // a cancel button.
                    if(!shouldShowCancelButton()) {
                        getActivity().finish();
                    }

                }
            });
        }
    }

    /**
     * Request start.
     */
    public void requestDidStart() {
        // Creates at most one dialog; while one is referenced, further start calls do nothing, so
        // overlapping requests share it.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {

            } else {
            }
        } else {
            try {
                progressDialog = GUtils.showProgressDialog(activityContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Request finish.
     */
    public void requestDidFinish() {

        // Dismisses and clears the dialog only while it is showing; a reference that is not
        // showing is kept, and requestDidStart will then not create a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean shouldShowCancelButton() {
        return true;
    }

    public boolean showUpdateDialog() {
        return true;
    }
}
