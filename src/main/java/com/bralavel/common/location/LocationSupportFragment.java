package com.bralavel.common.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Same behaviour as LocationFragment, built on the support Fragment.
 */
@SuppressWarnings("WeakerAccess")
public class LocationSupportFragment extends Fragment implements GpsStatus.Listener,
        android.location.LocationListener {

    /**
     * A SATELLITE_STATUS event counts as a fix only while the last accepted location is under
     * 10,000 ms old.
     */
    private static final long DURATION_TO_FIX_LOST_MS = 10 * 1000;
    /**
     * Zero time and zero distance request every update the providers produce.
     */
    private static final long MINIMUM_UPDATE_TIME = 0;
    private static final float MINIMUM_UPDATE_DISTANCE = 0;
    /**
     * 120,000 ms, matched against differences of Location.getTime() values in milliseconds.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    private boolean isGpsEnable = false;
    private long locationTime = 0;
    private boolean isGpsFound;
    private boolean gpsFix;
    private double latitude;
    private double longitude;

    private LocationListener listener;
    private LocationManager locationManager;
    private Location currentLocation;

    /** Determines whether one Location reading is better than the current Location fix
     * @param newLocation  The new Location that you want to evaluate
     * @param preLocation  The current Location fix, to which you want to compare the new one
     */
    protected static boolean isBetterLocation(Location newLocation,
                                              Location preLocation) {
        if (newLocation == null || preLocation == null) {
            // A new location is always better than no location, and no location never is
            return newLocation != null;
        }
        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - preLocation.getTime();
        // A timeDelta of 150,000 is accepted regardless of accuracy. A timeDelta of -150,000 is
        // rejected.
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;
        // If it's been more than two minutes since the current location,
        // use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - preLocation
                .getAccuracy());
        // Accuracy is in metres and the cast truncates toward zero, so 10.7 against 10.0 yields 0,
        // which is neither more nor less accurate.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // A newer same-provider reading up to 200 m less accurate is still accepted below.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                preLocation.getProvider());

        // Determine location quality using a combination of timeliness and
        // accuracy
        if (isMoreAccurate) {
            // Order matters: inside the two-minute window, a more accurate reading wins even when
            // older.
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers are treated as equal.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Compares the last known GPS and network readings. Either may be null if that provider has
     * none.
     */
    private static Location getLastBestLocationInternal(LocationManager locationManager) {
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return isBetterLocation(networkLocation,gpsLocation)?networkLocation:gpsLocation;
    }

    @NonNull
    public static Location getLastBestLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = getLastBestLocationInternal(locationManager);
        // The result is never null. Without any last known reading, callers receive provider
        // "none" at 0,0, distinguishable from a real 0,0 reading only by provider name.
        if(bestLocation==null) {
            bestLocation = new Location("none");
            bestLocation.setLatitude(0);
            bestLocation.setLongitude(0);
        }
        return bestLocation;
    }

    public boolean isGpsEnable() {
        return isGpsEnable;
    }

    public boolean isGpsFix() {
        return gpsFix;
    }

    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public boolean isGpsFound() {
        return isGpsFound;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement this package's LocationListener, or the cast throws
        // ClassCastException.
        listener = (LocationListener) getActivity();
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();

        if (locationManager != null) {
            // Registration here pairs with removal in onPause, so no callbacks arrive while
            // paused.
            locationManager.addGpsStatusListener(this);
            // Each request has its own try, so a provider missing on the device does not stop the
            // request to the other.
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MINIMUM_UPDATE_TIME, MINIMUM_UPDATE_DISTANCE, this);
            }catch (IllegalArgumentException e) {
                // thrown when a provider does not exist on this device; ignore it
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MINIMUM_UPDATE_TIME, MINIMUM_UPDATE_DISTANCE, this);
            }catch (IllegalArgumentException e) {
                // thrown when a provider does not exist on this device; ignore it
            }

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                onGPSEnable();
                // Seeds currentLocation so later updates are compared against the last known
                // reading. This happens only when GPS is enabled. latitude, longitude and
                // locationTime stay as they were until a live update is accepted.
                Location lastLoc = getLastBestLocationInternal(locationManager);
                if(lastLoc!=null){
                    currentLocation=lastLoc;
                    listener.onLocationChanged(lastLoc);
                }
            } else {
                onGPSDisable();
            }
        }
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) {
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, onGpsStatusChanged ignores events.
        locationManager = null;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onGpsStatusChanged(int event) {
        if (locationManager != null) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    onGPSEnable();
                    isGpsFound = true;
                    gpsFix = false;
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    onGPSDisable();
                    isGpsFound = false;
                    gpsFix = false;
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    onGPSEnable();
                    isGpsFound = true;
                    gpsFix = true;
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    onGPSEnable();
                    isGpsFound = true;
                    // locationTime starts at 0, so this is false until some location has been
                    // accepted.
                    gpsFix = (System.currentTimeMillis() - locationTime) < DURATION_TO_FIX_LOST_MS;
                    break;
                // Unknown event codes are handled as GPS off.
                default:
                    onGPSDisable();
                    break;
            }
        }
    }

    private void onGPSEnable() {
        // Notifies only when going from off to on.
        if(!isGpsEnable) {
            listener.onProviderEnable();
            isGpsEnable=true;
        }
    }

    private void onGPSDisable() {
        // Notifies on every call, even when GPS is already off, unlike onGPSEnable.
        listener.onProviderDisable();
        isGpsEnable=false;
    }

    @Override
    public void onLocationChanged(Location location) {

        if (isBetterLocation(location, currentLocation)) {
            currentLocation = location;
            // The listener is called before the fields below are updated, so getters used inside
            // it see the previous values.
            listener.onLocationChanged(location);
            locationTime = location.getTime();
            latitude = location.getLatitude();
            longitude = location.getLongitude();

        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the GPS provider affects the enabled state. Network provider changes are ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            onGPSEnable();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            onGPSDisable();
        }
    }

}
