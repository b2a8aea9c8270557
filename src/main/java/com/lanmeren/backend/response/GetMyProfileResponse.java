package com.lanmeren.backend.response;

/**
 * Reply of getProfile: the passenger's names, email and phone, the values updateProfile takes
 * back.
 */
public class GetMyProfileResponse extends Response {

	private String fName;
	private String lName;
	private String email;
	private String phone;

	public String getfName() {
		return fName;
	}

	public String getlName() {
		return lName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}
}
