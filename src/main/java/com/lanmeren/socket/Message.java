/*
 * Base Gson type holding the message type from key "a", with the string codes the listeners
 * compare it to; each check puts the constant first, so a missing type never matches.
 */
package com.lanmeren.socket;

import com.google.gson.annotations.SerializedName;

public class Message
{
	public static final String AVAILABLE_SERVICE_AND_DRIVER = "2";
	public static final String DRIVER_IS_MOVING = "4";
	public static final String APPOINTMENT_CANCELED_REQUEST = "5";
	public static final String APPOINTMENT_DRIVER_ON_THE_WAY = "6";
	public static final String APPOINTMENT_DRIVER_ARRIVED = "7";
	public static final String APPOINTMENT_STARTED_JOURNEY = "8";
	public static final String APPOINTMENT_INVOICE_RAISED = "9";

	@SerializedName("a")
	String messageType;

	public String getMessageType() {
		return messageType;
	}
}
