/*
 * Holds a list of PendingAppointment entries in a package-private data field, read through
 * getData.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.PendingAppointment;

import java.util.ArrayList;

public class PendingAppointmentResponse extends Response {

	ArrayList<PendingAppointment> data;

	public ArrayList<PendingAppointment> getData() {
		return data;
	}

}
