// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (Google Maps Android
// API). It keeps the camera, the map type, the markers and the lines, and has the plain map view
// of its SupportMapFragment draw them. Camera moves apply at once (animateCamera does not animate).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) view.invalidate();
        }
    };
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private MapCanvasView view;

    GoogleMap() {
    }

    void setView(MapCanvasView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.target != null ? update.target : target, Float.isNaN(update.zoom) ? zoom : update.zoom);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** A drag on the map view: the camera follows the finger by (dx, dy) screen pixels. */
    void panBy(float dx, float dy) {
        moveTo(getProjection().fromScreen(getWidth() / 2.0 + dx, getHeight() / 2.0 + dy), zoom);
    }

    private void moveTo(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        redraw.run();
    }

    public Projection getProjection() {
        float density = view != null ? view.getResources().getDisplayMetrics().density : 1f;
        return new Projection(target, zoom, getWidth(), getHeight(), density);
    }

    private int getWidth() {
        return view != null ? view.getWidth() : 0;
    }

    private int getHeight() {
        return view != null ? view.getHeight() : 0;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, redraw);
        polylines.add(polyline);
        redraw.run();
        return polyline;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        redraw.run();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }
}
