/*
 * Holds a booking's pickup and drop addresses, its id, its appointment time and an optional
 * TripRemind, read through getters that rename the raw fields.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.TripRemind;

public class BookingDetailResponse extends Response {
    private String addr1;
    private String addr2;
    private String dropAddr1;
    private String dropAddr2;
    private String bid;
    private String apptDt;
    private TripRemind trip;

    /**
     * Only addr1 and dropAddr1 have getters; addr2 and dropAddr2 are parsed but not exposed here.
     */
    public String getPickupAddress() {
        return addr1;
    }

    public String getDropdownAddress() {
        return dropAddr1;
    }

    public String getBookingId() {
        return bid;
    }

    public String getBookingDateTime() {
        return apptDt;
    }

    public TripRemind getTrip() {
        return trip;
    }

    /**
     * A null trip field means the booking carries no trip data, so check this before calling
     * getTrip.
     */
    public boolean isTrip() {
        return trip != null;
    }
}
