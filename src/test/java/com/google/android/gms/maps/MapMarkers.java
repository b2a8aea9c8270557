package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/** The markers a map shows now, as a person sees them on it (test side of the Maps stand-in). */
public final class MapMarkers {

    private MapMarkers() {
    }

    public static List<Marker> of(GoogleMap map) {
        return new ArrayList<>(map.markers);
    }
}
