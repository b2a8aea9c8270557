/*
 * Works as an IntentService. Each incoming intent carries driver and destination coordinates as
 * strings. These are joined into "lat,lng" pairs and sent as an asynchronous driving-route request
 * through the Directions API, using the app's shared GeoApiContext. When a route comes back, its
 * first leg is reported through a local broadcast with action DISTANCEFOUND, carrying distance,
 * duration and meters. If no route or leg came back, DISTANCENOTFOUND is broadcast instead. A
 * notification is posted first when the driver is under 500 meters away and
 * AppointmentFragment.driverWillArrive is set, while a failed request is only printed.
 */
package com.lanmeren.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.appointment.AppointmentFragment;
import com.google.maps.DirectionsApi;
import com.google.maps.PendingResult;
import com.google.maps.model.DirectionsLeg;
import com.google.maps.model.DirectionsRoute;
import com.google.maps.model.TravelMode;

import java.util.Locale;

/************************************************************************************************************

 Class Name :   DistanceCalculatorService
 Use        :   Calculates distance between geopoints
 Methods    :   onHandleIntent
 calculate
 calculateDistance
 ************************************************************************************************************/
public class DistanceCalculatorService extends IntentService {
    /**
     * Action strings of the local broadcasts sent from calculateDistance; receivers register for
     * these names to get the outcome.
     */
    public static String DISTANCEFOUND = "DISTANCEFOUND";
    public static String DISTANCENOTFOUND = "DISTANCENOTFOUND";
    /**
     * Coordinates read from the latest intent; each onHandleIntent call overwrites them before
     * passing them on to calculate.
     */
    private String driverLat, driverLng, desLat, desLng;

    /************************************************************************************************************
     Creates the service with its worker thread name

     Parameter  :   NA
     Return     :   NA
     ************************************************************************************************************/
    public DistanceCalculatorService() {
        super("DistanceCalculatorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent must carry extras, because the Bundle is used without a null check; a missing
        // key gives null, which becomes the text "null" in the joined pair.
        Bundle extras = intent.getExtras();
        driverLat = extras.getString("driverLat");
        driverLng = extras.getString("driverLng");
        desLat = extras.getString("desLat");
        desLng = extras.getString("desLng");

        calculate(driverLat, driverLng, desLat, desLng);
    }

    /************************************************************************************************************
     Builds origin and destination strings and calculates the distance between them

     Parameter  :   origin latitude,longitude,destination latitude,longitude
     Return     :   NA
     ************************************************************************************************************/
    public void calculate(String driverLat, String driverLng, String desLat, String desLng) {
        // Example: driverLat "12.97" and driverLng "77.59" give origin "12.97,77.59", the lat,lng
        // text form the Directions API accepts as a location.
        String origin = driverLat + "," + driverLng;
        String destination = desLat + "," + desLng;

        calculateDistance(origin, destination);
    }


    /************************************************************************************************************
     Requests a driving route, notifies when the driver is near and broadcasts the result

     Parameter  :   origin "lat,lng", destination "lat,lng"
     Return     :   NA
     ************************************************************************************************************/
    private void calculateDistance(String origin, String destination) {
        // setCallback makes the request asynchronous, so this method returns at once and the
        // outcome arrives later in onResult or onFailure; the region hint is the country code of
        // the device's default locale.
        DirectionsApi.newRequest(BaseApp.getGeoApiContext())
                .origin(origin)
                .mode(TravelMode.DRIVING)
                .region(Locale.getDefault().getCountry())
                .destination(destination)
                .setCallback(new PendingResult.Callback<DirectionsRoute[]>() {
                    @Override
                    public void onResult(DirectionsRoute[] result) {
                        // Only the first route and its first leg are read; a null or empty result,
                        // or a route without legs, takes the DISTANCENOTFOUND branch.
                        if (result != null && result.length > 0 && result[0].legs.length > 0) {
                            DirectionsLeg leg = result[0].legs[0];

                            // Both conditions must hold: 420 meters with driverWillArrive true
                            // posts the notification, 620 meters does not; the DISTANCEFOUND
                            // broadcast below is sent in both cases.
                            if (leg.distance.inMeters < 500 && AppointmentFragment.driverWillArrive) {
                                Intent mainActivity = new Intent(getApplicationContext(), ResideMenuActivity.class);
                                // FLAG_ONE_SHOT lets this pending intent be used only once, so
                                // tapping the notification opens ResideMenuActivity a single time.
                                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainActivity, PendingIntent.FLAG_ONE_SHOT);

                                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                                Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
                                // DEFAULT_ALL turns on the default sound, vibration and lights for
                                // this notification.
                                notificationBuilder.setAutoCancel(true)
                                        .setSmallIcon(R.drawable.ic_launcher_main)
                                        .setWhen(System.currentTimeMillis())
                                        .setContentTitle(getString(R.string.message))
                                        .setContentText(getString(R.string.driver_will_arrive_your_pickup_location_soon))
                                        .setContentIntent(pendingIntent)
                                        .setSound(soundUri)
                                        .setDefaults(Notification.DEFAULT_ALL);


                                Notification mNotification = notificationBuilder.build();
                                // The notification id is always 0, so a newer near-driver notice
                                // replaces one still shown instead of stacking.
                                mNotificationManager.notify(0, mNotification);

                            }
                            // distance and duration go out as the text from toString, while meter
                            // carries the numeric distance so receivers can compare it without
                            // parsing.
                            Intent intent = new Intent(DISTANCEFOUND);
                            intent.putExtra("distance", leg.distance.toString());
                            intent.putExtra("duration", leg.duration.toString());
                            intent.putExtra("meter", leg.distance.inMeters);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent(DISTANCENOTFOUND);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                        }

                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // A failed request is only logged, so listeners receive neither
                        // DISTANCEFOUND nor DISTANCENOTFOUND for it.
                        e.printStackTrace();
                    }
                });
    }
}
