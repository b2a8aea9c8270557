package com.lanmeren.backend.response;

/**
 * Booking reply: bid, apptDt, the accepting driver's email and rating. errNum "39" means a live
 * booking was accepted and "78" a later one.
 */
public class LiveBookingResponse extends Response {
    private String bid;
    private String apptDt;
    private String email;
    private String rating;

    public String getBid() {
        return bid;
    }

    public String getApptDt() {
        return apptDt;
    }

    public String getEmail() {
        return email;
    }

    public String getRating() {
        return rating;
    }
}
