package com.lanmeren.backend.response;

import com.lanmeren.backend.model.AppointmentList;

import java.util.ArrayList;

/**
 * A month's bookings from getSlaveAppointments, one entry per day that has any.
 */
public class AppointmentResponse extends Response {
    private ArrayList<AppointmentList> appointments;

    public ArrayList<AppointmentList> getAppointments() {
        return appointments;
    }
}
