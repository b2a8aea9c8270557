/*
 * Holds one SignUpNeedsData object in data, beside the inherited error fields.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.SignUpNeedsData;

public class SignUpStatusResponse extends Response {

	private SignUpNeedsData data;

	public SignUpNeedsData getData() {
		return data;
	}
}
