// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (Google Maps
// Android API): what GoogleMap.addMarker makes a marker from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private float alpha = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * Unlike the real class, this stub has no getIcon(), so markers never receive the icon.
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getAlpha() {
        return alpha;
    }
}
