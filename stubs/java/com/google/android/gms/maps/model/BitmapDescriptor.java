// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (Google
// Maps Android API): the image of a marker, here the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
