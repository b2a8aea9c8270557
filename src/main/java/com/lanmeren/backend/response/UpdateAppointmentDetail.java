/*
 * Reads three values as strings, dis, avgSpeed and apprAmount, exposed read-only through getters
 * beside the error fields.
 */
package com.lanmeren.backend.response;

public class UpdateAppointmentDetail extends Response {

	private String dis;
	private String avgSpeed;
	private String apprAmount;

	public String getDis() {
		return dis;
	}

	public String getAvgSpeed() {
		return avgSpeed;
	}

	public String getApprAmount() {
		return apprAmount;
	}
}
