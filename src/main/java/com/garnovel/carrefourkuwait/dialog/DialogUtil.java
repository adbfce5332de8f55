/*
 * Shows the prompt to download another store app in one of two ways: through the fragment-based
 * dialog, or as a plain Dialog held in one static field. That field is what stops duplicates,
 * because each call checks whether the last dialog is still visible before building another. The
 * download button opens the store page, and dismissal or cancellation is reported through the
 * optional listener.
 */
package com.garnovel.carrefourkuwait.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garnovel.carrefourkuwait.R;

public class DialogUtil {
    public static Dialog dialog;

    /**
     * Delegates to the fragment, whose show casts the context to AppCompatActivity. Any other
     * context makes the cast fail, and the error is logged with no dialog shown.
     */
    public static void showCarrefourDownloadAppDialog1(Context context, boolean shouldShowCancel, DownloadNowAlertDialogFragment.OnAppUpdateDialogCancelListener onCancelListener) {

        DownloadNowAlertDialogFragment frag = DownloadNowAlertDialogFragment.newInstance(shouldShowCancel, onCancelListener);
        frag.show(context);
    }

    public static void showCarrefourDownloadAppDialog(final Activity activity, final boolean shouldShowCancel, final DownloadNowAlertDialogFragment.OnAppUpdateDialogCancelListener onCancelListener) {
        // Returns without building a second dialog while the previous one is still on screen. One
        // whose activity was destroyed (as on rotation) still reports showing, but is gone.
        if (dialog != null && dialog.isShowing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && dialog.getOwnerActivity().isDestroyed())) {
            return;
        }
        dialog = new Dialog(activity, R.style.WideDialog);
        // Recording the owner gives the next call's guard an activity whose destroyed state it can
        // check.
        dialog.setOwnerActivity(activity);
        dialog.setContentView(R.layout.dialog_download_now);
        Button btnDownload = (Button) dialog.findViewById(R.id.btn_download_now);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the Play Store app first. If nothing handles the market scheme, it
                    // falls back to the web page for the same package.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.aswat.carrefouruae")));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.aswat.carrefouruae")));
                }
            }
        });

        final ImageView imgView = (ImageView) dialog.findViewById(R.id.btn_close);
        // INVISIBLE rather than GONE keeps the close button's space, so the layout does not shift
        // when cancelling is disallowed.
        imgView.setVisibility(shouldShowCancel ? View.VISIBLE : View.INVISIBLE);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.onDismissed();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onCancelListener != null) {
                    onCancelListener.onDismissed();
                }
            }
        });
        // The back key cancels the dialog, which runs the cancel listener, but a tap outside
        // leaves it open.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

}
