/*
 * DialogFragment version of the download prompt. newInstance sets the style and copies the
 * close-button flag and listener into fields. show adds the fragment under a fixed tag, first
 * removing any fragment already under that tag. The inflated layout's buttons either open the
 * store or dismiss, and every dismissal passes through onDismiss to the listener. A fragment made
 * with the bare constructor has the close button hidden and no listener.
 */
package com.garnovel.carrefourkuwait.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garnovel.carrefourkuwait.R;

/**
 *
 * Use the {@link DownloadNowAlertDialogFragment#newInstance} factory method to
 * create an instance
 * A simple {@link Fragment} subclass.
 */
public class DownloadNowAlertDialogFragment extends DialogFragment {
    /**
     * Used both to find a previous instance in the fragment manager and as the log tag.
     */
    public static final String TAG_DIALOG = "AlertDialogFragment";
    public OnAppUpdateDialogCancelListener onCancelListener;
    public boolean shouldShowCancel = false;

    public DownloadNowAlertDialogFragment() {

    }

    /**
     * Use this factory method to create a new instance of this fragment
     * using the provided parameters
     *
     * @return A new instance of this dialog fragment.
     */
    public static DownloadNowAlertDialogFragment newInstance(boolean shouldShowCancel, OnAppUpdateDialogCancelListener onCancelListener) {
        DownloadNowAlertDialogFragment fragment = new DownloadNowAlertDialogFragment();
        // Set here because the style must be in place before the fragment creates its dialog.
        fragment.setStyle(STYLE_NORMAL, R.style.alertStyle);
        fragment.shouldShowCancel = shouldShowCancel;
        fragment.onCancelListener = onCancelListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_download_now, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the back key cancel the dialog, which then dismisses it and so reaches onDismiss
        // and the listener.
        setCancelable(true);

        initViews(view);
    }

    void initViews(View rootView) {
        Button btnDownload = (Button) rootView.findViewById(R.id.btn_download_now);

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadNowAlertDialogFragment.this.onPositiveClick();
            }
        });

        final ImageView imgView = (ImageView) rootView.findViewById(R.id.btn_close);
        // INVISIBLE keeps the button's space in the layout while hiding it.
        imgView.setVisibility(shouldShowCancel ? View.VISIBLE : View.INVISIBLE);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs onDismiss below, so the listener is told about the close-button
                // path too.
                DownloadNowAlertDialogFragment.this.dismiss();

            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class removes the fragment first. The listener then runs for every kind of
        // dismissal.
        super.onDismiss(dialog);
        if (onCancelListener != null) {
            onCancelListener.onDismissed();
        }
    }

    public void show(Context context) {
        try {
            // Throws ClassCastException for a context that is not an AppCompatActivity; the catch
            // below only logs it.
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(TAG_DIALOG);
            if (prev != null) {
                // Removal and add share one transaction, so at most one fragment stays under the
                // tag.
                ft.remove(prev);
            }
            // Create and show the dialog.
            ft.add(this, TAG_DIALOG);
            // Unlike commit, this does not throw after the activity has saved its state, though
            // the add may then be lost on restore.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG_DIALOG, e.getLocalizedMessage(), e);
        }
    }

    public void onPositiveClick() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.aswat.carrefouruae")));
        } catch (ActivityNotFoundException anfe) {
            // Web fallback, used when no app handles the market URI.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.aswat.carrefouruae")));
        }
    }

    /**
     * Called on each dismissal, whether by the close button, the back key or code.
     */
    public interface OnAppUpdateDialogCancelListener {
        void onDismissed();
    }
}
