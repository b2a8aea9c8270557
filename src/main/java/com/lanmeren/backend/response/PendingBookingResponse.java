/*
 * Reads the JSON "appointments" array into a list of PendingBookingDetailList entries, returned by
 * getAppointments, beside the inherited error fields.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.PendingBookingDetailList;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PendingBookingResponse extends Response {

    @SerializedName("appointments")
    private ArrayList<PendingBookingDetailList> appointments;


    public ArrayList<PendingBookingDetailList> getAppointments() {
        return appointments;
    }
}
