package com.lanmeren.backend.model;

import com.lanmeren.backend.response.AppointmentDetails;

/**
 * One pending booking of getApptStatus: the fields of AppointmentDetails plus r, the driver's
 * rating. Every field is the string received, keyed by its own name.
 */
public class PendingAppointment extends AppointmentDetails {
    private String r;

    public String getR() {
        return r;
    }
}
