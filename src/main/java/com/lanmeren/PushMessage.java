/*
 * Copies the string values of a push message bundle into fields under short keys. The email and
 * the booking id fall back to a second key only when the first key is absent, and a
 * comma-separated "ltg" value is split into lat and lng.
 */
package com.lanmeren;

import android.os.Bundle;

public class PushMessage {
	public static final String TYPE_DRIVER 		= "1";
	public static final String TYPE_PASSENGER	= "2";
	
	String action;
	String message;
	String datetimeHuman;
	String email;
	String r;
	String type;
	String datetime;
	String bookingId;
	String phone;
	String picture;
	String name;
	String lat;
	String lng;

	public PushMessage(Bundle bundle) {
		action			= bundle.getString("action");
		message 		= bundle.getString("payload");
		datetimeHuman 	= bundle.getString("d");
		email			= bundle.getString("e")==null?bundle.getString("smail"):bundle.getString("e");
		r				= bundle.getString("r");
		type 			= bundle.getString("t");
		datetime 		= bundle.getString("dt");
		bookingId		= bundle.getString("id")==null?bundle.getString("bid"):bundle.getString("id");
		phone			= bundle.getString("ph");
		picture			= bundle.getString("pic");
		name			= bundle.getString("sname");
		String ltg		= bundle.getString("ltg");
		// Without an "ltg" key, lat and lng stay null.
		if (ltg != null) {
			String latlngArr[] = ltg.split(",");
			lat = latlngArr[0];
			lng = latlngArr[1];
		}
	}
}
