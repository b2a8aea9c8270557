/*
 * Base for socket listeners: each non-empty raw message is parsed as a Message with the shared
 * Gson from BaseApp. The parsed and raw forms both go to the subclass, which may post work to the
 * main thread.
 */
package com.lanmeren.socket;

import android.os.Handler;

import com.lanmeren.BaseApp;
import com.lanmeren.utilities.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pubnub.api.Callback;
import com.bralavel.BaseApplication;

public abstract class BasicCallback extends Callback {

	protected Gson gson;
	
	private Handler handler;

	@Override
	public void successCallback(String channel, Object rawMessage) {
		super.successCallback(channel, rawMessage);

		if (rawMessage != null && rawMessage.toString() != null && rawMessage.toString().length() != 0) {
			// runOnMainThread relies on this handler, so it may only be called after a first
			// message has arrived.
			handler = new Handler(BaseApplication.getInstance().getMainLooper());

			try {
				gson = BaseApp.getGson();
				Message message = gson.fromJson(rawMessage.toString(), Message.class);
				onSuccessCallback(message, rawMessage.toString());
				Utility.printLog(getClass().getSimpleName() + "@" + hashCode() + " received: [" + channel + "] " + rawMessage.toString());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	}

	public abstract void onSuccessCallback(Message message, String rawMessage);

	public void runOnMainThread(Runnable runnable) {
		handler.post(runnable);
	}
}
