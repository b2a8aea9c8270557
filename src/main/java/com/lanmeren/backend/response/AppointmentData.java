/*
 * Wraps one DriverAppointmentDetailData object, read from the JSON "data" key, beside the error
 * fields inherited from Response.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.DriverAppointmentDetailData;
import com.google.gson.annotations.SerializedName;

public class AppointmentData extends Response {
	@SerializedName("data")
	private DriverAppointmentDetailData data;

	public DriverAppointmentDetailData getData() {
		return data;
	}

}
