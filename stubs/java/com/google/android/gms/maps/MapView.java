/*
 * Stand-in for Google Maps' MapView (com.google.android.gms.maps.MapView), written for this app:
 * only the members it calls. There are no map tiles: the view draws a plain background with the
 * markers placed around the camera target (Web Mercator at the camera's zoom). Tapping a marker
 * shows its title as an info window; tapping the info window calls the info window listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mInfoWindowRect = new RectF();
    private final SparseArray<Drawable> mIcons = new SparseArray<>();

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    // The stand-in map holds no resources, so the lifecycle calls have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Hands over the map on the main thread, after the current message. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(232, 228, 216));
        mInfoWindowRect.setEmpty();
        for (Marker marker : mMap.getMarkers()) {
            RectF bounds = markerBounds(marker);
            Drawable icon = icon(marker);
            if (icon != null) {
                icon.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                icon.draw(canvas);
            } else {
                // A marker with no icon is drawn as a red dot here, where Google Maps draws its
                // default pin.
                mPaint.setColor(Color.RED);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, mPaint);
            }
        }
        Marker selected = mMap.getInfoWindowMarker();
        if (selected != null && selected.getTitle() != null) {
            RectF bounds = markerBounds(selected);
            mPaint.setTextSize(dp(14));
            float padding = dp(8);
            float textWidth = mPaint.measureText(selected.getTitle());
            mInfoWindowRect.set(bounds.centerX() - textWidth / 2 - padding,
                    bounds.top - mPaint.getFontSpacing() - 2 * padding,
                    bounds.centerX() + textWidth / 2 + padding, bounds.top);
            mPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(mInfoWindowRect, dp(4), dp(4), mPaint);
            mPaint.setColor(Color.BLACK);
            // The info window shows only the title text, where Google Maps also shows a snippet
            // when one is set.
            canvas.drawText(selected.getTitle(), mInfoWindowRect.left + padding,
                    mInfoWindowRect.bottom - padding - mPaint.descent(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished tap is handled, so this map cannot be dragged or pinched, unlike the
        // Google Maps view, which pans and zooms under gestures.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        if (mMap.getInfoWindowMarker() != null && mInfoWindowRect.contains(x, y)) {
            mMap.clickInfoWindow();
            return true;
        }
        Marker tapped = null;
        List<Marker> markers = mMap.getMarkers();
        // The last added marker is drawn on top, so it is hit first.
        for (int i = markers.size() - 1; i >= 0 && tapped == null; i--) {
            if (markerBounds(markers.get(i)).contains(x, y)) {
                tapped = markers.get(i);
            }
        }
        // Tapping a marker only shows its info window; the Google Maps view by default also moves
        // the camera to the tapped marker.
        mMap.showInfoWindow(tapped);
        performClick();
        return true;
    }

    /** Where the marker is drawn: its icon (or a 12 dp dot) standing on its position. */
    private RectF markerBounds(Marker marker) {
        PointF point = toScreen(marker.getPosition());
        Drawable icon = icon(marker);
        float width = icon != null ? icon.getIntrinsicWidth() : dp(12);
        float height = icon != null ? icon.getIntrinsicHeight() : dp(12);
        return new RectF(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
    }

    private Drawable icon(Marker marker) {
        if (marker.getIcon() == null) {
            return null;
        }
        int resourceId = marker.getIcon().getResourceId();
        Drawable icon = mIcons.get(resourceId);
        if (icon == null) {
            icon = getResources().getDrawable(resourceId, null);
            mIcons.put(resourceId, icon);
        }
        return icon;
    }

    private PointF toScreen(LatLng latLng) {
        CameraPosition camera = mMap.getCameraPosition();
        float worldSize = (float) (256 * getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom));
        PointF point = toWorld(latLng, worldSize);
        PointF center = toWorld(camera.target, worldSize);
        return new PointF(getWidth() / 2f + point.x - center.x, getHeight() / 2f + point.y - center.y);
    }

    private static PointF toWorld(LatLng latLng, float worldSize) {
        double sinLat = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
        double x = (latLng.longitude + 180) / 360 * worldSize;
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        return new PointF((float) x, (float) y);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
