package com.lanmeren.backend.model;

import java.util.ArrayList;

/**
 * The bookings of one day; date is "yyyy-MM-dd".
 */
public class AppointmentList {
    private String date;
    private ArrayList<AppointmentDetail> appt;

    public String getDate() {
        return date;
    }

    public ArrayList<AppointmentDetail> getAppt() {
        return appt;
    }
}
