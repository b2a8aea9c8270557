/*
 * Appointment state codes held as strings, so callers compare them with equals rather than
 * numerically.
 */
package com.lanmeren.backend.model;

public interface AppointmentStatus {
    String DRIVER_ACCEPTED      = "2";
    String PASSENGER_CANCELLED  = "4";
    String DRIVER_CANCELLED     = "5";
    String COMPLETED            = "9";
}
