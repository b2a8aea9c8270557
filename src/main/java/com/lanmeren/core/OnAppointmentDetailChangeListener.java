/*
 * Callback for a change in appointment details, given together with a status code.
 */
package com.lanmeren.core;

import com.lanmeren.backend.response.AppointmentDetails;

public interface OnAppointmentDetailChangeListener {
	void onAppointmentDetailChange(int status, AppointmentDetails appointmentDetails);
}
