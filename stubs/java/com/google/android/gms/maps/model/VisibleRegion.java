// Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion (Google Maps
// Android API): the corners of the part of the map the camera shows, as Projection computes them.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    /** Bottom-left corner of the screen. */
    public final LatLng nearLeft;
    /** Top-right corner of the screen. */
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
    }
}
