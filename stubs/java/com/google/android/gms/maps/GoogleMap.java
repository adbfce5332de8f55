/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps.GoogleMap), written for this app:
 * only the members it calls. Keeps the markers and the camera it is given; its MapView draws them
 * and reports taps on a marker's info window.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final MapView mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    /** Before the app moves it, the camera shows the whole world. */
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private Marker mInfoWindowMarker;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnCameraChangeListener mCameraChangeListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** Moves the camera at once; the camera change listener hears of it when the move is over. */
    public void animateCamera(CameraUpdate update) {
        mCamera = update.position;
        mView.invalidate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(mCamera);
                }
            }
        });
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    List<Marker> getMarkers() {
        return mMarkers;
    }

    /** The marker whose info window (its title) is shown, or null. */
    Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    void showInfoWindow(Marker marker) {
        mInfoWindowMarker = marker;
        mView.invalidate();
    }

    void clickInfoWindow() {
        if (mInfoWindowClickListener != null && mInfoWindowMarker != null) {
            mInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }
}
