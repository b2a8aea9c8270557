/*
 * Handles booking reminder alarms through the RemindReceiver hooks: onRemindReceive stores the
 * booking id, and getNotificationClickIntent builds an intent for RemindActivity carrying that id
 * together with the passenger's token, device id and email from BaseApp.
 */
package com.lanmeren;

import android.content.Context;
import android.content.Intent;

import com.lanmeren.common.RemindReceiver;
import com.lanmeren.common.remind.RemindActivity;
import com.lanmeren.core.Passenger;

/**
 * Intercept reminder alarm to display booking reminders
 */
public class PassengerRemindReceiver extends RemindReceiver {
	
	/**
	 * Stays 0 until onRemindReceive stores a value.
	 */
	private int bookingId;

	@Override
	protected void onRemindReceive(int bookingId) {
		this.bookingId = bookingId;
	}

	@Override
	protected Intent getNotificationClickIntent(Context context) {
		Intent intent = new Intent(context, RemindActivity.class);
		Passenger passenger = BaseApp.getPassenger();
		intent.putExtra("bookingId", bookingId);
		intent.putExtra("token", passenger.getBackendToken());
		intent.putExtra("device_id",passenger.getDeviceId());
		intent.putExtra("email", passenger.getEmail());
		return intent;
	}

	@Override
	protected int getNotificationIcon() {
		return R.drawable.ic_launcher_main;
	}

}
