// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (Google Maps Android
// API). The plain map view never rotates, so the setting is only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}
