/*
 * Shows the details of one warranty record and lets the user attach a photo of its warranty card,
 * then uploads that photo. setgMyWarrantyData must run before the view is created, because
 * initViews reads the record to fill the labels and to load any existing card image. Tapping the
 * card button opens a pick dialog. The camera and gallery paths first pass runtime permission
 * checks, then launch an activity whose result arrives in onActivityResult. Each accepted image is
 * shown and passed to saveImage, which uploads the file and, on a success code, stores the
 * returned URL in pictureUrl and calls updateWarrantyImage to attach it to the record's invoice
 * and line.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCamera2PickActivity;
import com.garnovel.carrefourkuwait.activity.GCameraPickActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.app.PermissionHandler;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GUpdateWarrantyImageRequest;
import com.garnovel.carrefourkuwait.response.GBaseResponseBean;
import com.garnovel.carrefourkuwait.response.GMyWarrantyResponse;
import com.garnovel.carrefourkuwait.response.GPictureUploadResponse;
import com.garnovel.carrefourkuwait.utils.GExifUtils;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment class responsible for showing Warranty
 */
public class GAboutWarrantyFragment extends GBaseFragment implements View.OnClickListener {

    /**
     * Record shown by this screen. It is set only through setgMyWarrantyData and read by initViews
     * and updateWarrantyImage, so it must be non-null before either runs.
     */
    private GMyWarrantyResponse.GMyWarrantyData gMyWarrantyData;
    /**
     * Kept so closePhotoDialog can dismiss the pick dialog once an image result comes back.
     */
    private Dialog warrantyImageDialog;
    private ImageView warrantyImageView;
    /**
     * Holds the downsampled, EXIF-rotated bitmap built in onTakePictureResult.
     */
    private Bitmap warrantyImage = null;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Set by createImageFile to "file:" plus the absolute path, so the TAKE_PICTURE branch can
     * turn it back into a path with Uri.parse(...).getPath().
     */
    private String mCurrentPhotoPath;
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION = 123;
    private static final int STORAGE_PERMISSION_READ = 178;
    private static final int STORAGE_PERMISSION_WRITE = 186;
    /**
     * Request code for the system camera intent. Its result is read from the file at
     * mCurrentPhotoPath, not from the returned Intent.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Shared by the three permission checks, so while any rationale dialog is showing, another
     * check returns without opening a second one.
     */
    private Dialog permissionDialog;
    /**
     * Starts as the record's current image URL and is replaced by the URL the upload returns. It
     * is what the image tap zooms and what updateWarrantyImage sends.
     */
    private String pictureUrl = null;
    private Uri imageUri;

    /**
     * Has the same value, 186, as STORAGE_PERMISSION_WRITE, so a request made with either code
     * reaches the STORAGE_PERMISSION case in onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION = 186;

    /**
     * Also seeds pictureUrl from the record; passing a null record here throws a
     * NullPointerException.
     */
    public void setgMyWarrantyData(GMyWarrantyResponse.GMyWarrantyData gMyWarrantyData) {
        this.gMyWarrantyData = gMyWarrantyData;
        pictureUrl = gMyWarrantyData.getWarrantyimageurl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews and setOnClickListener both read fragmentView, so they can only run after this
        // inflate.
        fragmentView = inflater.inflate(R.layout.fragment_about_warranty, container, false);
        initViews();
        setOnClickListener();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GApplication.getInstance().trackScreenView("warranty_detail");
    }

