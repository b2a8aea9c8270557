package com.lanmeren.backend.response;

/**
 * Reply of slaveLogin: the session token, the channel the app listens on (chn), the channel it
 * publishes to (serverChn), the currency symbol and the passenger's own details.
 */
public class LoginResponse extends Response {

	private String token;
	private String chn;
	private String serverChn;
	private String currency;
	private String email;
	private String fName;
	private String lName;
	private String mobile;

	public String getToken() {
		return token;
	}

	public String getChn() {
		return chn;
	}

	public String getServerChn() {
		return serverChn;
	}

	public String getCurrency() {
		return currency;
	}

	public String getEmail() {
		return email;
	}

	public String getfName() {
		return fName;
	}

	public String getlName() {
		return lName;
	}

	public String getMobile() {
		return mobile;
	}
}
