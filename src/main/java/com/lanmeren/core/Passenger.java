/*
 * Keeps the passenger's profile, tokens, channels and current appointment as one Gson JSON string
 * in a private shared-preferences file. load() rebuilds a Passenger from that string. Every setter
 * changes one field and then rewrites the whole object, so the stored copy matches the latest
 * change.
 */
package com.lanmeren.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.lanmeren.BaseApp;
import com.google.gson.JsonSyntaxException;
import com.bralavel.BaseApplication;

public class Passenger {

	/**
	 * Key under which the JSON is stored; load() reads the same key through a literal.
	 */
	private static final String STORE_KEY = "passenger";
	private static final String TAG = Passenger.class.getSimpleName();
	private String mobile;
	private String name;
	private String email;
	private String token;
	private String deviceId;
	private String currencySymbol;
	private String pushToken;
	private boolean isLogin;
	private String serverChannel;
	private String myChannel;
	private String couponCode;
	private CurrentAppointment currentAppointment;
	/**
	 * transient keeps the preferences handle out of the JSON that save() writes.
	 */
	private transient SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("passenger", Context.MODE_PRIVATE);

	@Nullable
	public static Passenger load() {
		// Returns null when nothing is stored or when the stored text is not valid JSON for a
		// Passenger.
		String passengerStr = BaseApplication.getInstance().getSharedPreferences("passenger", Context.MODE_PRIVATE).getString("passenger", null);
		Passenger passenger = null;
		if (passengerStr != null) {
			try {
				passenger = BaseApp.getGson().fromJson(passengerStr, Passenger.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		return passenger;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		save();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		save();
	}

	public String getMobileNumber() {
		return mobile;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobile = mobileNumber;
		save();
	}

	public String getBackendToken() {
		return token;
	}

	public void setBackendToken(String token) {
		this.token = token;
		save();
	}

	private void save() {
		String passengerStr = BaseApp.getGson().toJson(this);
		// apply() writes in the background and reports no failure to the caller.
		sharedPreferences.edit().putString(STORE_KEY, passengerStr).apply();
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		save();
	}

	public void clear() {
		// Removes the stored passenger and anything else in this preferences file. The fields of
		// this object stay set, so any later setter writes all of them back.
		sharedPreferences.edit().clear().apply();
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
		save();
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
		save();
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
		save();
	}

	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * Same effect as setIsLogin.
	 */
	public void setLogin(boolean login) {
		isLogin = login;
		save();
	}

	public String getServerChannel() {
		return serverChannel;
	}

	public void setServerChannel(String serverChannel) {
		this.serverChannel = serverChannel;
		save();
	}

	public String getMyChannel() {
		return myChannel;
	}

	public void setMyChannel(String myChannel) {
		this.myChannel = myChannel;
		save();
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
		save();
	}

	public boolean isOnAppointment() {
		// True only when an appointment is set and it reports itself valid.
		return currentAppointment != null && currentAppointment.isValid();
	}

	public CurrentAppointment getCurrentAppointment() {
		return this.currentAppointment;
	}

	public void setCurrentAppointment(CurrentAppointment currentAppointment) {
		this.currentAppointment = currentAppointment;
		save();
	}
}
