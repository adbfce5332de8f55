/*
 * Receives geofence events from Location Services on a worker thread. For an enter or exit, it
 * takes the first triggering geofence, splits its request id into store id and name, and decides
 * whether to fetch offers. checkNotificationStatus limits fetches to one per store per calendar
 * day, using a JSON store list kept in preferences and updating each store's last notification
 * time before saving the list back. fetchMyOffers then hands a serialized request to
 * GeofencePushService, which makes the network call and sends any notification.
 */
package com.garnovel.carrefourkuwait.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.request.GFetchMyOffersRequest;
import com.garnovel.carrefourkuwait.response.GFetchStoreResponse;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {


    public static int NOTIFICATION_ID=1;
    protected static final String TAG = "GeofenceTransitionsIS";

    public GeofenceTransitionsIntentService() {
        // Use the TAG to name the worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Handles incoming intents.
     * @param intent The Intent sent by Location Services.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event is logged with its readable message, and nothing else happens.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    geofencingEvent.getErrorCode());
            GLog.logError(errorMessage);
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            if (triggeringGeofences != null && triggeringGeofences.size()>0) {
                // Only the first triggering geofence is used; any others reported in the same
                // event are ignored.
                String requestID = triggeringGeofences.get(0).getRequestId();
                if (requestID != null) {
                    // Request id has the form <storeId>StoreName<storeName>.
                    String [] ids = requestID.split("StoreName");
                    // For "12StoreNameCity Mall", split gives ["12", "City Mall"]. An id without
                    // the separator, or with an empty name, yields one element and is ignored,
                    // because split drops trailing empty strings.
                    if (ids.length>1) {
                        checkNotificationStatus(ids[0], ids[1]);
                    }
                }
            }

        } else {
            GLog.log(TAG+" "+getString(R.string.geofence_transition_invalid_type, geofenceTransition));
        }
    }

    /**
     * With no saved status JSON, the fetch happens every time and nothing is recorded. Otherwise
     * only entries whose id matches storeId, ignoring case, are checked; a store absent from the
     * saved list never triggers a fetch.
     */
    private void checkNotificationStatus(String storeId, String storeName) {
        String geoFenceStatusJsonString = PreferenceUtils.getGeoFenceNotificationStatusString(this);
        GLog.log("geofence>>>> Check>>"+geoFenceStatusJsonString);
        if (geoFenceStatusJsonString!=null) {
            GLog.log("geofence>>>> Check>>!= null");
            Gson gson = new Gson();
            GFetchStoreResponse geoFenceStatusFetchStoreResponse = gson.fromJson(geoFenceStatusJsonString,GFetchStoreResponse.class);
            for (GFetchStoreResponse.GFetchStore eachStore : geoFenceStatusFetchStoreResponse.getData()) {
                if (eachStore != null && eachStore.getId() != null && eachStore.getId().equalsIgnoreCase(storeId)) {
                    // A zero time means this store has no recorded notification: stamp it with
                    // now, fetch, and save the whole list back so the next event sees the stamp.
                    if (eachStore.getLastNotificationTime() == 0) {
                        GLog.log("geofence>>>> Check>>tIME ==0");
                        eachStore.setLastNotificationTime(System.currentTimeMillis());
                        fetchMyOffers(storeId, storeName);

                        String storeStatusJsonString = gson.toJson(geoFenceStatusFetchStoreResponse);
                        GLog.log("geofence>>>> Check>>tIME ==0 & SET VALUE ="+storeStatusJsonString);
                        PreferenceUtils.setGeoFenceNotificationStatusString(this, storeStatusJsonString);
                        // Skips the same-day test, which the fresh stamp would pass anyway.
                        continue;
                    }
                    Calendar currentCalendar = Calendar.getInstance();
                    Calendar previousCalendar = Calendar.getInstance();
                    previousCalendar.setTimeInMillis(eachStore.getLastNotificationTime());

                    // Compares local calendar dates, not a 24-hour window. A stamp at 23:50 and an
                    // event at 00:10 the next day count as different days and fetch again, while
                    // 00:10 and 23:50 of the same day do not. Enter and exit events both count.
                    boolean isSameDay = (currentCalendar.get(Calendar.YEAR) == previousCalendar.get(Calendar.YEAR)) && (currentCalendar.get(Calendar.DAY_OF_YEAR) == previousCalendar.get(Calendar.DAY_OF_YEAR));

                    GLog.log("geofence>>>> Check>>tIME !=0 & IS SAME DAY="+isSameDay);
                    if (!(isSameDay)) {
                        eachStore.setLastNotificationTime(System.currentTimeMillis());
                        fetchMyOffers(storeId, storeName);

                        String storeStatusJsonString = gson.toJson(geoFenceStatusFetchStoreResponse);
                        PreferenceUtils.setGeoFenceNotificationStatusString(this, storeStatusJsonString);
                    }
                }
            }
        } else {
            fetchMyOffers(storeId, storeName);
        }
    }

    /**
     * Builds the offers request with brand, source, language, card number and store name; a store
     * id of "0" is sent as a null store. The request travels as JSON under REQUEST_STRING, which
     * GeofencePushService parses back.
     */
    private void fetchMyOffers(String storeId, String storeName) {
        GFetchMyOffersRequest requestObject = new GFetchMyOffersRequest();
        requestObject.setBrand("happyME");
        requestObject.setSource("Mobile Device");
        requestObject.setLanguage(GUtils.getLanguageString(this));
        requestObject.setCardNumber(GUtils.getCardNumber(this));
        requestObject.setStoreName(storeName);
        if ("0".equalsIgnoreCase(storeId)) {
            requestObject.setStore(null);
        } else {
            requestObject.setStore(storeId);
        }
        Gson gson = new Gson();
        String requestString = gson.toJson(requestObject);
        Intent fetchOffersIntent = new Intent(GeofenceTransitionsIntentService.this, GeofencePushService.class);
        fetchOffersIntent.putExtra(GConstants.REQUEST_STRING, requestString);
        startService(fetchOffersIntent);
    }
}
