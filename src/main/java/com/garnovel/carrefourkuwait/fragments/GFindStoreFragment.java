/*
 * Shows stores on a map and, on request, as a list grouped by country and sorted by distance from
 * the user. onCreateView inflates the layout, starts the asynchronous map load, and then either
 * looks up one location fix or fetches the store list at once; both outcomes of the lookup also
 * end in the fetch. The map and the store response can arrive in either order, so markers are
 * added by whichever of onMapReady and the fetch callback comes second, through the shared fields
 * mMap and gFetchStoreResponse. Each tap on the list tab rebuilds the country groups from the
 * stored response, and both markers and list rows open directions in the Maps app.
 */
package com.garnovel.carrefourkuwait.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.adapter.ExpandableListAdapter;
import com.garnovel.carrefourkuwait.app.GApplication;
import com.garnovel.carrefourkuwait.managers.GApiResponseWrapper;
import com.garnovel.carrefourkuwait.managers.GLocationManager;
import com.garnovel.carrefourkuwait.managers.GNetworkManager;
import com.garnovel.carrefourkuwait.request.GStoreRequest;
import com.garnovel.carrefourkuwait.response.GFetchStoreResponse;
import com.garnovel.carrefourkuwait.utils.GUtils;
import com.garnovel.carrefourkuwait.utils.PreferenceUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class GFindStoreFragment extends GBaseFragment implements View.OnClickListener {

  private MapView mMapView;
  private GoogleMap mMap;
  private ExpandableListView locateStoreList;
  private GFetchStoreResponse gFetchStoreResponse;
  private boolean isLocationAvailable;
  /**
   * Starts at 7 and follows the user's zoom through the camera listener set in setUpMap, so a
   * second setUpMap call after a late fix keeps the zoom the user chose.
   */
  private float zoomPosition = 7f;
  /**
   * currentLocation is written only by iterateByDistance and read by navigateToMap. updateLocation
   * holds the fix delivered to findCurrentLocation's listener and wins over the manager's location
   * wherever both are consulted.
   */
  private Location currentLocation = null, updateLocation;
  /**
   * Group order of the expandable list, with the residency country first; filled by
   * iterateArrayWithCountry and cleared by setListView.
   */
  private ArrayList<String> countryNames = new ArrayList<>();
  /**
   * Country name to its stores, in the distance order left by iterateByDistance; the child click
   * listener indexes it by the name at the group position.
   */
  private HashMap<String, ArrayList<GFetchStoreResponse.GFetchStore>> storeMap =
      new HashMap<>();

  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    this.fragmentView = inflater.inflate(R.layout.fragment_locate_store, container, false);
    initViews(savedInstanceState);
    setOnClickListener();
    findLocationAndCallApi();
    return this.fragmentView;
  }

  /**
   * On M and above a lookup needs both the granted fine-location permission and GPS; below M only
   * GPS is checked. Every branch without a lookup fetches the store list straight away.
   */
  private void findLocationAndCallApi() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      if ((activityContext.checkSelfPermission(
          Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

        if (GLocationManager.isGpsEnabled(activityContext)) {
          findCurrentLocation();
        } else {
          fetchStoreList();
        }
      } else {
        fetchStoreList();
      }

    } else if (GLocationManager.isGpsEnabled(activityContext)) {
      findCurrentLocation();
    } else {
      fetchStoreList();
    }
  }

  /**
   * The progress started here is finished in either callback before fetchStoreList starts its own,
   * so starts and finishes stay paired. Both callbacks move to the UI thread because they touch
   * views and the fields the map and list code read.
   */
  private void findCurrentLocation() {
    requestDidStart();
    new Handler().post(new Runnable() {
      public void run() {
        GLocationManager.getSharedLocationManager(activityContext)
            .connect();
        GLocationManager.getSharedLocationManager(activityContext)
            .setListener(new GLocationManager.GLocationListener() {

              @Override public void onLocationUpdateReceived(final Location location) {
                activityContext.runOnUiThread(new Runnable() {
                  @Override public void run() {
                    requestDidFinish();
                    // This fix takes precedence over the manager's current location when sorting,
                    // building navigation links and placing the camera.
                    updateLocation = location;
                    // A map that was ready first is centred on the fix now.
                    if (mMap != null) setUpMap();
                    GLocationManager.getSharedLocationManager(activityContext).disconnect();
                    fetchStoreList();
                  }
                });
              }

              // No fix is stored, so the list shows no distances and directions fall back to the
              // manager's location, if any.
              @Override public void onLocationUpdateFailed() {
                activityContext.runOnUiThread(new Runnable() {
                  @Override public void run() {
                    requestDidFinish();
                    fetchStoreList();
                  }
                });
              }
            });
      }
    });
  }

  @Override public void onDestroyView() {
    // A lookup that failed or never got its fix leaves the shared manager connected; it ends with
    // this screen.
    GLocationManager.getSharedLocationManager(activityContext).disconnect();
    super.onDestroyView();
  }

  /**
   * The MapView gets its onCreate with the saved state before setUpMapIfNeeded asks it for the
   * map.
   */
  private void initViews(Bundle savedInstanceState) {
    GApplication.getInstance().trackEvent("Find a store", "Store locator", "");
    GUtils.setThemeColor(activityContext, fragmentView.findViewById(R.id.main_container));
    MapsInitializer.initialize(getActivity());
    mMapView = fragmentView.findViewById(R.id.locate_store_map);
    locateStoreList = fragmentView.findViewById(R.id.locate_store_list);
    mMapView.onCreate(savedInstanceState);
    setUpMapIfNeeded();
  }

  /**
   * Builds the request body as JSON with a fixed brand and source and the app language, and posts
   * it to profile/FetchStores. An exception while building the body is printed and no request is
   * sent.
   */
  private void fetchStoreList() {
    try {
      requestDidStart();
      GStoreRequest storeRequest = new GStoreRequest();
      storeRequest.setBrand("happyME");
      storeRequest.setLanguage(GUtils.getLanguageString(activityContext));
      storeRequest.setSource("Mobile Device");
      // Gson leaves null fields out by default, so the body carries no country id.
      storeRequest.setCountryid(null);

      Gson gson = new Gson();
      String json = gson.toJson(storeRequest);

      StringEntity postParams = new StringEntity(json);

      GNetworkManager.post(activityContext, "profile/FetchStores", postParams,
          new GNetworkManager.NetworkInterface() {
            // On success the parsed body replaces gFetchStoreResponse; on failure the server
            // message is shown and the earlier response, if any, is kept. A parse exception is
            // printed and leaves the field as it was.
            @Override public void onResponse(GApiResponseWrapper responseWrapper) {
              requestDidFinish();
              if (responseWrapper.isSuccess()) {
                try {
                  Gson gson = new Gson();
                  gFetchStoreResponse = gson.fromJson(
                      responseWrapper.getJsonObjectResponse().toString(),
                      GFetchStoreResponse.class);
                  // setListView reads gFetchStoreResponse later, so it is stored before the
                  // markers are added. Before the map is ready, onMapReady adds them.
                  if (gFetchStoreResponse == null) return;
                  if (mMap != null) addStoreMarker(gFetchStoreResponse.getData());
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

  /**
   * Adds one marker per store, all sharing a single icon descriptor. Coordinates are parsed as
   * doubles. A store with blank coordinates gets no marker, as it gets no distance in
   * iterateByDistance.
   */
  private void addStoreMarker(List<GFetchStoreResponse.GFetchStore> storeList) {
    BitmapDescriptor customMarker =
        BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
    for (int i = 0; i < storeList.size(); i++) {
      GFetchStoreResponse.GFetchStore storeData = storeList.get(i);
      // A non-blank value that is not a number makes parseDouble throw, which ends the loop early.
      if (TextUtils.isEmpty(storeData.getLatitude()) || TextUtils.isEmpty(storeData.getLongitude())) continue;
      mMap.addMarker(
          new MarkerOptions().position(new LatLng(Double.parseDouble(storeData.getLatitude()),
              Double.parseDouble(storeData.getLongitude())))
              .title(storeData.getStorename())
              .icon(customMarker));
    }

    // Tapping a marker's info window opens directions in the Maps app. The user's coordinates go in
    // saddr and the store goes in daddr.
    mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

      @Override public void onInfoWindowClick(Marker marker) {
        // Same precedence as iterateByDistance: the fix from findCurrentLocation, else the
        // manager's current location, which may be null.
        Location location;
        if (updateLocation != null) {
          location = updateLocation;
        } else {
          location = GLocationManager.getSharedLocationManager(activityContext).getCurrentLocation();
        }
        // With a location of 29.37, 47.98 this gives "29.37,47.98". Without a location it is just
        // "," with length 1, so the check below sends an empty saddr.
        String coordinations = (location != null ? location.getLatitude() : "")
            + ","
            + (location != null ? location.getLongitude() : "");
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
            Uri.parse("http://maps.google.com/maps?" + "saddr="
                + (coordinations.length() > 2 ? coordinations : "")
                + "&daddr="
                + marker.getPosition().latitude
                + ","
                + marker.getPosition().longitude));
        // Pins the intent to the Maps app's activity instead of letting the system pick a handler.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        activityContext.startActivity(intent);
      }
    });
  }

  private void setOnClickListener() {
    fragmentView.findViewById(R.id.locate_store_map_view).setOnClickListener(this);
    fragmentView.findViewById(R.id.locate_store_list_view).setOnClickListener(this);
  }

  /**
   * The two tab views switch between the map and the list; the map stays loaded while hidden.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.locate_store_map_view:
        setMapView();
        break;
      case R.id.locate_store_list_view:
        setListView();
        break;
    }
  }

  /**
   * Asks for the map only while mMap is unset. When the response came first, onMapReady adds its
   * markers; otherwise the fetch callback does once it sees mMap set.
   */
  private void setUpMapIfNeeded() {
    if (mMap == null) {
      mMapView.getMapAsync(new OnMapReadyCallback() {
        @Override public void onMapReady(GoogleMap googleMap) {
          if (googleMap != null) {
            mMap = googleMap;
            setUpMap();
            if (gFetchStoreResponse != null && gFetchStoreResponse.getData() != null) {
              addStoreMarker(gFetchStoreResponse.getData());
            }
          }
        }
      });
    }
  }

  /**
   * With no stores loaded the tabs do not switch, so a tap before the fetch finishes leaves the
   * map showing. Clearing storeMap and countryNames first keeps repeated taps from duplicating
   * groups.
   */
  private void setListView() {
    if (gFetchStoreResponse == null
        || gFetchStoreResponse.getData() == null
        || gFetchStoreResponse.getData().size() == 0) return;
    this.storeMap.clear();
    this.countryNames.clear();
    this.isLocationAvailable = false;
    fragmentView.findViewById(R.id.locate_store_map_layout).setVisibility(View.GONE);
    fragmentView.findViewById(R.id.locate_store_map_view)
        .setBackgroundResource(R.drawable.tabs_inactive);
    fragmentView.findViewById(R.id.locate_store_list_view)
        .setBackgroundResource(R.drawable.long_btn_bg_blue);
    ((TextView) fragmentView.findViewById(R.id.locate_store_map_view)).setTextColor(
        ContextCompat.getColor(getActivity(), R.color.blue));
    ((TextView) fragmentView.findViewById(R.id.locate_store_list_view)).setTextColor(
        Color.WHITE);
    // Sorts the response list in place, so the grouping that follows keeps each country's stores
    // nearest first.
    iterateByDistance(this.gFetchStoreResponse.getData());
    iterateArrayWithCountry(this.gFetchStoreResponse);
  }

  /**
   * Chooses the fix from findCurrentLocation, else the manager's location, and keeps it in
   * currentLocation for navigateToMap. With a location, each store with both coordinates gets its
   * distance in meters and the whole list is sorted ascending, e.g. stores at 1200 m and 300 m
   * come out 300 first. isLocationAvailable tells the adapter whether those distances were
   * computed.
   */
  private List<GFetchStoreResponse.GFetchStore> iterateByDistance(
      List<GFetchStoreResponse.GFetchStore> dataArray) {
    if (updateLocation != null) {
      currentLocation = updateLocation;
    } else {
      currentLocation = GLocationManager.getSharedLocationManager(activityContext)
          .getCurrentLocation();
    }
    if (currentLocation != null) {
      for (int i = 0; i < dataArray.size(); i++) {
        if (dataArray.get(i).getLatitude() != null
            && dataArray.get(i).getLatitude().length() > 0
            && dataArray.get(i).getLongitude() != null
            && dataArray.get(i).getLongitude().length() > 0) {
          double distance = GUtils.meterDistanceBetweenPoints(currentLocation.getLatitude(),
              currentLocation.getLongitude(), Double.parseDouble(dataArray.get(i).getLatitude()),
              Double.parseDouble(dataArray.get(i).getLongitude()));
          dataArray.get(i).setDistance(distance);
        }
      }
      Collections.sort(dataArray, new Comparator<GFetchStoreResponse.GFetchStore>() {
        @Override
        public int compare(GFetchStoreResponse.GFetchStore lhs, GFetchStoreResponse.GFetchStore rhs) {
          // Ascending by distance: 300.0 against 1200.0 gives -1, equal distances give 0 and keep
          // their order in the stable sort.
          Double distanceFirst = lhs.getDistance();
          Double distanceSecond = rhs.getDistance();
          if (distanceFirst.compareTo(distanceSecond) < 0) {
            return -1;
          } else if (distanceFirst.compareTo(distanceSecond) > 0) {
            return 1;
          }
          return 0;
        }
      });
      this.isLocationAvailable = true;
    } else {
      this.isLocationAvailable = false;
    }
    return dataArray;
  }

  /**
   * The name of the first store whose country id matches the residency preference becomes group 0.
   * The remaining names follow in first-seen order: stores in A, B, A with residency B give [B,
   * A]. Without a match the method returns before setting an adapter.
   */
  private void iterateArrayWithCountry(GFetchStoreResponse storeResponse) {
    List<GFetchStoreResponse.GFetchStore> dataArray = storeResponse.getData();
    for (int i = 0; i < dataArray.size(); i++) {
      if (dataArray.get(i).getCountryid() != null
          && dataArray.get(i).getCountryid().
          equals(PreferenceUtils.getCountryOfResidency(activityContext))) {
        this.countryNames.add(dataArray.get(i).getCountryname());
        break;
      }
    }
    if (this.countryNames == null || this.countryNames.size() == 0) return;
    for (int i = 0; i < dataArray.size(); i++) {
      if (!this.countryNames.contains(dataArray.get(i).getCountryname())) {
        this.countryNames.add(dataArray.get(i).getCountryname());
      }
    }
    // Buckets stores by country name in list order, so each group keeps the distance order.
    for (GFetchStoreResponse.GFetchStore store : dataArray) {
      if (!(storeMap.get(store.getCountryname()) == null)) {
        ArrayList<GFetchStoreResponse.GFetchStore> storeTempList =
            storeMap.get(store.getCountryname());
        storeTempList.add(store);
        storeMap.put(store.getCountryname(), storeTempList);
      } else {
        ArrayList<GFetchStoreResponse.GFetchStore> newStoreList =
            new ArrayList<>();
        newStoreList.add(store);
        this.storeMap.put(store.getCountryname(), newStoreList);
      }
    }
    ExpandableListAdapter expandableListAdapter =
        new ExpandableListAdapter(activityContext, this.countryNames, this.storeMap,
            this.isLocationAvailable);
    locateStoreList.setAdapter(expandableListAdapter);
    // Group 0 is the residency country, which opens expanded.
    locateStoreList.expandGroup(0);
    locateStoreList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
          int childPosition, long id) {
        // Looks up the row through the same countryNames and storeMap handed to the adapter, so
        // the row matches what was drawn.
        GFetchStoreResponse.GFetchStore dataBean =
            storeMap.get(countryNames.get(groupPosition)).get(childPosition);
        navigateToMap(dataBean);
        return true;
      }
    });
  }

  /**
   * Uses currentLocation from the last iterateByDistance run, which happened when the list was
   * built. The store's coordinates go into daddr as the raw strings. The saddr rule matches the
   * marker path: with no location the string is "," and saddr stays empty.
   */
  private void navigateToMap(GFetchStoreResponse.GFetchStore storeData) {
    String coordinations = (currentLocation != null
        ? currentLocation.getLatitude() : "")
        + ","
        + (currentLocation != null
        ? currentLocation.getLongitude() : "");
    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
        Uri.parse("http://maps.google.com/maps?" + "saddr="
            + (coordinations.length() > 2 ? coordinations : "")
            + "&daddr="
            + storeData.getLatitude()
            + ","
            + storeData.getLongitude()));
    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
    startActivity(intent);
  }

  /**
   * Only restores the map panel and the tab styling; markers and camera are left as they were.
   */
  private void setMapView() {
    fragmentView.findViewById(R.id.locate_store_map_layout).setVisibility(View.VISIBLE);
    fragmentView.findViewById(R.id.locate_store_map_view)
        .setBackgroundResource(R.drawable.long_btn_bg_blue);
    fragmentView.findViewById(R.id.locate_store_list_view)
        .setBackgroundResource(R.drawable.tabs_inactive);
    ((TextView) fragmentView.findViewById(R.id.locate_store_map_view)).setTextColor(Color.WHITE);
    ((TextView) fragmentView.findViewById(R.id.locate_store_list_view)).setTextColor(
        ContextCompat.getColor(getActivity(), R.color.blue));
  }

  /**
   * Turns off the compass and map toolbar and animates to the fix at the current zoom, or to a
   * fixed coordinate when there is none. It runs from onMapReady and again when a fix arrives
   * after the map.
   */
  private void setUpMap() {
    mMap.getUiSettings().setCompassEnabled(false);
    mMap.getUiSettings().setMapToolbarEnabled(false);
    LatLng latLng;
    if (updateLocation != null) {
      latLng = new LatLng(updateLocation.getLatitude(), updateLocation.getLongitude());
    } else {
      latLng = new LatLng(25.096327, 55.1588);
    }

    CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng)
        .zoom(zoomPosition)
        .build();
    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
      @Override public void onCameraChange(CameraPosition cameraPosition) {
        zoomPosition = cameraPosition.zoom;
      }
    });
  }

  /**
   * The MapView does not see fragment lifecycle calls on its own, so resume, pause and destroy are
   * forwarded to it here.
   */
  @Override public void onResume() {
    super.onResume();
    mMapView.onResume();
    GApplication.getInstance().trackScreenView("store_location_screen");
  }

  @Override public void onPause() {
    super.onPause();
    mMapView.onPause();
  }

  @Override public void onDestroy() {
    mMapView.onDestroy();
    super.onDestroy();
  }
}
