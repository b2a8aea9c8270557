package com.lanmeren;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
private static final String TAG = "GcmIntentService";

	/**
	 * The name given to IntentService only names its worker thread.
	 */
	public GcmIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The getExtras method must first be called to get the bundle data
		Bundle extras = intent.getExtras();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String message_type = gcm.getMessageType(intent);

		if (extras != null && !extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(message_type)) {
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				// The text comes from the "payload" extra of this intent, not from the receiver's
				// mapped message.
				String message = extras.getString("payload");
				Log.d(TAG, "Received: " + extras.toString());

				sendNotification(message);

				GcmBroadcastReceiver.completeWakefulIntent(intent);
			}
		}
	}


	private void sendNotification(String message) {
		Log.i(TAG, "sendNotification  message " + message);

		// Opens the splash screen, reusing an existing instance if there is one
		Intent notificationIntent = new Intent(this, SplashActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Build the notification
		Notification notification;
		Notification.Builder notificationBuild = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher_main) // icon
				.setContentTitle(getString(R.string.app_name)) // title
				.setContentText(message) // message
				.setWhen(System.currentTimeMillis())
				.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, 0)) // handleing clicks
				.setAutoCancel(true) // remove from list once clicked
				.setVibrate(new long[]{100, 400});

		// Notification.Builder.build() exists only from Jelly Bean; older versions use
		// getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = notificationBuild.build();
		} else {
			notification = notificationBuild.getNotification();
		}

		// Get the notification notificationManager and notify
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// With the fixed id 0, each new notification replaces the previous one.
		notificationManager.notify(0, notification);
	}
}
