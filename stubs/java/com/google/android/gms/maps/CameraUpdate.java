// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (Google Maps Android
// API): a camera move that GoogleMap.moveCamera or animateCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** Where the camera goes; null keeps the current target. */
    final LatLng target;
    /** The new zoom; NaN keeps the current zoom. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
