/*
 * Callbacks the host activity must implement to receive accepted fixes and GPS on/off changes.
 */
package com.bralavel.common.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);

    void onProviderDisable();

    void onProviderEnable();
}
