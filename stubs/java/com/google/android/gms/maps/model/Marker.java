// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (Google Maps Android
// API). Made by GoogleMap.addMarker, which passes the map's marker list and its redraw; remove()
// takes the marker off that list. Getters and setters pair up, as ObjectAnimator and
// Property.of animate "position", "rotation" and "alpha" through them.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> markers;
    private final Runnable redraw;
    private LatLng position;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private float alpha;

    public Marker(MarkerOptions options, List<Marker> markers, Runnable redraw) {
        this.markers = markers;
        this.redraw = redraw;
        this.position = options.getPosition();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.alpha = options.getAlpha();
    }

    public void remove() {
        markers.remove(this);
        redraw.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        redraw.run();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        redraw.run();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        redraw.run();
    }
}
