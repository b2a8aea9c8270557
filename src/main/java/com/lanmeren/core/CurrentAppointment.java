/*
 * Holds the id, date, driver email and rating of a booking in progress. isValid requires the first
 * three to be non-null, and the rating may be null; Appointment.from reads the rating from here.
 */
package com.lanmeren.core;

public class CurrentAppointment {
    private String id;
    private String date;
    private String driverEmail;
    private String rating;

    public CurrentAppointment(String id, String date, String driverEmail, String rating) {
        this.id = id;
        this.date = date;
        this.driverEmail = driverEmail;
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public String getRating() {
        return rating;
    }

    public boolean isValid() {
        return id != null && date != null && driverEmail != null;
    }
}
