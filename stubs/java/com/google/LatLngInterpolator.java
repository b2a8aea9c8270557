// Stand-in for com.google.LatLngInterpolator, the marker-animation helper from Google's Maps
// samples that the app kept in its own tree: a point a fraction of the way from one LatLng to
// another. Spherical follows the great circle between them.
package com.google;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double sinHalfLat = Math.sin((toLat - fromLat) / 2);
            double sinHalfLng = Math.sin((toLng - fromLng) / 2);
            double angle = 2 * Math.asin(Math.sqrt(sinHalfLat * sinHalfLat
                    + Math.cos(fromLat) * Math.cos(toLat) * sinHalfLng * sinHalfLng));
            double sinAngle = Math.sin(angle);
            if (sinAngle < 1e-9) {
                // Points this close are joined by a straight line.
                return new LatLng(from.latitude + (to.latitude - from.latitude) * fraction,
                        from.longitude + (to.longitude - from.longitude) * fraction);
            }
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;
            double x = a * Math.cos(fromLat) * Math.cos(fromLng) + b * Math.cos(toLat) * Math.cos(toLng);
            double y = a * Math.cos(fromLat) * Math.sin(fromLng) + b * Math.cos(toLat) * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);
            return new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))),
                    Math.toDegrees(Math.atan2(y, x)));
        }
    }
}
