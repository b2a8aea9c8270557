/*
 * Holds one SignupResponse object in data, beside the inherited error fields.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.SignupResponse;

public class EmailValidateResponse extends Response {

	private SignupResponse data;

	public SignupResponse getData() {
		return data;
	}
}
