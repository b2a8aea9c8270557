/*
 * Reads the passenger's appointment history from the JSON key "history" into a list of
 * PassengerAppointmentHistoryDetail entries.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.PassengerAppointmentHistoryDetail;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PassengerAppointmentHistory extends Response {

    /**
     * The JSON key is set by the annotation, so renaming this field or its getter does not change
     * parsing.
     */
    @SerializedName("history")
    private ArrayList<PassengerAppointmentHistoryDetail> appointmentHisttoryDetail;

    public ArrayList<PassengerAppointmentHistoryDetail> getAppointmentHisttoryDetail() {
        return appointmentHisttoryDetail;
    }
}
