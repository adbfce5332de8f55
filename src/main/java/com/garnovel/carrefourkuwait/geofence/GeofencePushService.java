/*
 * Turns a geofence visit into an offer notification. onStartCommand reads the JSON request that
 * GeofenceTransitionsIntentService put under REQUEST_STRING and posts it to profile/FetchMyOffers.
 * When the reply parses and its status code equals SUCCESS_CODE, it passes the offers, with the
 * request's store id and name, to setupGeoPush. That method picks the first geoflagged offer and
 * sends a notification only if the offer's numeric message id is newer than the offer id kept in
 * preferences. The reply callback ends with stopSelf, so each handled fetch stops the service.
 */
package com.garnovel.carrefourkuwait.geofence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.activity.GHomeActivity;
import com.garnovel.carrefourkuwait.app.GConstants;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GFetchMyOffersRequest;
import com.garnovel.carrefourkuwait.response.GFetchOffersResponse;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONException;

public class GeofencePushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Intents with no REQUEST_STRING extra make no network call.
        if (intent != null) {
            String requestString = intent.getStringExtra(GConstants.REQUEST_STRING);
            if (requestString != null) {
                try {
                    final Gson gson = new Gson();
                    // The request is parsed back into an object only so the callback can read the
                    // store id and name; the raw string is what gets posted.
                    final GFetchMyOffersRequest requestObject = gson.fromJson(requestString, GFetchMyOffersRequest.class);
                    StringEntity requestEntity = new StringEntity(requestString, "UTF-8");

                    GNetworkManager.post(this, "profile/FetchMyOffers",
                            requestEntity, new GNetworkManager.NetworkInterface() {
                                @Override
                                public void onResponse(GApiResponseWrapper apiResponse) {
                                    // A failed call skips parsing and goes straight to stopSelf.
                                    if (apiResponse.isSuccess()) {
                                        try {
                                            GFetchOffersResponse offersResponse = gson.fromJson(apiResponse.getJsonObjectResponse().toString(), GFetchOffersResponse.class);
                                            if (offersResponse == null) {
                                                return;
                                            }
                                            if (offersResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                                setupGeoPush(offersResponse.getData(), requestObject.getStore(), requestObject.getStoreName());
                                            }
                                        } catch (Exception e) {
                                            // Any exception while parsing or notifying lands here,
                                            // including a parseInt failure on the message id. The
                                            // reply's Status field is logged if it is present.
                                            try {
                                                GLog.log("" + apiResponse.getJsonObjectResponse().getString("Status"));
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                            e.printStackTrace();
                                        }
                                    }
                                    // Stops the service once the reply is handled; a sent
                                    // notification has stopped it already.
                                    stopSelf();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Strips the OFRMSG prefix and compares the numeric id with the stored geofence offer id. A
     * stored 0 always notifies. A stored 40 with "OFRMSG42" compares 40 < 42 and notifies. A
     * stored 42 or more does not notify. With a stored id above 0, a null or non-numeric id makes
     * parseInt throw.
     */
    private void sendNotification(String notificationDetails,String storeID, String storeName,String messageId) {
        if (messageId!=null && messageId.length()>0){
            messageId = messageId.replace("OFRMSG","");
        }
        if (PreferenceUtils.getGeoFenceOfferId(this) == 0) {
            sendNotification(notificationDetails,storeID,storeName);
        } else if(PreferenceUtils.getGeoFenceOfferId(this) < Integer.parseInt(messageId)) {

            sendNotification(notificationDetails,storeID,storeName);
        }
        stopSelf();
    }

    /**
     * Builds a GHomeActivity intent tagged TYPE_OFFERS with the store id, name and text, so
     * opening the notification can show that store's offers.
     */
    private void sendNotification(String notificationDetails,String storeID, String storeName) {

        Intent notificationIntent = new Intent(getApplicationContext(), GHomeActivity.class);
        notificationIntent.putExtra(GConstants.MESSAGE_TYPE, GConstants.TYPE_OFFERS);
        notificationIntent.putExtra(GConstants.STORE_ID, storeID);
        notificationIntent.putExtra(GConstants.STORE_NAME, storeName);
        notificationIntent.putExtra(GConstants.MESSAGE, notificationDetails);

        GUtils.sendNotification(this,notificationDetails,notificationIntent);
    }

    /**
     * A null or empty list, or one with no geoflagged offer, sends nothing.
     */
    private void setupGeoPush(List<GFetchOffersResponse.GOffers> offerList, String storeID, String storeName) {
        if (offerList != null && offerList.size() > 0) {
            // Notify only for the first offer flagged for geofencing.
            for (GFetchOffersResponse.GOffers offer : offerList) {
                if (offer != null && offer.isGeoflag()) {
                    // The message text is geo_message_1, the store name, geo_message_2 and the
                    // offer's own message, joined by spaces.
                    sendNotification(getString(R.string.geo_message_1) + " " + storeName + " " + getString(R.string.geo_message_2) + " " + offer.getMessage(), storeID, storeName, offer.getMessageid());
                    break;
                }
            }
        }
    }
}
