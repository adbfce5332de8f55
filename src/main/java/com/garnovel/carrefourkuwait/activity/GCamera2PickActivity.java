package com.garnovel.carrefourkuwait.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GExifUtils;
import com.garnovel.carrefourkuwait.utils.GUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Full-screen capture screen for Lollipop and later, the camera2 twin of GCameraPickActivity with
 * the same layout and result: the JPEG is downscaled, rotated from its EXIF data and saved through
 * GUtils, its Uri is published with GUtils.setCapturedBitmapUri and the activity finishes with
 * RESULT_OK. Like the twin (fixed 90-degree preview) it takes the screen as portrait, so the
 * JPEG is asked for at the sensor orientation.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GCamera2PickActivity extends GBaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    private static final double ASPECT_TOLERANCE = 0.01;

    private SurfaceHolder surfaceHolder;
    private CameraManager cameraManager;
    private String[] cameraIds;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private Size previewSize;
    private int sensorOrientation;
    /**
     * Index into cameraIds; the switch button steps through the list.
     */
    private int cameraIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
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
        cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        SurfaceView surfaceView = findViewById(R.id.camera_surface);
        surfaceView.setKeepScreenOn(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_takepicture:
                // Disabled so a second capture cannot start; a successful save finishes the activity.
                findViewById(R.id.btn_takepicture).setEnabled(false);
                takePicture();
                break;
            case R.id.switch_camera_btn:
                closeCamera();
                cameraIndex = (cameraIndex + 1) % cameraIds.length;
                openCamera();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            openCamera();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    /**
     * Picks the JPEG size (the largest) and a preview size for the chosen camera, sizes the surface
     * to the preview and opens the camera. The preview starts once both the camera and a surface of
     * that size are there.
     */
    private void openCamera() {
        try {
            cameraIds = cameraManager.getCameraIdList();
            String cameraId = cameraIds[cameraIndex];
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            Size pictureSize = null;
            for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                if (pictureSize == null || area(size) > area(pictureSize)) {
                    pictureSize = size;
                }
            }
            previewSize = choosePreviewSize(map.getOutputSizes(SurfaceHolder.class), pictureSize);

            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);
            imageReader.setOnImageAvailableListener(onImageAvailableListener, null);

            surfaceHolder.setFixedSize(previewSize.getWidth(), previewSize.getHeight());

            cameraManager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The preview size closest to the picture's aspect ratio, the larger one on a tie, no larger
     * than 1920x1080.
     */
    private Size choosePreviewSize(Size[] sizes, Size pictureSize) {
        double pictureRatio = (double) pictureSize.getWidth() / pictureSize.getHeight();
        Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            if (size.getWidth() > MAX_PREVIEW_WIDTH || size.getHeight() > MAX_PREVIEW_HEIGHT) {
                continue;
            }
            double diff = Math.abs((double) size.getWidth() / size.getHeight() - pictureRatio);
            if (best == null || diff < bestDiff - ASPECT_TOLERANCE) {
                best = size;
                bestDiff = diff;
            } else if (diff <= bestDiff + ASPECT_TOLERANCE && area(size) > area(best)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    private static long area(Size size) {
        return (long) size.getWidth() * size.getHeight();
    }

    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
        }
    };

    /**
     * Starts the capture session with the preview surface and the JPEG reader, then repeats a
     * preview request on it. Waits (returns) until the camera is open and the surface has the
     * preview size.
     */
    private void startPreview() {
        if (cameraDevice == null || captureSession != null || !surfaceHolder.getSurface().isValid()
                || surfaceHolder.getSurfaceFrame().width() != previewSize.getWidth()
                || surfaceHolder.getSurfaceFrame().height() != previewSize.getHeight()) {
            return;
        }
        try {
            cameraDevice.createCaptureSession(Arrays.asList(surfaceHolder.getSurface(), imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            if (cameraDevice == null) {
                                // closed while the session was being set up
                                return;
                            }
                            captureSession = session;
                            try {
                                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                builder.addTarget(surfaceHolder.getSurface());
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                session.setRepeatingRequest(builder.build(), null, null);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            session.close();
                        }
                    }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Upright for a portrait screen: the camera turns the pixels or writes the EXIF tag,
            // and GExifUtils straightens the latter.
            builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);
            captureSession.capture(builder.build(), null, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private final ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            image.close();
            new SaveImageTask().execute(data);
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * Writes the JPEG to the cache, then decodes it downsampled, rotates it from its EXIF data and
     * saves it through GUtils. The result is published on the main thread.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, File> {

        @Override
        protected File doInBackground(byte[]... data) {
            try {
                File jpegFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                FileOutputStream outStream = new FileOutputStream(jpegFile);
                outStream.write(data[0]);
                outStream.flush();
                outStream.close();

                String filePath = jpegFile.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds only: sizes land in options
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                // Same downsampling as GCameraPickActivity: double the sample size while both
                // halved dimensions stay at least 200 px.
                options.inSampleSize = 1;
                while (options.outWidth / options.inSampleSize / 2 >= 200 &&
                        options.outHeight / options.inSampleSize / 2 >= 200) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

                bitmap = GExifUtils.rotateBitmap(filePath, bitmap);
                File cameraFile = GUtils.saveImageBitmap(bitmap);
                jpegFile.delete();
                return cameraFile;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File cameraFile) {
            if (cameraFile != null) {
                GUtils.setCapturedBitmapUri(Uri.fromFile(cameraFile));
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
