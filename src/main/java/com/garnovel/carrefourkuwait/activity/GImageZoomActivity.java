/*
 * Shows one image full screen with pinch zoom. Glide loads the URL from the "ImageUrl" extra as a
 * bitmap, and loadImage hands it to a SubsamplingScaleImageView. A true "landscape" extra locks
 * the orientation. The class extends AppCompatActivity, so it keeps its own progress-dialog pair,
 * requestDidStart and requestDidFinish. A download-app dialog is shown on every create, and
 * dismissing it closes the viewer.
 */
package com.garnovel.carrefourkuwait.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.dialog.DialogUtil;
import com.garnovel.carrefourkuwait.dialog.DownloadNowAlertDialogFragment;
import com.garnovel.carrefourkuwait.utils.GUtils;

public class GImageZoomActivity extends AppCompatActivity {
    private SubsamplingScaleImageView imageView;
    public Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is requested before the layout is set.
        if (getIntent().getBooleanExtra("landscape", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.content_gimage_zoom);
        imageView = findViewById(R.id.imageView);
        String imageUrl = getIntent().getStringExtra("ImageUrl");
        // Without a URL nothing loads and no progress dialog appears.
        if (imageUrl != null) {
            requestDidStart();
            Glide.with(this)
                    .load(imageUrl).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap leafletBitmap, GlideAnimation<? super Bitmap> animation) {
                            loadImage(leafletBitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // A failed load only removes the progress dialog and leaves the view
                            // blank.
                            requestDidFinish();
                        }
                    });
        }
        findViewById(R.id.zoom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shown on every create; its onDismissed callback finishes this activity too.
        DialogUtil.showCarrefourDownloadAppDialog(this,
                true, new DownloadNowAlertDialogFragment.OnAppUpdateDialogCancelListener() {
                    @Override
                    public void onDismissed() {
                        finish();
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the progress dialog from outliving the
        // activity's window.
        requestDidFinish();
        super.onDestroy();
    }

    private void loadImage(final Bitmap leafletBitmap) {
        // Applies the bitmap and the view settings on the UI thread, where view changes must run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestDidFinish();
                imageView.setImage(ImageSource.cachedBitmap(leafletBitmap));
                // A low minimum DPI lets the user zoom far into the image.
                imageView.setMinimumDpi(10);
                // PAN_LIMIT_INSIDE keeps the image's edges from being dragged inside the view's
                // bounds.
                imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_INSIDE);
            }
        });
    }

    /**
     * Creates a dialog only when none is held; an existing reference is left as it is.
     */
    public void requestDidStart() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) ;
        } else {
            try {
                progressDialog = GUtils.showProgressDialog(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing the reference lets the next requestDidStart create a new dialog; a held dialog that
     * is not showing is neither dismissed nor cleared.
     */
    public void requestDidFinish() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
