/*
 * Gson target for one driver entry, mapping short JSON keys onto position, distance, email and
 * channel; unlike DriverLocation, the coordinates parse as doubles.
 */
package com.lanmeren.socket;

import com.google.gson.annotations.SerializedName;

public class Driver {

	@SerializedName("lt")
	double lat;
	@SerializedName("lg")
	double lng;

	@SerializedName("d")
	String distance;
	@SerializedName("e")
	String email;

	@SerializedName("chn")
	String channel;

	public String getDistance() {
		return distance;
	}
	
	public String getChannel() {
		return channel;
	}
	
	public String getEmail() {
		return email;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