    private void initViews() {
        try {
            GApplication.getInstance().trackEvent("Transactions", "Warranty detail", "");
            warrantyImageView = fragmentView.findViewById(R.id.warranty_image);
            GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_invoice_no), gMyWarrantyData.getInvoiceid());
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_amount), gMyWarrantyData.getAmount());
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_item_code), gMyWarrantyData.getItemcode());
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_serial_no), gMyWarrantyData.getItemserialnumber());
            // The server sends day/month/four-digit-year text, and both dates are re-shown as day,
            // full month name in the device locale, and two-digit year. A null or empty date
            // leaves its label untouched.
            String invoiceDate = gMyWarrantyData.getInvoicedate();
            if (invoiceDate != null && invoiceDate.length() > 0) {
                final SimpleDateFormat serverFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                // parse throws ParseException on text that doesn't match the pattern. The catch at
                // the end of the method then skips every later step, including the expiry date,
                // the item name and the card image.
                final Date date = serverFormat.parse(invoiceDate);
                final SimpleDateFormat localFormat = new SimpleDateFormat("dd MMMM yy", Locale.getDefault());
                String dateLabel = localFormat.format(date);
                GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_date_purchased), dateLabel);
            }
            String expireDate = gMyWarrantyData.getWarrantyexpirydate();
            if (expireDate != null && expireDate.length() > 0) {
                final SimpleDateFormat serverFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                final Date date = serverFormat.parse(expireDate);
                final SimpleDateFormat localFormat = new SimpleDateFormat("dd MMMM yy", Locale.getDefault());
                String dateLabel = localFormat.format(date);
                GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_expire_date), dateLabel);
            }
            GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_item), gMyWarrantyData.getItemname());

            // With an existing image URL the button reads as a retake. If loading then fails, the
            // listener restores the plain take label and hides the image area, the same state as
            // having no URL.
            if (null != gMyWarrantyData.getWarrantyimageurl()) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_take_warranty_card), activityContext.getString(R.string.about_warranty_re_take_warranty_card));
                // Disk and memory caching are both switched off, so each load fetches the image
                // from the URL again rather than showing a cached copy.
                Glide.with(activityContext)
                        .load(gMyWarrantyData.getWarrantyimageurl())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                                GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_take_warranty_card), activityContext.getString(R.string.about_warranty_take_warranty_card));
                                warrantyImageView.setVisibility(View.GONE);
                                fragmentView.findViewById(R.id.warranty_image_layout).setVisibility(View.GONE);
                                // Returning false lets Glide go on with its own failure handling
                                // for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Returning false lets Glide put the loaded drawable into
                                // warrantyImageView as usual.
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(warrantyImageView);
            } else {
                warrantyImageView.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.warranty_image_layout).setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.about_warranty_take_warranty_card).setOnClickListener(this);
        fragmentView.findViewById(R.id.waranty_terms_conditions).setOnClickListener(this);
        fragmentView.findViewById(R.id.warranty_image).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.about_warranty_take_warranty_card:
                showAddPhotoDialog();
                break;
            case R.id.waranty_terms_conditions:
                showTermsCondition();
                break;
            case R.id.warranty_image:
                // Zooms pictureUrl, which after a successful upload is the new server URL rather
                // than the record's original one.
                GUtils.showZoomedImage(activityContext, pictureUrl, false);
                break;
        }
    }

    private void showTermsCondition() {
        GTermsAndConditionFragment fragment = new GTermsAndConditionFragment();
        fragment.setFromWarranty(true);
        // The terms screen is added on top of this fragment instead of replacing it, and it goes
        // on the back stack, so back returns here with this view kept.
        activityContext.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, fragment, "termsConditionFragment")
                .addToBackStack("termsConditionFragment")
                .commit();
    }

    private void showAddPhotoDialog() {

        // A new Dialog is built on each tap, and this field now points to it for closePhotoDialog.
        warrantyImageDialog = new Dialog(activityContext);
        warrantyImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warrantyImageDialog.setContentView(R.layout.photo_pick_dialog);
        warrantyImageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The dialog is sized from the display, 20 px narrower and 80 px shorter. On a 1080 by
        // 1920 screen it becomes 1060 by 1840.
        WindowManager wm = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        width = width - 20;
        height = height - 80;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the window's current attributes keeps its other settings while only the width
        // and height change.
        lp.copyFrom(warrantyImageDialog.getWindow().getAttributes());
        lp.width = width;
        lp.height = height;
        warrantyImageDialog.getWindow().setAttributes(lp);
        warrantyImageDialog.show();
        warrantyImageDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        warrantyImageDialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        warrantyImageDialog.findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
            }
        });

        warrantyImageDialog.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warrantyImageDialog.dismiss();
            }
        });

    }

    private void pickFromGallery() {
        // checkSelfPermission and requestPermissions exist from API 23. Older versions grant
        // permissions at install time, so they go straight to the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkStoragePermissionRead();
        else
            galleryIntent();
    }

    /**
     * Does nothing when no dialog was built or when it is already closed.
     */
    public void closePhotoDialog() {
        if (null != warrantyImageDialog && warrantyImageDialog.isShowing()) {
            warrantyImageDialog.dismiss();
        }
    }

    /**
     * When READ_EXTERNAL_STORAGE is missing, either a rationale dialog whose allow button requests
     * it or a direct request follows. The gallery opens only after the grant arrives in
     * onRequestPermissionsResult.
     */
    private void checkStoragePermissionRead() {
        if (getActivity().checkSelfPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Returning here stops a second rationale dialog from stacking on one already
                // shown.
                if (null != permissionDialog && permissionDialog.isShowing()) {
                    return;
                }
                permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_storage_permission), new PermissionHandler() {
                    @Override
                    public void allowPermission() {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                STORAGE_PERMISSION_READ);
                    }

                    // Declining in the rationale dialog ends the flow with no request and no
                    // message.
                    @Override
                    public void cancelPermission() {

                    }
                });
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_READ);
            }
        } else {
            galleryIntent();
        }
    }


    private void galleryIntent() {
        GLog.logInfo("pickFromGallery....");
        Intent intent = new Intent();
        // Up to KitKat the generic content picker for openable images is used. Later versions pick
        // straight from the MediaStore external images collection.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // These extras ask the picker for a crop sized to the device and for the result as an
        // inline "data" bitmap. onTakePictureResult handles both an inline bitmap and a plain
        // content URI, so a picker that ignores these extras still works.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", GUtils.getDeviceWidth(activityContext));
        intent.putExtra("outputY", GUtils.getDeviceHeight(activityContext));
        intent.putExtra("return-data", true);
        try {
            // The result comes back under GALLERY_INTENT_CALLED. If no activity can handle the
            // chooser, the exception is caught and nothing happens.
            startActivityForResult(Intent.createChooser(intent, "Complete action using"), GConstants.GALLERY_INTENT_CALLED);
        } catch (ActivityNotFoundException e) {

        }
    }

    protected void dispatchTakePictureIntent() {
        // On API 23 and later the camera opens only after both CAMERA and WRITE_EXTERNAL_STORAGE
        // are granted, checked in that order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkCameraPermission();
        else {
            cameraIntent();
        }
    }

    private void cameraIntent() {
        // With English as the app language, the system camera app is used and writes to a file in
        // the public DCIM folder. Other languages use the app's own camera activity, whose result
        // is cropped before upload.
        if ("english".equalsIgnoreCase(GUtils.getLanguageString(activityContext))) {
            takePicture();
        } else {
            Intent takePictureIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                takePictureIntent = new Intent(activityContext, GCamera2PickActivity.class);
            else
                takePictureIntent = new Intent(activityContext, GCameraPickActivity.class);
            // Results from either in-app camera activity return as REQUEST_TAKE_PHOTO and go to
            // cropImage.
            startActivityForResult(takePictureIntent, GConstants.REQUEST_TAKE_PHOTO);
        }
    }

    public void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no app can take the picture, and in that case the
        // method does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File imageFile = null;
            try {
                // The file made here is used only for the null check below. A failure to create it
                // returns silently.
                imageFile = createImageFile();
            } catch (IOException ex) {
                return;
            }
            if (imageFile != null) {
                try {
                    // createImageFile runs again here, so the camera writes to a second temp file.
                    // mCurrentPhotoPath, overwritten by this later call, points to that same file.
                    // getUriForFile needs the authority to match a FileProvider declared for the
                    // app, with the file's folder covered by its paths.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.garnovel.carrefourkuwait.provider", createImageFile()));
                    startActivityForResult(takePictureIntent, TAKE_PICTURE);
                } catch (IOException ioe) {
                    // An IOException from the second createImageFile shows a toast instead of
                    // launching the camera.
                    showToast(getString(R.string.unable_to_open_camera));
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Files go in the Camera folder under the public DCIM directory. createTempFile throws
        // IOException if that folder is missing or can't be written.
        File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // createTempFile adds a generated number between the prefix and the suffix, giving names
        // like "Pic.jpg" followed by digits and ".jpg", so repeated shots don't overwrite each
        // other.
        File image = File.createTempFile("Pic.jpg", ".jpg", imageFile);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored entirely and never reach super.onActivityResult.
        // Any successful result first closes the pick dialog.
        if (resultCode == Activity.RESULT_OK) {
            closePhotoDialog();
            if (requestCode == GConstants.REQUEST_TAKE_PHOTO) {
                cropImage();
            } else if (requestCode == TAKE_PICTURE) {
                // Parsing the "file:" string gives a Uri whose getPath is the plain absolute path
                // of the photo.
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                File imageFile = new File(imageUri.getPath());
                InputStream imageStream = null;
                try {
                    imageStream = new FileInputStream(imageFile);
                    // The photo is decoded at full size with no downsampling. An IOException while
                    // opening or closing the stream skips the upload.
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    warrantyImageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    return;
                }
                saveImage(imageFile);
            } else if (requestCode == GConstants.GALLERY_INTENT_CALLED) {
                onTakePictureResult(data);
            } else if (requestCode == Crop.REQUEST_CROP) {
                // Crop.getOutput gives the URI passed in cropImage, the "cropped" file in the
                // cache folder, which is shown and then uploaded.
                setBitmap(new File(Crop.getOutput(data).getPath()));
                saveImage(new File(Crop.getOutput(data).getPath()));
            } else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setBitmap(File outPutFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps full colour, and the file is decoded with no sampling, so its size is
        // whatever the crop produced.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(outPutFile.getAbsolutePath(), options);
        // Makes the image area visible again, since initViews hides it when the record had no
        // image.
        fragmentView.findViewById(R.id.warranty_image_layout).setVisibility(View.VISIBLE);
        warrantyImageView.setVisibility(View.VISIBLE);
        warrantyImageView.setImageBitmap(bitmap);
    }

    private void cropImage() {

        // Crops the photo the in-app camera saved at GUtils.getCapturedBitmapUri into a fixed
        // "cropped" file in the cache folder, so each crop overwrites the last. asSquare forces a
        // 1:1 crop no larger than the device width and height. The result returns to this fragment
        // as Crop.REQUEST_CROP.
        Crop.of(GUtils.getCapturedBitmapUri(), Uri.fromFile(new File(activityContext.getCacheDir(), "cropped")))
                .withMaxSize((int) GUtils.getDeviceWidth(activityContext), (int) GUtils.getDeviceHeight(activityContext))
                .asSquare().start(getContext(), GAboutWarrantyFragment.this);
    }

    private void checkCameraPermission() {
        // Same structure as checkStoragePermissionRead, but a grant leads on to
        // checkStoragePermission rather than straight to the camera.
        if (getActivity().checkSelfPermission(
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (null != permissionDialog && permissionDialog.isShowing()) {
                    return;
                }
                permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_camera_permission), new PermissionHandler() {
                    @Override
                    public void allowPermission() {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                CAMERA_PERMISSION);
                    }

                    @Override
                    public void cancelPermission() {

                    }
                });
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION);
            }
        } else {
            // Already holding CAMERA moves straight on to the storage check.
            checkStoragePermission();
        }
    }

    private void checkStoragePermission() {
        if (getActivity().checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale path requests with STORAGE_PERMISSION_WRITE and the direct path with
            // STORAGE_PERMISSION. Both are 186, so either grant calls cameraIntent.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (null != permissionDialog && permissionDialog.isShowing()) {
                    return;
                }
                permissionDialog = GUtils.permissionDilaog(getActivity(), getString(R.string.access_storage_permission), new PermissionHandler() {
                    @Override
                    public void allowPermission() {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                STORAGE_PERMISSION_WRITE);

                    }

                    @Override
                    public void cancelPermission() {

                    }
                });
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION);
            }
        } else {
            // With both permissions held, the camera opens.
            cameraIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The camera flow is chained: CAMERA granted leads to the WRITE_EXTERNAL_STORAGE check,
        // and that grant leads to cameraIntent. A READ_EXTERNAL_STORAGE grant opens the gallery.
        // A denial or an empty grantResults array (a cancelled request) stops the flow with no
        // message. Request codes not listed here are ignored.
        switch (requestCode) {
            case CAMERA_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                }
                break;
            case STORAGE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cameraIntent();
                }
                break;
            case STORAGE_PERMISSION_READ:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    galleryIntent();
                }
                break;
        }
    }

    /**
     * Without an inline "data" bitmap, the file behind the picked content URI is used. The file is
     * downsampled, rotated per its EXIF data, shown, and then uploaded.
     */
    public void onTakePictureResult(Intent data) {
        Bundle extras = data.getExtras();
        Bitmap bitmap = null;
        if (extras != null) {
            // An inline bitmap, when the picker returns one, is written to a file by
            // GUtils.saveImageBitmap, so both cases share the same file-based steps and upload.
            bitmap = extras.getParcelable("data");
        }
        File imageFile;
        if (bitmap != null) {
            imageFile = GUtils.saveImageBitmap(bitmap);
        } else {
            // Otherwise the content URI is turned into a file path through
            // GUtils.getRealPathFromURI.
            imageFile = new File(GUtils.getRealPathFromURI(activityContext, data.getData()));
        }
        String imagePath = imageFile.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap and only fills options.outWidth and
        // options.outHeight, so the full image isn't loaded just to measure it.
        Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, options);
