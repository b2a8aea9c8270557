// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline (Google Maps
// Android API). Made by GoogleMap.addPolyline, which passes the map's line list and its redraw;
// remove() takes the line off that list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> polylines;
    private final Runnable redraw;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options, List<Polyline> polylines, Runnable redraw) {
        this.polylines = polylines;
        this.redraw = redraw;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public void remove() {
        polylines.remove(this);
        redraw.run();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
