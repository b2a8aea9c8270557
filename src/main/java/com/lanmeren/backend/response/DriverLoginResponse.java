/*
 * Carries the LoginResponseDetails object of a login reply in its data field.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.LoginResponseDetails;

public class DriverLoginResponse extends Response {

	private LoginResponseDetails data;

	public LoginResponseDetails getData() {
		return data;
	}



}
