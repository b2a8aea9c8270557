package com.lanmeren.appointment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanmeren.BaseApp;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.StubServer;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.model.BookingOrder;
import com.lanmeren.backend.response.LiveBookingResponse;
import com.lanmeren.core.CurrentAppointment;
import com.lanmeren.core.Passenger;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A ride now from Taipei 101 to Songshan Airport, taken by the nearest taxi, and the main screen
 * that follows it. The booking goes through the same call and keeps the same current appointment
 * as the request screen (RequestPickup.sendRequest); the booking panel itself is BookingTest's.
 */
public final class Trip {

    public static final String DRIVER = "driver.chen@example.com";
    public static final String PICKUP = "Taipei 101, Xinyi Road Section 5 No 7";
    public static final double PICKUP_LAT = 25.0339, PICKUP_LNG = 121.5645;
    public static final String CARD = "1", CASH = "2";

    private static Intent mainIntent;

    private Trip() {
    }

    /**
     * Signs the seeded passenger in and books a ride paid by card or cash, with coupon codes if
     * any; returns the booking id. The main screen's intent is then {@link #main()}'s.
     */
    public static String book(String paymentType, String... coupons) {
        mainIntent = StubServer.signIn();
        Passenger passenger = BaseApp.getPassenger();
        BookingOrder order = new BookingOrder(passenger.getBackendToken(), passenger.getDeviceId(), "1", PICKUP,
                String.valueOf(PICKUP_LAT), String.valueOf(PICKUP_LNG), paymentType, "0000", DRIVER, null);
        order.setDropOffAddress("Songshan Airport, Dunhua North Road 340", "25.0633", "121.5522");
        if (coupons.length > 0) {
            try {
                order.setPromoCode(new ArrayList<>(Arrays.asList(coupons)), passenger.getEmail());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        AtomicReference<LiveBookingResponse> answer = new AtomicReference<>();
        Backend.requestBooking(order, answer::set, error -> {
            throw new AssertionError(error);
        });
        StubServer.await(() -> answer.get() != null);
        LiveBookingResponse response = answer.get();
        assertEquals("39", response.getNum());
        passenger.setCurrentAppointment(new CurrentAppointment(response.getBid(), response.getApptDt(),
                response.getEmail(), response.getRating()));
        return response.getBid();
    }

    /** The main screen as sign-in opens it; its home page looks the current appointment up. */
    public static ActivityController<ResideMenuActivity> main() {
        return Robolectric.buildActivity(ResideMenuActivity.class, mainIntent).setup();
    }
}
