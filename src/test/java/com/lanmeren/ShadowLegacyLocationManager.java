package com.lanmeren;

import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app targets SDK 22, where Android still takes GpsStatus listeners (it refuses them only to
 * apps that target SDK 31 and later); Robolectric refuses them on SDK 35 whatever the target.
 * This shadow keeps them, as a device does for this app, and refuses updates from a provider the
 * device lacks (see removeProvider), as Android does.
 */
@Implements(LocationManager.class)
public class ShadowLegacyLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> listeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }

    @Implementation
    @Override
    protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
        if (!hasProvider(provider))
            throw new IllegalArgumentException("provider \"" + provider + "\" does not exist");
        super.requestLocationUpdates(provider, minTime, minDistance, listener);
    }
}
