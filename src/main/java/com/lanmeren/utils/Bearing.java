package com.lanmeren.utils;

public class Bearing {
    private Bearing() {
    }

    /**
     * The initial compass bearing of the great circle from the first point to the second, in
     * degrees from 0 (north) clockwise to below 360. Example: due east gives 90.
     */
    public static float getBearing(double fromLat, double fromLng, double toLat, double toLng) {
        double lat1 = Math.toRadians(fromLat);
        double lat2 = Math.toRadians(toLat);
        double deltaLng = Math.toRadians(toLng - fromLng);
        double y = Math.sin(deltaLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
