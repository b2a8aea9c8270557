// Stand-in for Google Play services' com.google.android.gms.location.places.Place (Places API):
// a place's id, name, address and position.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
