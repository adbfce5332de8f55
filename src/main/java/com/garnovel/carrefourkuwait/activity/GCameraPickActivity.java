/*
 * Full-screen camera screen that shows a live preview, takes one picture and hands back a
 * downscaled, rotated copy. onResume opens the camera whose id is in cameraId, and onPause
 * releases it; the switch button toggles cameraId between 0 and 1 and reopens. The take-picture
 * button calls takePicture, whose JPEG callback passes the bytes to SaveImageTask and restarts the
 * preview. The task writes the bytes to a file, then saveScaledImage decodes a smaller bitmap,
 * rotates it with GExifUtils, saves it through GUtils and stores its Uri in GUtils before setting
 * RESULT_OK and finishing, so a caller reads the picture from GUtils rather than from a result
 * intent.
 */
package com.garnovel.carrefourkuwait.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GExifUtils;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.views.GCameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class GCameraPickActivity extends GBaseActivity implements View.OnClickListener {
    private Button buttonClick;
    private GCameraPreview preview;
    private Camera camera;
    /**
     * Camera id opened by onResume and by the switch button; it is kept across pause so the last
     * chosen camera is reopened.
     */
    private int cameraId = 0;
    private static final String TAG = "CamTestActivity";
    private int mCameraPreviewWidth;
    private int mCameraPreviewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camera_pick);
        initViews();
        setOnClickListener();
    }

    private void setOnClickListener() {
        findViewById(R.id.switch_camera_btn).setOnClickListener(this);
        findViewById(R.id.btn_takepicture).setOnClickListener(this);
    }

    private void initViews() {
        findViewById(R.id.btn_takepicture).setEnabled(true);

        // The preview view is built in code and added to the layout container, filling it.
        preview = new GCameraPreview(this, findViewById(R.id.camera_surface));
        preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((RelativeLayout) findViewById(R.id.layout)).addView(preview);
        preview.setKeepScreenOn(true);
    }

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            // do nothing
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    /**
     * The bytes are saved on a background thread while the preview is restarted here, because the
     * camera stops its preview after takePicture.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            new SaveImageTask().execute(data);
            resetCam();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_takepicture:
                // Disabled so a second takePicture cannot start during a capture. Nothing here
                // enables it again; the save finishes the activity, a failed one with no result.
                findViewById(R.id.btn_takepicture).setEnabled(false);
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
                break;
            case R.id.switch_camera_btn:
                // Only ids 0 and 1 are used; the current camera is released first because
                // Camera.open fails while the camera is still held.
                if (cameraId == 0) {
                    cameraId = 1;
                } else {
                    cameraId = 0;
                }
                releaseCamera();
                startCamera(cameraId);
                break;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // stop preview
            camera.stopPreview();
            // Detached from the preview before release so the preview no longer holds a released
            // camera.
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    private void startCamera(int id) {
        camera = Camera.open(id);
        // Fixed 90-degree rotation for portrait display only; saved images are rotated separately
        // by GExifUtils in saveScaledImage.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        preview.setCamera(camera);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is unavailable; it is caught
            // so the screen stays open with camera left null.
            startCamera(cameraId);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        // The camera may have failed to open in onResume()
        if (camera != null) {
            camera.release();
        }
        camera = null;
        super.onPause();
    }

    /**
     * Takes the JPEG bytes as its single argument; everything it calls, including saveScaledImage,
     * setResult and finish, runs on the worker thread.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, Void> {

        @Override
        protected Void doInBackground(byte[]... data) {
            FileOutputStream outStream = null;

            // Write to SD Card
            try {
                File sdCard = Environment.getExternalStorageDirectory();

                File dir = new File(sdCard.getAbsolutePath() + "/camtest");
                dir.mkdirs();

                // The name is the current time in milliseconds, so each capture gets a new file in
                // the camtest folder of external storage.
                String fileName = String.format("%d.png", System.currentTimeMillis());
                File outFile = new File(dir, fileName);

                outStream = new FileOutputStream(outFile);
                outStream.write(data[0]);
                outStream.flush();
                outStream.close();

                saveScaledImage(outFile);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write finishes with no result set, so the caller sees RESULT_CANCELED.
                finish();
            } finally {
                try {
                    if (outStream != null) outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Restarts the preview stopped by takePicture so the view stays live while the save runs.
     */
    private void resetCam() {
        camera.startPreview();
        preview.setCamera(camera);
    }

    private void saveScaledImage(File file) {
        try {
            String filesPath = file.getAbsolutePath();

            BitmapFactory.Options options = new BitmapFactory.Options();

            //Returns null, sizes are in the options variable
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filesPath, options);

            //Calculate inSampleSize
            options.inSampleSize = 1;
            // Doubles the sample size while halving both sides once more still leaves each at 200
            // or more. For a 3000x4000 photo: 1 gives 1500x2000, so 2; then 750x1000, so 4; then
            // 375x500, so 8; then 187 is below 200, so it stops at 8 and decodes about 375x500.
            while (options.outWidth / options.inSampleSize / 2 >= 200 &&
                    options.outHeight / options.inSampleSize / 2 >= 200) {
                options.inSampleSize *= 2;
            }

            //Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(filesPath, options);

            bitmap = GExifUtils.rotateBitmap(file.getAbsolutePath(), bitmap);
            // The scaled bitmap goes to a different file from the one SaveImageTask wrote; its Uri
            // is kept in GUtils for the caller to read after RESULT_OK.
            File cameraFile = GUtils.saveImageBitmap(bitmap);
            GUtils.setCapturedBitmapUri(Uri.fromFile(cameraFile));
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }
}
