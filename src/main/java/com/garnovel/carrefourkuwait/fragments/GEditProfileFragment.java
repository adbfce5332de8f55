/*
 * Shows the signed-in user's loyalty profile in an editable form and posts the changes back to the
 * server. On creation it posts a profile fetch; the reply fills the form and then triggers a
 * country and city fetch, which builds the city spinner and a country popup. Gender, marital
 * status and city choices come back through adapter callbacks (setGender, setMaritalStatus,
 * setCity), which store the codes that a save sends. A new picture is taken or picked after a
 * chain of runtime permission checks, then cropped or decoded and uploaded; the returned URL is
 * drawn into the avatar and a profile update is posted straight away. A save from the button reads
 * the form, posts it with explicit nulls and, on success, pops the back stack.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GCamera2PickActivity;
import com.garnovel.carrefourkuwait.activity.GCameraPickActivity;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.adapter.GCityAdapter;
import com.garnovel.carrefourkuwait.adapter.GGenderAdapter;
import com.garnovel.carrefourkuwait.adapter.GMaritalStatusAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.app.PermissionHandler;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GBaseRequestBean;
import com.garnovel.carrefourkuwait.request.GFetchProfileRequest;
import com.garnovel.carrefourkuwait.request.GUpdateProfileRequest;
import com.garnovel.carrefourkuwait.response.GFetchCountryResidenceResponse;
import com.garnovel.carrefourkuwait.response.GFetchCountryResidenceResponse.GCountry;
import com.garnovel.carrefourkuwait.response.GPictureUploadResponse;
import com.garnovel.carrefourkuwait.response.GUserDataResponse;
import com.garnovel.carrefourkuwait.response.GUserDataResponse.GUserData;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;
import com.soundcloud.android.crop.Crop;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment to handle Edit Profile Screen
 */
