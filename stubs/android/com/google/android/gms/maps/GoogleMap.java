// Stand-in for Google Play services' map: keeps markers, circles and the camera in memory and calls its listeners when the camera moves; draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One map, owned by a SupportMapFragment or MapFragment. The camera starts at 0,0 with zoom 2.
 * moveCamera and animateCamera both put the camera at the new place at once (no animation);
 * then the camera-change listener gets the new position and, after the first camera move since
 * setOnMapLoadedCallback, the map-loaded callback is called once. The listeners run at once when
 * the move is made on the main thread, otherwise they are posted to the main thread.
 * Marker ids are "m0", "m1", ... in the order markers are added; clear() does not reuse them.
 * Polylines, the map type and the my-location, traffic and buildings switches are not kept.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = Collections.synchronizedList(new ArrayList<Marker>());
    private final List<Circle> circles = Collections.synchronizedList(new ArrayList<Circle>());
    private int nextMarkerId;
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private volatile OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedCallback pendingMapLoadedCallback;

    GoogleMap() {
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public synchronized void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        pendingMapLoadedCallback = callback;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker;
        synchronized (this) {
            marker = new Marker("m" + nextMarkerId++, options);
        }
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles);
        circles.add(circle);
        return circle;
    }

    /** Removes every marker and circle. */
    public void clear() {
        markers.clear();
        circles.clear();
    }

    private void applyCamera(CameraUpdate update) {
        final CameraPosition position = new CameraPosition(update.target, update.zoom);
        final OnMapLoadedCallback loaded;
        synchronized (this) {
            cameraPosition = position;
            loaded = pendingMapLoadedCallback;
            pendingMapLoadedCallback = null;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(position);
                }
                if (loaded != null) {
                    loaded.onMapLoaded();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mainHandler.post(notify);
        }
    }
}