// The new size we want to scale to
        final int REQUIRED_SIZE = 200;
// Find the correct scale value. It should be the power of 2.
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        // Halves both sides until halving again would take either side below 200, doubling the
        // scale each time. For 1600 by 1200: 800 by 600 gives scale 2, then 400 by 300 gives scale
        // 4. Next, 150 is below 200, so the scale stays 4 and the decode is about 400 by 300.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        options.inSampleSize = scale;
        // inJustDecodeBounds must be reset, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        scaledBitmap = BitmapFactory.decodeFile(imagePath, options);
        // Rotation reads the original file at imagePath. The upload below sends that unscaled file
        // itself, not this bitmap.
        warrantyImage = GExifUtils.rotateBitmap(imagePath, scaledBitmap);
        fragmentView.findViewById(R.id.warranty_image_layout).setVisibility(View.VISIBLE);
        warrantyImageView.setVisibility(View.VISIBLE);
        warrantyImageView.setImageBitmap(warrantyImage);
        // The label switches to the retake text now that an image is present.
        GUtils.setValueToView(fragmentView.findViewById(R.id.about_warranty_take_warranty_card), activityContext.getString(R.string.about_warranty_re_take_warranty_card));
        saveImage(imageFile);
    }

    private void updateWarrantyImage() {
        // Without an uploaded URL there is nothing to attach, so no request is sent.
        if (null == pictureUrl || TextUtils.isEmpty(pictureUrl))
            return;
        try {
            requestDidStart();
            GUpdateWarrantyImageRequest request = new GUpdateWarrantyImageRequest();
            // Brand and source are fixed values. The invoice id and line number pick out the
            // warranty line, and the card number and session id come from GUtils.
            request.setBrand("happyME");
            request.setSource("Mobile Device");
            request.setLanguage(GUtils.getLanguageString(activityContext));
            request.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            request.setInvoiceid(gMyWarrantyData.getInvoiceid());
            request.setLineno(gMyWarrantyData.getLineno());
            request.setCardnumber(GUtils.getCardNumber(activityContext));
            request.setImageurl(pictureUrl);
            // Gson serialises the request bean to JSON for the body. StringEntity can throw for an
            // unsupported encoding; the catch below still calls requestDidFinish to pair the
            // earlier requestDidStart.
            String postBody = new Gson().toJson(request);
            StringEntity entity = new StringEntity(postBody);

            GNetworkManager.post(activityContext, "profile/UpdateWarrantyImage", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper wrapper) {
                    // requestDidFinish runs first on every response, matching the requestDidStart
                    // above.
                    requestDidFinish();

                    Gson gson = new Gson();

                    if (wrapper.isSuccess()) {
                        GBaseResponseBean response = gson.fromJson(wrapper.getJsonObjectResponse().toString(), GBaseResponseBean.class);
                        if (null != response) {
                            // The server's status text is shown whatever the status code is.
                            showToast(response.getStatus());
                            // Success sets the static GConstants.IS_WARRANTY_UPDATED flag. A
                            // session-expired code casts activityContext to GHomeActivity and logs
                            // out, so this path needs the fragment hosted in that activity.
                            if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                GConstants.IS_WARRANTY_UPDATED = true;
                                GLog.log(response.getStatus());
                            } else if (response.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                                ((GHomeActivity) activityContext).logout();
                            }
                        }
                    } else {
                        // A failed call shows the wrapper's message instead.
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }
    }

    /**
     * Posts the file and language as a multipart form to warranty/addimage. The card is linked to
     * the warranty only by the follow-up call made after a success code.
     */
    public void saveImage(File outPutFile) {
        try {
            requestDidStart();
            RequestParams params = new RequestParams();

            // RequestParams.put with a File throws FileNotFoundException if the file is missing.
            // The catch below handles it by ending the request with no message.
            params.put("image", outPutFile);
            params.put("language", GUtils.getLanguageString(activityContext));
            GNetworkManager.postImage(activityContext, "warranty/addimage", params, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper wrapper) {
                    requestDidFinish();
                    if (wrapper.isSuccess()) {
                        Gson gson = new Gson();
                        GPictureUploadResponse response = gson.fromJson(wrapper.getJsonObjectResponse().toString(), GPictureUploadResponse.class);
                        // A non-success status code ends silently, with no toast and no follow-up
                        // call.
                        if (response.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            // Replacing pictureUrl before the call both feeds updateWarrantyImage
                            // and makes a later image tap zoom the new image.
                            pictureUrl = response.getData().getImage();
                            updateWarrantyImage();
                        }
                    } else {
                        showToast(wrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }
    }
}
