package com.garnovel.carrefourkuwait.activity;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationStatusCodes;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.dialog.DialogUtil;
import com.garnovel.carrefourkuwait.dialog.DownloadNowAlertDialogFragment;
import com.garnovel.carrefourkuwait.geofence.GeofenceConstants;
import com.garnovel.carrefourkuwait.geofence.GeofenceTransitionsIntentService;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.model.GGuestUserData;
import com.garnovel.carrefourkuwait.request.GStoreRequest;
import com.garnovel.carrefourkuwait.response.GFetchStoreResponse;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's screens. Each subclass connects a GoogleApiClient for location services on
 * start. Until the geofence status preference is set, each subclass also fetches the store list
 * and registers one geofence per store.
 */
public class GBaseActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DownloadNowAlertDialogFragment.OnAppUpdateDialogCancelListener {

    protected static final String TAG = "MainActivity";

    /**
     * Provides the entry point to Google Play services.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * The list of geofences to be monitored.
     */
    protected ArrayList<Geofence> mGeofenceList;

    /**
     * Used when requesting to add or remove geofences.
     */
    private PendingIntent mGeofencePendingIntent;

    public Dialog progressDialog;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private Dialog gpsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initGeofence();
        buildGoogleApiClient();

        // The update dialog appears on every creation unless a subclass overrides showUpdateDialog
        // to return false.
        if(showUpdateDialog())
            DialogUtil.showCarrefourDownloadAppDialog(this, shouldShowCancelButton(), this);

    }

    public boolean shouldShowCancelButton(){
        return true;
    }

    @Override
    public void onDismissed() {
        // If a subclass hides the cancel button, dismissing the update dialog closes this screen,
        // so the screen cannot be used past the dialog.
        if(!shouldShowCancelButton())
            finish();
    }

    public boolean showUpdateDialog(){
        return true;
    }

    /**
     * A null playerId skips the guest profile call and opens home directly. Otherwise home opens
     * only after the server answers, whatever the outcome, because onResponse does not check
     * isSuccess.
     */
    protected void sendPush(String playerId) {

        if (playerId != null) {
            try {
                requestDidStart();
                GGuestUserData request = new GGuestUserData();
                request.setBrand("happyME");
                request.setSource("Mobile Device");
                request.setDeviceID(PreferenceUtils.getDeviceToken(this));
                request.setDeviceType("Android");
                request.setLanguage(GUtils.getLanguageString(this));

                Gson gson = new Gson();
                String jsonString = gson.toJson(request);

                StringEntity params = new StringEntity(jsonString);
                GNetworkManager.post(this, "profile/CreateGuestProfile", params, new GNetworkManager.NetworkInterface() {
                    @Override
                    public void onResponse(GApiResponseWrapper responseWrapper) {
                        requestDidFinish();
                        goToHomePage();
                        Log.d("", "" + responseWrapper);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            goToHomePage();
        }
    }

    private void goToHomePage() {
        // Finishes every activity in this task's affinity before the home screen starts, so back
        // does not return to earlier screens.
        ActivityCompat.finishAffinity(this);
        GApplication.getInstance().trackEvent("Registration", "Continue as guest", "");
        startActivityForClass(GHomeActivity.class, true);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    protected boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false. An unresolvable error also finishes this
        // activity, so a caller should do no further work here after false.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    private void initGeofence() {
        // Empty list for storing geofences.
        mGeofenceList = new ArrayList<Geofence>();

        // Initially set the PendingIntent used in addGeofences() and removeGeofences() to null.
        mGeofencePendingIntent = null;
    }

    protected void startActivityForClass(Class<?> actClass, boolean isFinish) {
        if (isFinish) {
            finish();
        }
        Intent intent = new Intent(this, actClass);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting on every start leads to onConnected, which runs fetchStoreAndaddGeoFence.
        // onResume also runs it, so one visit can start two fetches until the status preference is
        // set.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }


    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            fetchStoreAndaddGeoFence();
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            securityException.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {


    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // The INITIAL_TRIGGER_ENTER flag indicates that geofencing service should trigger a
        // GEOFENCE_TRANSITION_ENTER notification when the geofence is added and if the device
        // is already inside that geofence.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(mGeofenceList);

        // Return a GeofencingRequest.
        return builder.build();
    }

    /**
     * Adds geofences, which sets alerts to be notified when the device enters or exits one of the
     * specified geofences. Handles the success or failure results returned by addGeofences().
     */
    @SuppressWarnings("MissingPermission")
    protected void addGeofence() {
        // Once a successful add has been recorded in preferences, this class never registers
        // geofences again, even when a new list was built.
        if (PreferenceUtils.getGeofenceStatus(this)) {
            return;
        }
        // Without a connected client the request is dropped and the preference stays false, so the
        // next fetch tries again.
        if (!mGoogleApiClient.isConnected()) {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    // The GeofenceRequest object.
                    getGeofencingRequest(),
                    // A pending intent that that is reused when calling removeGeofences(). This
                    // pending intent is used to generate an intent when a matched geofence
                    // transition is observed.
                    getGeofencePendingIntent()
            ).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    // Only SUCCESS sets the flag. Any other status leaves it false, so the fetch
                    // and add repeat on the next resume.
                    if (status.getStatusCode() == LocationStatusCodes.SUCCESS) {
                        PreferenceUtils.setGeofenceStatus(GBaseActivity.this, true);
                    }
                    GLog.log("Statuscode geofence>>" + status.getStatusCode() + "Status=" + status);
                }
            });
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            logSecurityException(securityException);
        }
    }

    protected void removeGeofence() {
        if (!mGoogleApiClient.isConnected()) {
            Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            LocationServices.GeofencingApi.removeGeofences(
                    mGoogleApiClient,
                    // This is the same pending intent that was used in addGeofences().
                    getGeofencePendingIntent()
            );
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            logSecurityException(securityException);
        }
    }

    private void logSecurityException(SecurityException securityException) {
        GLog.logError("Invalid location permission. "
                + "You need to use ACCESS_FINE_LOCATION with geofences");

    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the IntentService that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        mGeofencePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        fetchStoreAndaddGeoFence();

    }

    public void fetchStoreAndaddGeoFence() {
        if (PreferenceUtils.getGeofenceStatus(this)) {
            return;
        }
        // The GPS prompt is shown at most once per activity instance. gpsDialog stays set after
        // the first prompt, and later calls go ahead with the fetch even if location is still off.
        if (!(GUtils.isLocationEnabled(this) || gpsDialog != null)) {
            gpsDialog = GUtils.showGPSDisabledAlertToUser(this);
            return;
        }
        GLog.log("geofence>>>> First Time");

        try {

            GStoreRequest request = new GStoreRequest();
            request.setBrand("happyME");
            request.setLanguage(GUtils.getLanguageString(this));
            request.setSource("Mobile Device");
            request.setCountryid(PreferenceUtils.getCountryOfResidency(this));
            Gson gson = new Gson();
            String jsonString = gson.toJson(request);

            StringEntity params = new StringEntity(jsonString);
            GNetworkManager.post(this, "profile/FetchStores", params, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    if (responseWrapper.isSuccess()) {
                        try {
                            GFetchStoreResponse gFetchStoreResponse = new Gson().fromJson(responseWrapper.getJsonObjectResponse().toString(), GFetchStoreResponse.class);
                            // The raw store response is stored only the first time. Later fetches
                            // leave the saved string unchanged.
                            if (PreferenceUtils.getGeoFenceNotificationStatusString(GBaseActivity.this) == null)
                                PreferenceUtils.setGeoFenceNotificationStatusString(GBaseActivity.this, responseWrapper.getJsonObjectResponse().toString());
                            // Any parse or geofence error is only printed, leaving the status
                            // unset so a later resume retries.
                            populateGeofenceList(gFetchStoreResponse.getData());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else
                        showToast(responseWrapper.getMessage());

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-expiring ENTER/EXIT circle per store. The request id is
     * "<id>StoreName<storename>", e.g. id 12 and name "Avenues" give "12StoreNameAvenues". The
     * logging loop below reads the part after "StoreName".
     */
    public void populateGeofenceList(List<GFetchStoreResponse.GFetchStore> gFetchStoreData) {
        if (PreferenceUtils.getGeofenceStatus(this)) {
            return;
        }
        for (GFetchStoreResponse.GFetchStore gFetchStore : gFetchStoreData) {
            float radius;
            if (TextUtils.isEmpty(gFetchStore.getGeofenceradius()) || "0".equalsIgnoreCase(gFetchStore.getGeofenceradius())) {
                radius = GeofenceConstants.GEOFENCE_RADIUS_IN_METERS;
            } else {
                radius = Float.parseFloat(gFetchStore.getGeofenceradius());
            }
            // A store whose radius parses to zero, e.g. "0" or "0.0", gets no geofence at all; an empty
            // radius takes the 1000 m default.
            if (TextUtils.isEmpty(gFetchStore.getGeofenceradius()) || Float.parseFloat(gFetchStore.getGeofenceradius()) != 0) {

                // mGeofenceList is reset only in onCreate, so each fetch before a successful add
                // appends the stores again.
                mGeofenceList.add(new Geofence.Builder()
                        .setRequestId(gFetchStore.getId() + "StoreName" + gFetchStore.getStorename())
                        .setCircularRegion(
                                Double.parseDouble(gFetchStore.getLatitude()),
                                Double.parseDouble(gFetchStore.getLongitude()),
                                radius

                        )
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build());
            }
        }

        for (Geofence geofence : mGeofenceList
                ) {
            String geofenceId = geofence.getRequestId();
            if (geofenceId != null)
                GLog.log(geofenceId.split("StoreName", -1)[1]);

        }
        addGeofence();

    }


    protected void showToast(String message) {
        GUtils.showToastOnTop(this, message);
    }

    /**
     * An existing dialog is reused rather than a second one being created. The reference is
     * cleared only by requestDidFinish, so each start needs a matching finish.
     */
    public void requestDidStart() {
        if (progressDialog != null) {
            progressDialog.isShowing();
        } else {
            try {
                progressDialog = GUtils.showProgressDialog(this);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public void requestDidFinish() {
        // A dialog that exists but is not showing is left alone and its reference is kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void setToolbarTitleFullLogo(){
        ImageView appLogo = findViewById(R.id.home_title);
        // Layouts without a home_title view are skipped.
        if(appLogo !=null)appLogo.setImageResource(R.drawable.top_bar_title);
    }
}
