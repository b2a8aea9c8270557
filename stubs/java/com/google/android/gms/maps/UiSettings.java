// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (Google Maps Android
// API). The plain map view never rotates, so the setting changes nothing.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
