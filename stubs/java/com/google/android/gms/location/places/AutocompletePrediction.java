// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction
// (Places API): one suggestion for typed text, naming the place that getPlaceById describes.
package com.google.android.gms.location.places;

public final class AutocompletePrediction {
    private final String placeId;
    private final String description;

    AutocompletePrediction(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDescription() {
        return description;
    }
}