public class GEditProfileFragment extends GBaseFragment implements View.OnClickListener {
    /**
     * onActivityResult tests REQUEST_TAKE_PHOTO, TAKE_PICTURE, GALLERY_INTENT_CALLED and
     * Crop.REQUEST_CROP in that order. These request codes must stay distinct, or the earlier
     * branch takes the result.
     */
    private static final int TAKE_PICTURE = 1;
    /**
     * Public request code for permissions. It shares the value 1 with TAKE_PICTURE, but permission
     * results arrive in onRequestPermissionsResult and activity results in onActivityResult, so
     * the two do not compete.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Codes matched in onRequestPermissionsResult. Each grant moves to the next step: camera leads
     * to the write-storage check, write storage leads to cameraIntent, and read storage leads to
     * galleryIntent.
     */
    private static final int STORAGE_PERMISSION_READ = 178;
    private static final int CAMERA_PERMISSION = 123;
    private static final int STORAGE_PERMISSION_WRITE = 186;
    /**
     * Avatar view. The fetched profile URL, a decoded camera bitmap and the URL returned by an
     * upload are all drawn into it.
     */
    private ImageView userImage;
    /**
     * Filled with today's date in initViews. showDatePicker builds its own Calendar and does not
     * read these fields.
     */
    private Calendar calendar;
    private int year, month, day;
    /**
     * isDOB chooses which text field onDate writes. isNew is set when a country is picked, so the
     * next setCity call resets the city text to the placeholder once.
     */
    private boolean isDOB = false, genderFirstTime = true, maritalFirstTime = true, isNew=false;
    /**
     * Display labels from string resources. setGender and setMaritalStatus use the same position
     * to index GConstants.GENDER and GConstants.MARITAL_STATUS, so each array must match its
     * constants array in order and length.
     */
    private String[] popUpContentsGender, popUpContentsMaritalStatus;
    /**
     * Gender code sent on save. Only setGender assigns it, so it is null until the user picks from
     * the spinner, and a save before that sends JSON null.
     */
    private String gender;
    private Spinner genderSpinner, citySpinner, maritalStatusSpinner;
    /**
     * Built in the country fetch reply. It stays null until then, and onClick checks for null
     * before showing it.
     */
    private PopupWindow countryPopUp;
    private CheckBox notificationCheckBox;
    /**
     * maritalStatus is assigned only by setMaritalStatus. cityId is stored by setCity, but
     * updateProfile finds the city id again by matching the city text against cityList.
     */
    private String maritalStatus, cityId;
    /**
     * Cities of the current country. After setCityAdapter, index 0 holds a placeholder entry with
     * a null id, and GCityAdapter positions index into this list.
     */
    private List<GFetchCountryResidenceResponse.City> cityList;
    private GCityAdapter gCityAdapter;
    /**
     * URL returned by the last successful upload, sent as the profile URL on every update. It is
     * null until an upload succeeds.
     */
    private String pictureUrl = null;
    /**
     * Set by createImageFile with a "file:" prefix. onActivityResult parses it to find the file
     * that the system camera wrote.
     */
    private String mCurrentPhotoPath;
    /**
     * photoDialog is replaced each time the picture options are shown. permissionDialog is kept so
     * that a second rationale dialog is not opened while one is showing.
     */
    private Dialog photoDialog,permissionDialog;
    private Uri imageUri;
    /**
     * When true, setCity takes the city from cityList by position instead of the passed name. This
     * class only ever sets it to true.
     */
    boolean userSelect = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // initViews must run first: it finds the spinners and attaches their adapters, and the
        // fetch reply and click handlers use them.
        initViews();
        setOnClickListener();
        // The fetch is asynchronous, so the form shows layout defaults until the reply arrives.
        fetchProfile();
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a screen view each time the fragment resumes.
        GApplication.getInstance().trackScreenView("edit_ profile_screen");
    }

    private void initViews() {
        // Applies the theme colour to the root container before any child views are looked up.
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        userImage = fragmentView.findViewById(R.id.user_image_edit_profile);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The label arrays must be loaded before popupWindowGender and popupWindowMaritalStatus,
        // because those adapters are built from them.
        popUpContentsGender = getResources().getStringArray(R.array.gender);
        popUpContentsMaritalStatus = getResources().getStringArray(R.array.marital_status);
        genderSpinner = fragmentView.findViewById(R.id.edit_profile_gender_spinner);
        citySpinner = fragmentView.findViewById(R.id.edit_profile_city_spinner);
        maritalStatusSpinner = fragmentView.findViewById(R.id.edit_profile_marital_status_spinner);
        notificationCheckBox = fragmentView.findViewById(R.id.notification_check_box);
        // The listener is attached before setChecked below, so that call may store the same
        // value again through it.
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written on every toggle. It does not wait for the save button.
                PreferenceUtils.setNotificationEnabled(activityContext, isChecked);
            }
        });
        // Each adapter is given this fragment and reports a choice through setGender or
        // setMaritalStatus.
        popupWindowGender();
        popupWindowMaritalStatus();
        // The box starts with the value stored before.
        notificationCheckBox.setChecked(PreferenceUtils.isNotificationEnabled(activityContext));
    }

    /**
     * Posts a request for the country list with its cities. On success it builds the city spinner
     * for the stored residence country and the country popup; on session expiry it logs out. Parse
     * errors are only printed. The declared exception comes from building the StringEntity.
     */
    private void fetchCountry(final GUserData userData) throws UnsupportedEncodingException {
        // No requestDidStart comes before this post. requestDidFinish is called both here and in
        // the reply.
        requestDidFinish();
        GBaseRequestBean gBaseRequestBean = new GBaseRequestBean();
        gBaseRequestBean.setBrand("happyME");
        gBaseRequestBean.setSource("Mobile Device");
        gBaseRequestBean.setLanguage(GUtils.getLanguageString(activityContext));
        String json = new Gson().toJson(gBaseRequestBean);
        // Built without a charset argument, unlike updateProfile. This constructor declares
        // UnsupportedEncodingException, which is why the method throws it.
        StringEntity entity = new StringEntity(json);
        GNetworkManager.post(activityContext, "profile/FetchCountryofResidence", entity, new GNetworkManager.NetworkInterface() {
            @Override
            public void onResponse(final GApiResponseWrapper response) {
                requestDidFinish();
                if (response.isSuccess()) {
                    try {
                        // Parsing runs inside the try, so a malformed reply or a null data list is
                        // caught and only printed.
                        GFetchCountryResidenceResponse fetchCountryResidenceResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GFetchCountryResidenceResponse.class);
                        if (fetchCountryResidenceResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            // The city spinner is filled before the country popup exists, so the
                            // city list is ready even if the user never opens the country popup.
                            popupWindowCity(userData, fetchCountryResidenceResponse);
                            // Assigning the popup is what makes the country drop-down arrow
                            // respond in onClick.
                            countryPopUp = popupWindowCountry(fetchCountryResidenceResponse.getData());
                        } else if (fetchCountryResidenceResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            ((GHomeActivity)activityContext).logout();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setOnClickListener() {
        // Every row below is handled in onClick. The date-of-birth, religion, occupation and
        // country text views have no case there, so taps on them do nothing.
        fragmentView.findViewById(R.id.text_change_picture).setOnClickListener(this);
        fragmentView.findViewById(R.id.user_image_edit_profile).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_mob_change).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_email_change).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_dob).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_anniversary).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_gender).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_religion).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_occupation).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_marital_status).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_save).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_change_password).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_city).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_select_country).setOnClickListener(this);
        fragmentView.findViewById(R.id.country_drop_down).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_marital_status_drop_down).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_city_drop_down).setOnClickListener(this);
        fragmentView.findViewById(R.id.edit_profile_gender_drop_down).setOnClickListener(this);
    }

    /**
     * Opens the date picker at today's date, not at the field's current value. is_dob is passed to
     * the picker fragment, and onDate receives the chosen date.
     */
    private void showDatePicker() {
        GDatePickerFragment gDatePickerFragment = new GDatePickerFragment();
        Calendar calendar = Calendar.getInstance();
        Bundle args = new Bundle();
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        args.putBoolean("is_dob", isDOB);
        gDatePickerFragment.setArguments(args);
        gDatePickerFragment.setCallBack(onDate);
        // Shown through the activity's fragment manager, so the picker is not tied to this
        // fragment's child manager.
        gDatePickerFragment.show(activityContext.getSupportFragmentManager(), "Date Picker");
    }

    /**
     * Writes a chosen date into the date-of-birth or anniversary field, depending on isDOB, and
     * ignores dates in the future.
     */
    DatePickerDialog.OnDateSetListener onDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            // set changes only the date fields, so c keeps the time of day from getInstance. A
            // pick of today's date is therefore a few milliseconds earlier than now, built on the
            // next lines, and is accepted.
            c.set(year, monthOfYear, dayOfMonth);
            long selectedMillis = c.getTimeInMillis();
            Date selectedDate = new Date(selectedMillis);
            Date now = new Date();
            // Future dates are ignored
            if (!selectedDate.after(now)) {
                // Calendar months are zero-based. The text is written as day/month/year. For
                // example, 5 March 2010 arrives as monthOfYear 2 and is written as 05/03/2010.
                final int month = monthOfYear + 1;
                String monthText = String.valueOf(month);
                String dayText = String.valueOf(dayOfMonth);
                if (month < 10) {
                    monthText = "0" + (month);
                }
                if (dayOfMonth < 10) {
                    dayText = "0" + dayOfMonth;
                }
                // isDOB was set by onClick before the picker was opened.
                if (isDOB) {
                    GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_dob), (dayText + "/" + monthText + "/" + year));
                } else {
                    GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_anniversary), (dayText + "/" + monthText + "/" + year));
                }
            }
        }
    };

    /**
     * Posts the card number and session id to fetch the profile. On success it fills the form
     * through initViewData, which goes on to fetch countries. Session expiry shows the server
     * status and logs out, and a transport failure shows the wrapper's message.
     */
    public void fetchProfile() {
        try {
            // Paired with requestDidFinish, which runs both in the reply and in the catch block
            // below.
            requestDidStart();
            GFetchProfileRequest profileRequest = new GFetchProfileRequest();
            profileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            profileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            profileRequest.setBrand("happyME");
            profileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            profileRequest.setSource("Mobile Device");
            String json = new Gson().toJson(profileRequest);
            // StringEntity can throw. The catch block below ends the request state, so the screen
            // is not left waiting.
            StringEntity entity = new StringEntity(json);
            GNetworkManager.post(activityContext, "profile/FetchLoyaltyProfile", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(final GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        GUserDataResponse fetchProfileResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GUserDataResponse.class);
                        // Guards a null parse result. The request state has already been finished
                        // above.
                        if (fetchProfileResponse == null) {
                            return;
                        }
                        if (fetchProfileResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            initViewData(fetchProfileResponse.getData());
                        } else if (fetchProfileResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            showToast(fetchProfileResponse.getStatus());
                            ((GHomeActivity)activityContext).logout();
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (final Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }
    }

    /**
     * Copies the fetched profile into the form. Optional fields are written only when non-null, so
     * their layout defaults stay otherwise. Grey text marks values shown as fixed (nationality,
     * country, date of birth, title). The method ends by starting the country fetch with the same
     * data.
     */
    private void initViewData(GUserData data) {
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_first_name), data.getFname());
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_last_name), data.getLname());
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_nationality), data.getNationality());
        ((TextView) fragmentView.findViewById(R.id.edit_profile_nationality)).setTextColor(Color.GRAY);
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_select_country), data.getCountryofresidence());
        ((TextView)fragmentView.findViewById(R.id.edit_profile_select_country)).setTextColor(Color.GRAY);

        // The mobile number must be non-null here. It is shown with a leading plus, so "12345" is
        // displayed as "+12345"; updateProfile strips the plus again before sending.
        String mobile = data.getMobileno();
        if (!mobile.contains("+")) {
            mobile = "+" + mobile;
        }
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_mob), mobile);
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_email), data.getEmail());
        // For an account with a Facebook id, the email change link is hidden and the email is
        // greyed.
        if (!TextUtils.isEmpty(data.getFacebookid())) {
            fragmentView.findViewById(R.id.edit_profile_email_change).setVisibility(View.GONE);
            ((TextView)fragmentView.findViewById(R.id.edit_profile_email)).setTextColor(Color.GRAY);
        }
        // skipMemoryCache(true) makes Glide bypass its memory cache for this load, so a new
        // picture stored under the same URL is fetched again.
        if (data.getProfilerurl() != null && !TextUtils.isEmpty(data.getProfilerurl())) {
            Glide.with(activityContext)
                    .load(data.getProfilerurl())
                    .skipMemoryCache(true)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(final Exception e, final String model, final Target<GlideDrawable> target,
                                                   final boolean isFirstResource) {
                            // On failure the placeholder background is set. Returning false leaves
                            // Glide's own failure handling of the target in place.
                            userImage.setBackgroundResource(R.drawable.profile_image_bg);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final GlideDrawable resource, final String model, final Target<GlideDrawable> target,
                                                       final boolean isFromMemoryCache, final boolean isFirstResource) {
                            // Returning false lets Glide put the loaded drawable into userImage as
                            // usual.
                            return false;
                        }
                    }).into(userImage);
        }
        if (data.getAddress1() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_address_1), data.getAddress1());
        }
        if (data.getCity() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city), data.getCity());
        }
        if (data.getAddress2() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_address_2), data.getAddress2());
        }
        if (data.getAddress3() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_address_3), data.getAddress3());
        }
        if (data.getZipCode() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_po_box), data.getZipCode());
        }
        if (data.getAnniversary() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_anniversary), data.getAnniversary());
        }
        if (data.getNumberofchildren() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_no_children), data.getNumberofchildren());
        }
        if (data.getBirthdate() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_dob), data.getBirthdate());
            ((TextView) fragmentView.findViewById(R.id.edit_profile_dob)).setTextColor(Color.GRAY);
        }

        if (data.getGender() != null) {
            // The code is mapped to a label for display only. The gender field sent on save is not
            // set from the fetched data.
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_gender), GUtils.getGenderValue(data.getGender(), activityContext));
        }

        if (data.getReligion() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_religion), data.getReligion());
        }

        if (data.getOccupation() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_occupation), data.getOccupation());
        }

        if (data.getMaritalstatus() != null) {
            // As with gender, only the label is shown here. maritalStatus stays unset until
            // setMaritalStatus runs.
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_marital_status), GUtils.getMaritalStatus(data.getMaritalstatus(), activityContext));
        }

        if (data.getAnnualincome() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_salary), data.getAnnualincome());
        }
        if(data.getTitle()!=null)
        {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_title), GUtils.getTitleValue(data.getTitle(),activityContext));
            ((TextView) fragmentView.findViewById(R.id.edit_profile_title)).setTextColor(Color.GRAY);
        }
        if(data.getHomelandline()!=null)
        {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_ph_land_line), data.getHomelandline());
        }

        if (data.getAnnualincome() != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_salary), data.getAnnualincome());
        }
        // fetchCountry declares an encoding exception. If it occurs it is printed, and the city
        // spinner and country popup are not built.
        try {
            fetchCountry(data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View view) {
        // Each tap on a row or its arrow is routed here. Gender, marital status and city open
        // their hidden spinners with performClick, so the adapter callbacks handle the choice.
        switch (view.getId()) {
            case R.id.edit_profile_save:
                // The flag is set after updateProfile returns. Because the reply is asynchronous,
                // it is set before the reply is handled. If the age check in updateProfile stops
                // early, the flag still becomes true, and the next successful update, such as one
                // after a picture upload, then closes the screen.
                updateProfile();
                updateButtonClicked = true;
                break;
            case R.id.edit_profile_anniversary:
                // Marks the picker result for the anniversary field.
                isDOB = false;
                showDatePicker();
                break;
            case R.id.edit_profile_mob_change:
                showChangeMobileFragment();
                break;
            case R.id.edit_profile_email_change:
                showChangeEmailFragment();
                break;
            case R.id.edit_profile_gender:
                genderSpinner.performClick();
                break;
            case R.id.edit_profile_gender_drop_down:
                genderSpinner.performClick();
                break;
            case R.id.edit_profile_marital_status:
                maritalStatusSpinner.performClick();
                break;
            case R.id.edit_profile_marital_status_drop_down:
                maritalStatusSpinner.performClick();
                break;
            case R.id.edit_profile_change_password:
                showChangePasswordFragment();
                break;
            case R.id.edit_profile_city:
                // Set before the spinner opens, so setCity uses the tapped position rather than
                // the passed name.
                userSelect = true;
                citySpinner.performClick();
                break;
            case R.id.country_drop_down:
                // countryPopUp stays null until the country list has loaded, so taps before then
                // do nothing.
                if (countryPopUp != null) {
                    countryPopUp.showAsDropDown(fragmentView.findViewById(R.id.edit_profile_select_country), 0, 0);
                }
                break;
            case R.id.edit_profile_city_drop_down:
                userSelect = true;
                citySpinner.performClick();
                break;
            case R.id.user_image_edit_profile:
                // Both the avatar and the "change picture" text open the same options dialog.
                showAddPhotoDialog();
                break;
            case R.id.text_change_picture:
                showAddPhotoDialog();
                break;
        }
    }

    /**
     * Adds the password screen on top of this fragment in fragment_container, with slide
     * animations. add does not remove this fragment, and the back-stack entry lets the back button
     * return to it with its form intact.
     */
    private void showChangePasswordFragment() {
        activityContext.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GChangePasswordFragment(), "changePasswordFragment")
                .addToBackStack("changePasswordFragment").commit();
    }

    /**
     * Same pattern as the password screen, for changing the email.
     */
    private void showChangeEmailFragment() {
        activityContext.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GEditEmailFragment(), "editEmailFragment")
                .addToBackStack("editEmailFragment").commit();
    }

    /**
     * Same pattern again, for changing the mobile number.
     */
    private void showChangeMobileFragment() {
        activityContext.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up)
                .add(R.id.fragment_container, new GEditPhoneNumberFragment(), "editPhoneNumberFragment")
                .addToBackStack("editPhoneNumberFragment").commit();
    }

    /**
     * Builds a new untitled options dialog on every call: take a photo, choose from the gallery,
     * or cancel.
     */
    private void showAddPhotoDialog() {
        photoDialog = new Dialog(activityContext);
        photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        photoDialog.setContentView(R.layout.photo_pick_dialog);
        photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Display display = ((WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sized from the display in pixels: on a 1080 by 1920 screen the dialog is 1060 wide and
        // 1840 high.
        int width = size.x - 20;
        int height = size.y - 80;

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(photoDialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = height;

        photoDialog.getWindow().setAttributes(layoutParams);
        // The sizes were applied to the window attributes before show, and the button listeners
        // are attached after it.
        photoDialog.show();
        photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        photoDialog.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dispatchTakePictureIntent();
            }
        });
        photoDialog.findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pickFromGallery();
            }
        });
        photoDialog.findViewById(R.id.photo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closePhotoDialog();
            }
        });
    }

    /**
     * From Android M onward permissions are granted at runtime, so the chain of camera check,
     * storage-write check and camera launch runs first. Below M, permissions are granted at
     * install and the camera opens directly.
     */
    protected void dispatchTakePictureIntent() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkCameraPermission();
        } else {
            cameraIntent();
        }
    }

    /**
     * With the English UI the system camera is used through takePicture; its result, TAKE_PICTURE,
     * is decoded and uploaded without cropping. Other languages use the in-app camera screens,
     * chosen by API level, whose result, REQUEST_TAKE_PHOTO, goes through cropImage.
     */
    private void cameraIntent() {
        if ("english".equalsIgnoreCase(GUtils.getLanguageString(activityContext))) {
            takePicture();
            return;
        }
        Intent cameraIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cameraIntent = new Intent(activityContext, GCamera2PickActivity.class);
        } else {
            cameraIntent = new Intent(activityContext, GCameraPickActivity.class);
        }
        startActivityForResult(cameraIntent, GConstants.REQUEST_TAKE_PHOTO);
    }

    /**
     * Launches the system camera so that it writes the full-size image into a new file in
     * DCIM/Camera. That file is shared through a FileProvider content URI, because file URIs
     * cannot be handed to other apps on newer platform versions.
     */
    public void takePicture() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                return;
            }
            // Create the File where the photo should go

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                return;
            }
            // Continue only if the File was successfully created
            if (photoFile == null) {
                return;
            }
            // Each createImageFile call overwrites mCurrentPhotoPath. The URI passed to the camera
            // and the path read back in onActivityResult therefore both refer to the file created
            // in this call.
            Uri photoURI = FileProvider.getUriForFile(this.getActivity(),
                    "com.garnovel.carrefourkuwait.provider", createImageFile());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, TAKE_PICTURE);
        } catch (IOException e) {
            // An IOException from creating the file lands here and shows a toast.
            showToast(getString(R.string.unable_to_open_camera));

        }
    }

    /**
     * Creates the output file for the system camera and records its path. File.createTempFile adds
     * random digits between the prefix and the suffix, for example "Pic.jpg" + "4821" + ".jpg". It
     * throws IOException if DCIM/Camera does not exist or cannot be written.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "Pic.jpg";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Save a file: path for loading the captured photo later
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored completely. The options dialog stays open, and
        // super is not called for them.
        if (resultCode == Activity.RESULT_OK) {
            closePhotoDialog();
            if (requestCode == GConstants.REQUEST_TAKE_PHOTO) {
                // Pictures from the in-app camera are cropped before upload. The crop result comes
                // back under Crop.REQUEST_CROP.
                cropImage();
            } else if (requestCode == TAKE_PICTURE) {
                // The full-size file is decoded into the avatar at once and then uploaded. If
                // decodeStream cannot read the file it returns null, which clears the image.
                Uri mainpickUri = Uri.parse(mCurrentPhotoPath);
                File mainfile = new File(mainpickUri.getPath());
                FileInputStream imageStream = null;
                try {
                    imageStream = new FileInputStream(mainfile);
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    userImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    // A read error ends the method without an upload.
                    return;
                }
                saveImage(mainfile);
            } else if (requestCode == GConstants.GALLERY_INTENT_CALLED) {
                // Gallery results may carry either a bitmap or a URI. onSelectFromGalleryResult
                // handles both.
                onSelectFromGalleryResult(data);
            } else if (requestCode == Crop.REQUEST_CROP) {
                // result of the crop screen started in cropImage()
                saveImage(new File(Crop.getOutput(data).getPath()));
            } else {
                // Only OK results with other request codes reach super.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Crops a captured picture to a square. The source URI comes from GUtils; the destination is a
     * fixed "cropped" file in the cache directory, overwritten on each crop. Crop starts its
     * screen through this fragment, so the result returns to onActivityResult.
     */
    private void cropImage() {
        Uri source = GUtils.getCapturedBitmapUri();
        Uri destination = Uri.fromFile(new File(activityContext.getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(getContext(), this);
    }

    /**
     * Needs API 23 for checkSelfPermission. It is reached only from dispatchTakePictureIntent on M
     * and later. If the permission is granted, the write check runs next; otherwise the request is
     * made directly or after a rationale dialog.
     */
    private void checkCameraPermission() {
        int checkSelfPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // An open rationale dialog is not stacked a second time. Cancelling it does
                // nothing, which ends the chain.
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                }
                permissionDialog = GUtils.permissionDilaog(getActivity(),
                        getString(R.string.access_camera_permission), new PermissionHandler() {
                            @Override
                            public void allowPermission() {
                                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                            }

                            @Override
                            public void cancelPermission() {

                            }
                        });
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
            }
        } else {
            checkStoragePermissionWrite();
        }
    }

    private void checkStoragePermissionRead() {
        final int permissionNumber;
        final String title, permissionAccess;
        // Assigned to final locals so the anonymous handler below can read them.
        permissionNumber = STORAGE_PERMISSION_READ;
        permissionAccess = Manifest.permission.READ_EXTERNAL_STORAGE;
        title = getString(R.string.access_storage_permission);
        int checkSelfPermission = getActivity().checkSelfPermission(permissionAccess);
        // Same three outcomes as the camera check. A grant opens the gallery, and this check is
        // reached only on M and later.
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permissionAccess)) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                }
                permissionDialog = GUtils.permissionDilaog(getActivity(), title, new PermissionHandler() {
                    @Override
                    public void allowPermission() {
                        requestPermissions(new String[]{permissionAccess}, permissionNumber);
                    }

                    @Override
                    public void cancelPermission() {

                    }
                });
            } else {
                requestPermissions(new String[]{permissionAccess}, permissionNumber);
            }
        } else {
            galleryIntent();
        }
    }

    private void checkStoragePermissionWrite() {
        final int permissionNumber;
        final String title, permissionAccess;
        permissionNumber = STORAGE_PERMISSION_WRITE;
        permissionAccess = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        title = getString(R.string.access_storage_permission);
        int checkSelfPermission = getActivity().checkSelfPermission(permissionAccess);
        // Same pattern for write access to external storage. A grant launches the camera through
        // cameraIntent.
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permissionAccess)) {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    return;
                }
                permissionDialog = GUtils.permissionDilaog(getActivity(), title, new PermissionHandler() {
                    @Override
                    public void allowPermission() {
                        requestPermissions(new String[]{permissionAccess}, permissionNumber);
                    }

                    @Override
                    public void cancelPermission() {

                    }
                });
            } else {
                requestPermissions(new String[]{permissionAccess}, permissionNumber);
            }
        } else {
            cameraIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // An empty grantResults array, which happens when a request is interrupted, is treated as
        // a denial. A denial ends the chain without any message.
        switch (requestCode) {
            case CAMERA_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    checkStoragePermissionWrite();
                }
                break;
            case STORAGE_PERMISSION_READ:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    galleryIntent();
                }
                break;
            case STORAGE_PERMISSION_WRITE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    cameraIntent();
                }
                break;

        }
    }

    /**
     * Does nothing when no dialog was created or it is no longer showing. onActivityResult calls
     * it for every OK result.
     */
    public void closePhotoDialog() {
        if (photoDialog != null && photoDialog.isShowing()) {
            photoDialog.dismiss();
        }
    }

    /**
     * Handles two result shapes: a bitmap in the "data" extra, which GUtils saves to a file, or a
     * content URI resolved to a file path. Either file is uploaded. The intent must be non-null.
     */
    public void onSelectFromGalleryResult(Intent data) {
        GLog.logInfo("pickFromGallery Result....");
        Bitmap bm = null;
        Bundle extras = data.getExtras();
        if (extras != null) {
            bm = extras.getParcelable("data");
        }
        File fileImage = null;
        if (bm != null) {
            fileImage = GUtils.saveImageBitmap(bm);
        } else {
            Uri uriImage = data.getData();
            if (uriImage != null) {
                String imagePath = GUtils.getRealPathFromURI(activityContext, uriImage);
                fileImage = new File(imagePath);
            } else {
                GUtils.displayToast(activityContext, getString(R.string.no_data));
            }
        }
        if (fileImage != null) {
            saveImage(fileImage);
        } else {
            GUtils.displayToast(activityContext, getString(R.string.no_data));

        }
    }

    /**
     * Uploads the file as a multipart request with the card number as user id and the UI language.
     * On success it stores the returned URL and calls loadImageUrl, which also posts a profile
     * update. A failure status is shown as a toast.
     */
    private void saveImage(File imagePath) {
        try {
            GLog.logInfo("pickFromGallery upload....");
            requestDidStart();
            RequestParams requestParams = new RequestParams();
            requestParams.put("userId", GUtils.getCardNumber(activityContext));
            // For a File, RequestParams.put throws FileNotFoundException if the file is missing.
            // The catch block below ends the request state.
            requestParams.put("image", imagePath);
            requestParams.put("language", GUtils.getLanguageString(activityContext));
            GNetworkManager.postImage(activityContext, "user/addimage", requestParams, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(final GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        GPictureUploadResponse pictureResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GPictureUploadResponse.class);
                        if (pictureResponse == null) {
                            return;
                        }
                        if (pictureResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            pictureUrl = pictureResponse.getData().getImage();
                            loadImageUrl();
                        } else {
                            showToast(pictureResponse.getStatus());
                        }
                    } else {
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (final Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }
    }

    /**
     * Draws the uploaded picture into the avatar with the same listener pattern as initViewData.
     * updateProfile is called at once, without waiting for Glide, so the image load and the update
     * request run side by side.
     */
    private void loadImageUrl() {
        Glide.with(getActivity())
                .load(pictureUrl)
                .skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(final Exception e, final String model, final Target<GlideDrawable> target,
                                               final boolean isFirstResource) {
                        userImage.setBackgroundResource(R.drawable.profile_image_bg);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource, final String model, final Target<GlideDrawable> target,
                                                   final boolean isFromMemoryCache, final boolean isFirstResource) {
                        return false;
                    }
                }).into(userImage);
        // Sends pictureUrl in a full profile update. The date-of-birth check there can stop it
        // with a toast.
        updateProfile();
    }

    /**
     * The read-storage permission check runs only from Android M onward. Older versions open the
     * picker directly.
     */
    private void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermissionRead();
        } else {
            galleryIntent();
        }
    }

    /**
     * On KitKat and below the picker uses GET_CONTENT for openable images; on later versions it
     * uses ACTION_PICK on external images. The crop extras ask for a 200 by 150 bitmap returned in
     * "data". Pickers may ignore them and return a URI instead, which onSelectFromGalleryResult
     * also handles.
     */
    private void galleryIntent() {
        GLog.logInfo("pickFromGallery....");
        Intent i = new Intent();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        i.putExtra("crop", "true");
        i.putExtra("aspectX", 0);
        i.putExtra("aspectY", 0);
        i.putExtra("outputX", 200);
        i.putExtra("outputY", 150);
        i.putExtra("return-data", true);

        try {
            // A chooser lets the user pick the app. If no app can handle the intent, a toast is
            // shown on top.
            startActivityForResult(Intent.createChooser(i, "Complete action using"), GConstants.GALLERY_INTENT_CALLED);
        } catch (ActivityNotFoundException e) {
            GUtils.showToastOnTop(activityContext, getString(R.string.error_message));
        }
    }

    /**
     * Rejects the save with a toast, before any request is made, when a date of birth is present
     * and calculateAgeDifference returns less than 4745. Otherwise it reads the form, posts it
     * with explicit nulls and, on success, refreshes the stored picture and name and the home
     * activity header.
     */
    private void updateProfile() {
        if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_dob)) != null && GUtils.calculateAgeDifference(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_dob))) < 4745) {
            showToast(getResources().getString(R.string.edit_profile_date_birth_error));
            return;
        }
        try {
            requestDidStart();
            GUpdateProfileRequest profileRequest = new GUpdateProfileRequest();
            profileRequest.setCardnumber(GUtils.getCardNumber(activityContext));
            profileRequest.setBrand("happyME");
            profileRequest.setUniquesessionid(GUtils.getUniqueSessionId(activityContext));
            profileRequest.setSource("Mobile Device");
            profileRequest.setLanguage(GUtils.getLanguageString(activityContext));
            if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_mob)) != null) {
                // Removes the plus added for display, so "+12345" is sent as "12345".
                profileRequest.setMobileno(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_mob)).replace("+", ""));
            }
            profileRequest.setFname(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_first_name)));
            profileRequest.setLname(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_last_name)));
            profileRequest.setAddress1(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_address_1)));
            profileRequest.setAddress2(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_address_2)));
            profileRequest.setZipCode(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_po_box)));
            profileRequest.setNumberofchildren(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_no_children)));
            if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_dob)) != null) {
                profileRequest.setBirthdate(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_dob)));
            }
            if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_anniversary)) != null) {
                profileRequest.setAnniversary(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_anniversary)));
            }
            // gender and maritalStatus hold codes only after a spinner choice. Otherwise they are
            // null and are written as JSON null.
            profileRequest.setGender(gender);
            profileRequest.setNationality(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_nationality)));
            profileRequest.setHomelandline(GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_ph_land_line)));

            // The city id is found by comparing the city text, ignoring case, with each name in
            // cityList; the last match wins. If nothing matches, or the placeholder is shown, the
            // id is null. With no city list the city is never set at all.
            if (cityList != null && cityList.size() > 0) {
                String cityId = null;
                for (int i = 0; i < cityList.size(); i++) {
                    if (GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_city)) != null && GUtils.getValueFromView(fragmentView.findViewById(R.id.edit_profile_city)).equalsIgnoreCase(cityList.get(i).getCityname())) {
                        cityId = cityList.get(i).getCityid();
                    }
                }
                profileRequest.setCity(cityId);
            }
            profileRequest.setMaritalstatus(maritalStatus);
            profileRequest.setProfilerurl(pictureUrl);
            // Referral code, Facebook id and password are cleared on purpose. serializeNulls
            // writes them as JSON null instead of leaving them out.
            profileRequest.setReferralcode(null);

            profileRequest.setFacebookid(null);
            profileRequest.setPassword(null);
            Gson gson = new GsonBuilder().serializeNulls().create();
            String json = gson.toJson(profileRequest);
            // UTF-8 is given explicitly so that names outside Latin-1 reach the server intact,
            // since the single-argument constructor uses ISO-8859-1.
            StringEntity entity = new StringEntity(json, "UTF-8");
            GNetworkManager.post(activityContext, "profile/UpdateProfile", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(final GApiResponseWrapper response) {
                    requestDidFinish();
                    if (response.isSuccess()) {
                        GUserDataResponse updateProfileDataResponse = new Gson().fromJson(response.getJsonObjectResponse().toString(), GUserDataResponse.class);
                        if (updateProfileDataResponse == null) {
                            return;
                        }
                        // On success it sets the global updated flag, stores the picture URL and
                        // first name through GUtils, and refreshes the home activity's header.
                        if (updateProfileDataResponse.getStatusCode() == GNetworkConstants.SESSION_EXPIRE_CODE) {
                            ((GHomeActivity)activityContext).logout();
                        } else if (updateProfileDataResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                            GConstants.IS_PROFILE_UPDATED = true;
                            GUtils.setProfilePic(activityContext, updateProfileDataResponse.getData().getProfilerurl());
                            GUtils.setUserName(activityContext, updateProfileDataResponse.getData().getFname());
                            ((GHomeActivity)activityContext).setProfilePic();
                            ((GHomeActivity)activityContext).setName();
                            // Only a save started by the button closes the screen. Updates that
                            // follow a picture upload leave it open.
                            if (updateButtonClicked) {
                                updateButtonClicked = false;
                                finishView();
                            }
                        }
                       // Any status text in a parsed reply is shown, including after a logout.
                       if (updateProfileDataResponse.getStatus() != null) {
                           showToast(updateProfileDataResponse.getStatus());
                       }
                    } else {
                        requestDidFinish();
                        showToast(response.getMessage());
                    }
                }
            });
        } catch (final Exception e) {
            requestDidFinish();
            e.printStackTrace();
        }
    }

    /**
     * Set by the save button and cleared when a successful update closes the screen.
     */
    private boolean updateButtonClicked = false;

    /**
     * Pops the newest back-stack entry at once, before the transaction built above is committed.
     */
    private void finishView() {
        FragmentManager manager = activityContext.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        manager.popBackStackImmediate();
        fragmentTransaction.commit();
    }

    /**
     * Picks the city list of the country whose id matches the stored country of residence,
     * ignoring case; the last match wins. With no match, cityList keeps its old value, which is
     * null on first load, so the spinner stays empty. cityList is the response's own list, so
     * setCityAdapter inserts the placeholder into it.
     */
    public void popupWindowCity(final GUserData userData, final GFetchCountryResidenceResponse popupContentsCity) {
        for (int i = 0; i < popupContentsCity.getData().size(); i++) {
            if (PreferenceUtils.getCountryOfResidency(activityContext).equalsIgnoreCase(popupContentsCity.getData().get(i).getCountryid())) {
                cityList = popupContentsCity.getData().get(i).getCity();
            }
        }

        setCityAdapter();
    }

    /**
     * The popup lists country names. Its width is 70 percent of the visible window frame, so a
     * frame 1080 wide gives 756. setFocusable(true) lets the popup take focus, so the back key
     * closes it.
     */
    private PopupWindow popupWindowCountry(final List<GCountry> popUpContentsCountry) {
        PopupWindow window = new PopupWindow(activityContext);
        ListView listView = new ListView(activityContext);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(countryAdapter(popUpContentsCountry));
        window.setFocusable(true);
        Rect rect = new Rect();
        activityContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int width = (int) (rect.width() * .7f);
        window.setWidth(width);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(listView);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return window;
    }

    /**
     * Rebuilds the city spinner from cityList. Clearing the adapter first drops the old list even
     * when this method returns early.
     */
    private void setCityAdapter() {
        citySpinner.setAdapter(null);
        // Without a city list (no country matched) the spinner stays empty.
        if (cityList == null) {
            return;
        }
        // The placeholder is inserted only when it is missing. ["A","B"] becomes
        // [placeholder,"A","B"], and a later call for the same list, such as picking that country
        // again, leaves it unchanged.
        if (cityList.isEmpty() || !cityList.get(0).getCityname().equalsIgnoreCase(activityContext.getResources().getString(R.string.edit_profile_city))) {
            GFetchCountryResidenceResponse gFetchCountryResidenceResponse = new GFetchCountryResidenceResponse();
            GFetchCountryResidenceResponse.City city = gFetchCountryResidenceResponse.new City();
            city.setCityname(activityContext.getResources().getString(R.string.edit_profile_city));
            city.setCityid(null);
            cityList.add(0, city);
        }
        // Passing this fragment lets GCityAdapter report a choice through setCity.
        gCityAdapter = new GCityAdapter(activityContext, R.layout.simple_spinner_list_item, cityList, this);
        citySpinner.setAdapter(gCityAdapter);
    }
    /**
     * Called by GCityAdapter with a city name and position. After a country pick (isNew) it resets
     * the text to the placeholder once. Otherwise it shows the passed name unless userSelect is
     * set, in which case it reads cityList at that position. Placeholder entries have a null id
     * and leave the text unchanged.
     */
    public void setCity(final String cityName,final int position) {
        hideSpinnerDropDown(citySpinner);
        if (isNew) {
            isNew = false;
            GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city),
                    getResources().getString(R.string.edit_profile_city));
        } else {
            if(cityName!=null && !userSelect) {
                GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city), cityName);
            }else {
                    if(cityList.get(position).getCityid()!=null) {
                        cityId = cityList.get(position).getCityid();
                        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_city), cityList.get(position).getCityname());
                    }
            }
        }
    }
    /**
     * Calls Spinner's protected onDetachedFromWindow through reflection, which makes the spinner
     * dismiss its open drop-down. getDeclaredMethod finds only a method declared on Spinner
     * itself, and any failure is only printed.
     */
    public static void hideSpinnerDropDown(Spinner spinner) {
        try {
            Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
            method.setAccessible(true);
            method.invoke(spinner);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds each country row by inflating a new view on every call, with no view reuse, hence the
     * lint suppression. Tapping a row selects that country.
     */
    private ArrayAdapter<GCountry> countryAdapter(final List<GCountry> popUpContentsCountry) {
        return new ArrayAdapter<GCountry>(activityContext, android.R.layout.simple_list_item_1, popUpContentsCountry) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                String country = getItem(position).getCountryname();
                @SuppressLint("ViewHolder") View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_spinner_list_item, parent, false);
                TextView item_text;
                item_text = view.findViewById(R.id.text_spinner);
                item_text.setText(country);
                item_text.setLines(1);
                item_text.setTextColor(Color.BLACK);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Switches the city spinner to the tapped country's cities and shows that
                        // country's name. isNew makes the next setCity reset the city text to the
                        // placeholder.
                        countryPopUp.dismiss();
                        cityList = popUpContentsCountry.get(position).getCity();
                        isNew = true;
                        setCityAdapter();
                        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_select_country), popUpContentsCountry.get(position).getCountryname());
                    }
                });
                return item_text;
            }
        };
    }

    /**
     * GGenderAdapter reports a choice through setGender with the label and its position.
     */
    public void popupWindowGender() {
        GGenderAdapter gGenderAdapter = new GGenderAdapter(activityContext, R.layout.simple_spinner_list_item, popUpContentsGender, this);
        genderSpinner.setAdapter(gGenderAdapter);
    }

    /**
     * For example, position 1 sends GConstants.GENDER[1] and shows the label at index 1 of the
     * gender array.
     */
    public void setGender(final String content, final int position) {
        hideSpinnerDropDown(genderSpinner);
        gender = GConstants.GENDER[position];
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_gender), (content));
    }

    /**
     * GMaritalStatusAdapter reports a choice through setMaritalStatus with the chosen index.
     */
    public void popupWindowMaritalStatus() {
        GMaritalStatusAdapter gMaritalStatusAdapter = new GMaritalStatusAdapter(activityContext, R.layout.simple_spinner_list_item, popUpContentsMaritalStatus, this);
        maritalStatusSpinner.setAdapter(gMaritalStatusAdapter);
    }

    /**
     * The index selects both the code to send and the label to show, so i must be within both
     * arrays.
     */
    public void setMaritalStatus(final int i) {
        hideSpinnerDropDown(maritalStatusSpinner);
        maritalStatus = GConstants.MARITAL_STATUS[i];
        GUtils.setValueToView(fragmentView.findViewById(R.id.edit_profile_marital_status), (popUpContentsMaritalStatus[i]));
    }
}
