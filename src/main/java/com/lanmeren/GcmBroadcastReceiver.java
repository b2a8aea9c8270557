package com.lanmeren;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.lanmeren.appointment.HomePageFragment;
import com.lanmeren.backend.MessageMapping;
import com.lanmeren.common.Remind;

/**
 * This {@code WakefulBroadcastReceiver} takes care of creating and managing a partial wake lock for
 * your app. It passes off the work of processing the GCM message to an {@code IntentService},
 * while ensuring that the device does not go back to sleep in the transition. The
 * {@code IntentService} calls {@code GcmBroadcastReceiver.completeWakefulIntent()} when it is ready to
 * release the wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
private static final String TAG = "GcmBroadcastReceiver";

	@Override
	public void onReceive(@NonNull Context context, @NonNull Intent intent) {

		// Pushes are handled here only while the home page is not visible; otherwise they are
		// dropped.
		if(!HomePageFragment.visibleStatus()) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				Log.d(TAG, "Received: " + extras.toString());

				for (String key : extras.keySet()) {
					Object value = extras.get(key);
					Log.d(TAG, String.format("Received: %s %s (%s)", key, value.toString(), value.getClass().getName()));
				}

				PushMessage pushMessage = new PushMessage(extras);
				// The message text is replaced through MessageMapping before processing.
				pushMessage.message = MessageMapping.getMessage(context, pushMessage.message);

				if (!process(context, pushMessage)) {
					sendNotification(context, intent);
				}
			}
		}
	}
	/**
	 * Returns true when no notification is needed. Action "10" removes the reminder for the
	 * booking id, which must parse as an int. Any push with both action and type returns false and
	 * is shown as a notification.
	 */
	public boolean process(@NonNull Context context, PushMessage pushMessage) {
		boolean processed = true;

		if (pushMessage.action != null) {
			if ("10".equals(pushMessage.action)) {
				Remind remind = new Remind(context);
				remind.remove(Integer.parseInt(pushMessage.bookingId));
			}

			if (pushMessage.type != null) {
				if ("6".equals(pushMessage.action)) { }
				else if ("7".equals(pushMessage.action)) { }
				else if ("8".equals(pushMessage.action)) { }
				else if ("9".equals(pushMessage.action)) { }
				processed = false;
			}
		}

		return processed;
	}

	public void sendNotification(@NonNull Context context, @NonNull Intent intent) {
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
