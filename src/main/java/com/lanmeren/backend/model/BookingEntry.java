/*
 * One booking: its appointment date-time from "apntDt" and its id from "booking_id", both kept as
 * strings.
 */
package com.lanmeren.backend.model;

import com.google.gson.annotations.SerializedName;

public class BookingEntry {
    @SerializedName("apntDt")
    public String datetime;

    @SerializedName("booking_id")
    public String bookingId;
}
