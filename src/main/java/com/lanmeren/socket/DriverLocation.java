/*
 * Gson view of a driver message. Because it extends Message, one raw JSON string yields the type
 * key "a" plus channel, position, name, type and booking id, with coordinates kept as strings.
 */
package com.lanmeren.socket;

import com.google.gson.annotations.SerializedName;

public class DriverLocation extends Message {

    @SerializedName("chn")
    String channel;
    @SerializedName("lt")
    String lat;
    @SerializedName("lg")
    String lng;
    @SerializedName("n")
    String name;
    @SerializedName("tp")
    String type;

    @SerializedName("bid")
    String bookingId;

    public String getName() {
        return name;
    }

    public String getChannel() {
        return channel;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getType() {
        return type;
    }

    public String getBookingId() {
        return bookingId;
    }

    /**
     * False when the message has no booking id or when the argument is null.
     */
    public boolean isBooking(String bookingId) {
        return getBookingId() != null && getBookingId().equals(bookingId);
    }
}
