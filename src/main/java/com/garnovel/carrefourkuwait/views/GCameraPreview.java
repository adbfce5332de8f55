package com.garnovel.carrefourkuwait.views;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

/**
 * Camera preview for GCameraPickActivity. It holds the layout's SurfaceView, which stays where the
 * layout puts it, picks the camera's preview size for it and, through the surface callbacks,
 * attaches the camera set with setCamera to the surface while the surface exists. The camera
 * display is turned a fixed 90 degrees by the activity, so preview sizes are matched with width
 * and height swapped.
 */
@SuppressWarnings("deprecation")
public class GCameraPreview extends ViewGroup implements SurfaceHolder.Callback {
    private static final double ASPECT_TOLERANCE = 0.01;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private Camera camera;
    private boolean surfaceCreated;

    public GCameraPreview(Context context, SurfaceView surfaceView) {
        super(context);
        this.surfaceView = surfaceView;
        holder = surfaceView.getHolder();
        holder.addCallback(this);
    }

    /**
     * Sets the camera to show, or null to let go of the current one. The caller opens, stops and
     * releases the camera; this only picks its preview size and attaches it to the surface.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes());
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // The preview size can only change while the preview is stopped.
        if (surfaceCreated) {
            camera.stopPreview();
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);
        if (surfaceCreated) {
            attachAndStart();
        }
    }

    private void attachAndStart() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The supported size whose aspect ratio is closest to the surface's (turned 90 degrees), the
     * larger one on a tie. Before the first layout the screen size stands in for the surface size.
     */
    private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes) {
        int width = surfaceView.getWidth() > 0 ? surfaceView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = surfaceView.getHeight() > 0 ? surfaceView.getHeight() : getResources().getDisplayMetrics().heightPixels;
        double targetRatio = (double) height / width;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = Math.abs((double) size.width / size.height - targetRatio);
            if (optimalSize == null || diff < minDiff - ASPECT_TOLERANCE) {
                optimalSize = size;
                minDiff = diff;
            } else if (diff <= minDiff + ASPECT_TOLERANCE
                    && size.width * size.height > optimalSize.width * optimalSize.height) {
                optimalSize = size;
                minDiff = Math.min(diff, minDiff);
            }
        }
        return optimalSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // No children: the surface is laid out by its own parent in the layout.
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        if (camera != null) {
            attachAndStart();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            attachAndStart();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceCreated = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
