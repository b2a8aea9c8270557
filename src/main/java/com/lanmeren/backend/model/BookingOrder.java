/*
 * Builds booking request parameters by passing each value to the inherited add under an ent_* key,
 * on top of the session and device tokens given to AuthParams. The constructor sets the pickup
 * address and coordinates, payment type, zip code, driver email and later time. The setters can be
 * called afterward to add the drop-off, the coupon list and email, the trip id, or another driver
 * email.
 */
package com.lanmeren.backend.model;

import com.lanmeren.backend.AuthParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BookingOrder extends AuthParams {

    public BookingOrder(String sessionToken, String deviceToken, String carId, String address, String fromLatitude, String fromLongitude,
                        String paymentType, String zipCode, String driverEmail, String openTime) {
        super(sessionToken, deviceToken);
        add("ent_wrk_type", carId);
        add("ent_addr_line1", address);
        add("ent_lat", fromLatitude);
        add("ent_long", fromLongitude);
        add("ent_payment_type", paymentType);
        add("ent_zipcode", zipCode);
        add("ent_dri_email", driverEmail);
        // Extra notes and card id are always sent as a single space rather than left out.
        add("ent_extra_notes", " ");
        add("ent_card_id", " ");
        add("ent_later_dt", openTime);
    }

    public void setDriverEmail(String driverEmail) { add("ent_dri_email", driverEmail); }

    public void setDropOffAddress(String address, String toLatitude, String toLongitude) {
        add("ent_drop_addr_line1", address);
        // The second drop-off address line is always a single space.
        add("ent_drop_addr_line2", " ");
        add("ent_drop_lat", toLatitude);
        add("ent_drop_long", toLongitude);
    }

    public void setPromoCode(ArrayList<String> coupons, String email) throws JSONException {
        // The coupons go out as one JSON array string; for example, coupons A1 and B2 become the
        // value ["A1","B2"].
        add("ent_couponList", new JSONArray(coupons).toString());
        add("ent_email", email);
    }

    public void setTripId(String tripId) { add("trip_id", tripId);  }

}
