/*
 * Wraps the fused location provider of Google Play services in one shared instance. connect()
 * starts the GoogleApiClient and asks for the cached last location straight away; when the client
 * later connects, onConnected asks again and subscribes to periodic updates. Every result, cached
 * or fresh, goes through handleNewLocation to the single GLocationListener, and a missing location
 * is reported as onLocationUpdateFailed. mLastLocation keeps the latest cached fix that succeeded,
 * and disconnect() ends the subscription.
 */
package com.garnovel.carrefourkuwait.managers;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GLocationManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String TAG = "GLocationManager";

    private static final float SIGNIFICANT_DISTANCE = 100;
    private static final float MIN_DISTANCE = 10;
    /**
     * Balanced-power updates are requested every 10 000 ms but may arrive as often as every 1000
     * ms when fixes are already being produced faster.
     */
    private static final int LOCATION_UPDATE_INTERVAL = 10000;
    private static final int LOCATION_UPDATE_FASTEST_INTERVAL = 1000;
    /**
     * Request code handed to startResolutionForResult; the resolution's outcome comes back to the
     * Activity's onActivityResult with this code.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    private static GLocationManager sSharedLocationManager = null;
    private Context mContext;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private GoogleApiClient mGoogleApiClient;
    private GLocationListener mListener;

    protected Location mLastLocation;

    /**
     * Synchronized so two threads never build two instances. A later call with a different Context
     * still gets the existing instance and its first Context; only a null stored Context causes a
     * rebuild.
     */
    public static synchronized GLocationManager getSharedLocationManager(Context context) {
        if (sSharedLocationManager == null || sSharedLocationManager.getContext() == null) {
            sSharedLocationManager = new GLocationManager(context);
        }
        return sSharedLocationManager;
    }

    private GLocationManager(Context context) {
        this.mContext = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL)
                .setInterval(LOCATION_UPDATE_INTERVAL);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
    }

    @SuppressWarnings({"MissingPermission"})
    private void getLastLocation() {
        // Goes through the fused client, not GoogleApiClient, so it works before connect()
        // finishes. A failed task and a successful task with no cached fix both end as
        // onLocationUpdateFailed, and only a non-null result overwrites mLastLocation.
        mFusedLocationClient.getLastLocation()
                .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            mLastLocation = task.getResult();
                            handleNewLocation(mLastLocation);
                        } else {
                            Log.e(TAG, "getLastLocation:exception", task.getException());
                            handleNewLocation(null);
                        }
                    }
                });
    }

    public void connect() {
        // connect() returns at once and the outcome arrives in onConnected or onConnectionFailed.
        // The next call lets a cached fix reach the listener without waiting, so the listener can
        // hear a last location twice.
        mGoogleApiClient.connect();
        getLastLocation();
    }

    public void disconnect() {
        // Updates are removed before disconnecting because the legacy API needs a connected
        // client; an unconnected or still-connecting client is left as it is.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    // Returns the last cached location; the fresh one is delivered through the listener.
    @SuppressWarnings({"MissingPermission"})
    public Location getCurrentLocation() {
        // The request started here completes later. The value returned is from an earlier
        // completion and is null until one has succeeded. The legacy API is asked only once the
        // client is connected; it throws for an unconnected one.
        getLastLocation();
        if (mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        return mLastLocation;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {

        }

        try {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {

        }

        return gpsEnabled;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void onConnected(Bundle bundle) {

        getLastLocation();

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient,
                mLocationRequest,
                this
        );
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // mContext must be an Activity on this path because it is cast to start the resolution
        // screen. Without a resolution only the error code is logged, and the listener hears
        // nothing.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult((Activity) mContext,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void handleNewLocation(Location location) {

        // Without a listener the result is dropped, although getLastLocation has already stored a
        // successful fix in mLastLocation.
        if (mListener != null) {

            if (location != null)
                mListener.onLocationUpdateReceived(location);
            else
                mListener.onLocationUpdateFailed();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Periodic updates go straight to the listener and leave mLastLocation unchanged.
        handleNewLocation(location);
    }

    public GLocationListener getListener() {
        return mListener;
    }

    public void setListener(GLocationListener listener) {
        this.mListener = listener;
    }


    /**
     * Builds a new object on each call, so a caller may change the returned Location freely.
     */
    public static Location getDefaultLocation(){
        Location loc = new Location("gps");
        loc.setLatitude(25.096327);
        loc.setLongitude(55.158800);

        return loc;
    }

    /**
     * Exactly one of the two methods is called per delivered result.
     */
    public interface GLocationListener {
        void onLocationUpdateReceived(Location location);

        void onLocationUpdateFailed();
    }
}
