/*
 * Shows the deals for one chosen store. On creation it posts a store-list request. If GPS is on
 * and location permission is granted, it waits for one location fix, fills in each store's
 * distance and sorts the stores nearest first. The store list then fills a drop-down popup and
 * picks the starting store, whose offers come from a second request and appear in a list or a
 * no-data message. gFetchStoreResponse carries the stores from the network callback to the
 * location callback, and each asynchronous step opens with requestDidStart and ends with
 * requestDidFinish in its callback.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.GOffersDealsAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GNetworkConstants;
import com.garnovel.carrefourkuwait.managers.GLocationManager;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GFetchMyOffersRequest;
import com.garnovel.carrefourkuwait.request.GStoreRequest;
import com.garnovel.carrefourkuwait.response.GFetchOffersResponse;
import com.garnovel.carrefourkuwait.response.GFetchStoreResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class GDealsForYouFragment extends GBaseFragment implements View.OnClickListener {
    /**
     * Set through loadStoreOffer or defaulted to the first store in initStoreData. The value "0"
     * is sent as no store filter.
     */
    private String storeId;
    /**
     * When null, initStoreData shows the first store's name in the selector.
     */
    private String storeName;
    /**
     * Stays null until the store list has been handled, so taps on the selector do nothing before
     * then.
     */
    private PopupWindow storePopUp;
    private ListView offersList;
    /**
     * Row height for the offers adapter, computed once in onCreateView.
     */
    private int cellHeight;
    /**
     * Created for the first non-empty offer list and reused for later ones.
     */
    private GOffersDealsAdapter gOffersDealsAdapter;

    /**
     * Filled by the store-list callback and read by the location callbacks. When a fix arrives its
     * list is sorted in place.
     */
    private GFetchStoreResponse gFetchStoreResponse;

    public GDealsForYouFragment() {

    }

    /**
     * Only stores the id. It takes effect only if set before the store-list response reaches
     * initStoreData.
     */
    public void loadStoreOffer(String storeId) {
        this.storeId = storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_my_deals, container, false);
        initViews();

        // Subtracts 32 from the device width and takes 0.2944 of the rest. For example, a width of
        // 392 gives 360, and 360 × 0.2944 = 105.98 truncates to a cell height of 105.
        double width = GUtils.getDeviceWidth(activityContext) - 32.0f;
        cellHeight = (int) (width * 0.2944);

        setOnClickListener();
        // Starts the chain: stores, then location, then offers for the selected store.
        fetchStoreList();
        return fragmentView;
    }

    private void initViews() {
        GApplication.getInstance().trackEvent("Happy deals","happy deals","");
        GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
        offersList = fragmentView.findViewById(R.id.offers_list);
    }

    private void setOnClickListener() {
        fragmentView.findViewById(R.id.select_store).setOnClickListener(this);
        fragmentView.findViewById(R.id.select_store_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_store:
                // The popup is built only after the stores arrive, so this null check covers taps
                // made while loading.
                if (storePopUp != null) {
                    storePopUp.showAsDropDown(v, 0, 0);
                }
                break;
            case R.id.select_store_img:
                if (storePopUp != null) {
                    // The image anchors the popup to the text selector, so both taps place it at
                    // the same spot.
                    storePopUp.showAsDropDown(fragmentView.findViewById(R.id.select_store), 0, 0);
                }
                break;
        }
    }

    private void fetchStoreList() {
        try {
            requestDidStart();
            // The request body is the Gson JSON of this bean, carrying brand, language, source and
            // country of residency.
            GStoreRequest gStoreRequest = new GStoreRequest();
            gStoreRequest.setBrand("happyME");
            gStoreRequest.setLanguage(GUtils.getLanguageString(activityContext));
            gStoreRequest.setSource("Mobile Device");
            gStoreRequest.setCountryid(PreferenceUtils.getCountryOfResidency(activityContext));

            Gson gson = new Gson();
            String json = gson.toJson(gStoreRequest);

            StringEntity entity = new StringEntity(json);

            // The reply comes back asynchronously. A non-success wrapper only shows its message,
            // and no offers are fetched.
            GNetworkManager.post(activityContext, "profile/FetchStores", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        try {
                            Gson gson = new Gson();
                            // A parse failure is only printed and the chain stops there; the
                            // progress step has already ended.
                            gFetchStoreResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), GFetchStoreResponse.class);
                            setLocationUpdateAndIterateStore();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setLocationUpdateAndIterateStore() {
        requestDidStart();
        // Below API 23 permission is taken as granted. From 23 on, both fine and coarse location
        // must be granted.
        boolean hasPermition = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || activityContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                hasPermition = false;
            }
        }
        // Without GPS or permission, the stores keep their server order and go straight to
        // initStoreData.
        if (GLocationManager.isGpsEnabled(activityContext) && hasPermition) {
            // Connects before the listener is set. The listener disconnects on its first fix, so
            // only one update is used.
            GLocationManager.getSharedLocationManager(activityContext).connect();
            GLocationManager.getSharedLocationManager(activityContext).setListener(new GLocationManager.GLocationListener() {
                @Override
                public void onLocationUpdateReceived(Location location) {
                    requestDidFinish();
                    GLocationManager.getSharedLocationManager(activityContext).disconnect();
                    if (gFetchStoreResponse != null && gFetchStoreResponse.getData() != null) {
                        for (int i = 0; i < gFetchStoreResponse.getData().size(); i++) {
                            String latitudeString = gFetchStoreResponse.getData().get(i).getLatitude();
                            String longitudeString = gFetchStoreResponse.getData().get(i).getLongitude();
                            // Stores with an empty latitude or longitude get no distance from this
                            // fix.
                            if (!TextUtils.isEmpty(latitudeString) && !TextUtils.isEmpty(longitudeString)) {
                                gFetchStoreResponse.getData().get(i).setDistance(GUtils.meterDistanceBetweenPoints(location.getLatitude(), location.getLongitude(), Double.parseDouble(latitudeString), Double.parseDouble(longitudeString)));
                            }
                        }
                        // Sorts the shared list in place by ascending distance, so the default
                        // first store is the nearest. For example, distances 1200, 300 and 800 end
                        // up as 300, 800, 1200.
                        Collections.sort(gFetchStoreResponse.getData(), new Comparator<GFetchStoreResponse.GFetchStore>() {
                            @Override
                            public int compare(GFetchStoreResponse.GFetchStore o1, GFetchStoreResponse.GFetchStore o2) {
                                Double distance1 = o1.getDistance();
                                Double distance2 = o2.getDistance();
                                if (distance1.compareTo(distance2) < 0) {
                                    return -1;
                                } else if (distance1.compareTo(distance2) > 0) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                        initStoreData(gFetchStoreResponse.getData());
                    }
                }

                @Override
                public void onLocationUpdateFailed() {
                    // With no fix, the stores keep their server order. Without a list, the
                    // response status is shown, or a generic no-data message if the status is
                    // missing too.
                    requestDidFinish();
                    if (gFetchStoreResponse != null && gFetchStoreResponse.getData() != null) {
                        initStoreData(gFetchStoreResponse.getData());
                    } else if (gFetchStoreResponse != null && gFetchStoreResponse.getStatus() != null) {
                        showToast(gFetchStoreResponse.getStatus());
                    } else {
                        showToast(activityContext.getString(R.string.no_data));
                    }
                }
            });
        } else {
            // Same fallback as a failed fix, but reached without waiting for location.
            requestDidFinish();
            if (gFetchStoreResponse != null && gFetchStoreResponse.getData() != null) {
                initStoreData(gFetchStoreResponse.getData());
            } else if (gFetchStoreResponse != null && gFetchStoreResponse.getStatus() != null) {
                showToast(gFetchStoreResponse.getStatus());
            } else {
                showToast(activityContext.getString(R.string.no_data));
            }
        }
    }

    /**
     * Without a preset id or name, the first store's are used; an empty list leaves them unset.
     * The name and id are defaulted separately. A preset id with no preset name still shows the
     * first store's name.
     */
    private void initStoreData(final List<GFetchStoreResponse.GFetchStore> data) {
        if (storeName != null) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.select_store), storeName);
        }
        // The popup is built over this same list, in its current order. Its rows index into this
        // list when tapped.
        storePopUp = popupWindowStore(data);
        if (storeId == null && !data.isEmpty()) {
            storeId = data.get(0).getId();
        }
        if (storeName == null && !data.isEmpty()) {
            GUtils.setValueToView(fragmentView.findViewById(R.id.select_store), data.get(0).getStorename());
        }
        // Runs even when the list is empty and no id was preset, in which case storeId is still
        // null here.
        fetchMyOffers(storeId);
    }

    private void fetchMyOffers(String id) {
        try {
            requestDidStart();
            GFetchMyOffersRequest fetchMyOffersRequest = new GFetchMyOffersRequest();
            fetchMyOffersRequest.setBrand("happyME");
            fetchMyOffersRequest.setSource("Mobile Device");
            fetchMyOffersRequest.setLanguage(GUtils.getLanguageString(activityContext));
            fetchMyOffersRequest.setCardNumber(GUtils.getCardNumber(activityContext));
            // Comparing from the constant side means a null id does not throw. Only "0" becomes a
            // null store; any other id, null included, is sent as it is.
            if ("0".equalsIgnoreCase(id)) {
                fetchMyOffersRequest.setStore(null);
            } else {
                fetchMyOffersRequest.setStore(id);
            }

            Gson gson = new Gson();
            String json = gson.toJson(fetchMyOffersRequest);

            StringEntity entity = new StringEntity(json);

            // After a successful call: a null parse does nothing, SUCCESS_CODE fills the list, and
            // any other code shows its status in the no-data view and as a toast.
            GNetworkManager.post(activityContext, "profile/FetchMyOffers", entity, new GNetworkManager.NetworkInterface() {
                @Override
                public void onResponse(GApiResponseWrapper responseWrapper) {
                    requestDidFinish();
                    if (responseWrapper.isSuccess()) {
                        try {
                            Gson gson = new Gson();
                            GFetchOffersResponse gFetchOffersResponse = gson.fromJson(responseWrapper.getJsonObjectResponse().toString(), GFetchOffersResponse.class);

                            if (gFetchOffersResponse == null) {
                                return;
                            } else if (gFetchOffersResponse.getStatusCode() == GNetworkConstants.SUCCESS_CODE) {
                                setupList(gFetchOffersResponse);
                            } else {
                                setNoData(gFetchOffersResponse.getStatus());
                                showToast(gFetchOffersResponse.getStatus());
                            }
                        } catch (Exception e) {
                            try {
                                // If parsing fails, the raw JSON's Status field still goes into
                                // the no-data view. A missing field is only printed.
                                setNoData(responseWrapper.getJsonObjectResponse().getString("Status"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    } else {
                        showToast(responseWrapper.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupList(GFetchOffersResponse gOffersResponse) {
        final List<GFetchOffersResponse.GOffers> offers = gOffersResponse.getData();
        if (offers != null && offers.size() > 0) {
            offersList.setVisibility(View.VISIBLE);
            fragmentView.findViewById(R.id.deals_no_data).setVisibility(View.GONE);

            // The ListView keeps one adapter. Later results replace its data and call
            // notifyDataSetChanged instead of creating a new adapter.
            if (gOffersDealsAdapter == null) {
                gOffersDealsAdapter = new GOffersDealsAdapter(activityContext, offers, cellHeight);
                offersList.setAdapter(gOffersDealsAdapter);
            } else {
                gOffersDealsAdapter.setOffers(offers);
                gOffersDealsAdapter.notifyDataSetChanged();
            }
        } else {
            offersList.setVisibility(View.GONE);
            fragmentView.findViewById(R.id.deals_no_data).setVisibility(View.VISIBLE);
            // A null or empty offer list shows the response status as the no-data text.
            GUtils.setValueToView(fragmentView.findViewById(R.id.deals_no_data), gOffersResponse.getStatus());
        }
        // A new listener is set on every call, so it captures the latest offers list. A tap opens
        // that offer's message URL in a zoomed image dialog.
        offersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (offers != null && offers.size() > 0 && offers.get(position) != null) {
                    GUtils.showZoomedImageDialog(activityContext, offers.get(position).getMessageURL());
                }
            }
        });
    }

    /**
     * Used for non-success codes and parse failures, with the same result as the empty branch of
     * setupList.
     */
    private void setNoData(String status) {
        offersList.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.deals_no_data).setVisibility(View.VISIBLE);
        GUtils.setValueToView(fragmentView.findViewById(R.id.deals_no_data), status);
    }

    /**
     * The popup's width is 80% of the visible window frame, so a 1080-pixel frame gives 864. Its
     * height wraps the list, and it is focusable while shown.
     */
    private PopupWindow popupWindowStore(final List<GFetchStoreResponse.GFetchStore> data) {
        final PopupWindow popupWindow = new PopupWindow(activityContext);
        ListView listView = new ListView(activityContext);
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(storeAdapter(data));

        popupWindow.setFocusable(true);
        Rect rect = new Rect();
        activityContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        popupWindow.setWidth((int) (rect.width() * 0.8f));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return popupWindow;
    }

    /**
     * Each row shows one store name in black on a single line. A tap dismisses the popup, updates
     * the selector label and fetches that store's offers. The tap leaves the storeId field
     * unchanged.
     */
    private ArrayAdapter<GFetchStoreResponse.GFetchStore> storeAdapter(final List<GFetchStoreResponse.GFetchStore> data) {
        return new ArrayAdapter<GFetchStoreResponse.GFetchStore>(activityContext, R.layout.simple_spinner_list_item, data) {
            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                final String storename = getItem(position).getStorename();
                if (view == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(R.layout.simple_spinner_list_item, parent, false);
                }

                TextView textView = view.findViewById(R.id.text_spinner);
                textView.setText(storename);
                textView.setLines(1);
                textView.setTextColor(Color.BLACK);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // storePopUp is the popup built around this adapter in initStoreData.
                        storePopUp.dismiss();
                        GUtils.setValueToView(fragmentView.findViewById(R.id.select_store), data.get(position).getStorename());
                        fetchMyOffers(data.get(position).getId());
                    }
                });
                return textView;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view every time the fragment resumes, not only on first creation.
        GApplication.getInstance().trackScreenView("happy_deals_screen");
    }

    @Override
    public void onDestroyView() {
        // A lookup that failed or never got its fix leaves the shared manager connected; it ends with
        // this screen.
        GLocationManager.getSharedLocationManager(activityContext).disconnect();
        super.onDestroyView();
    }
}
