// Stand-in for Google Play services' GoogleCloudMessaging (Google Cloud Messaging, Google's push
// service), which is not served. Only the members GcmIntentService calls: it reads the type of a
// message the c2dm RECEIVE broadcast delivered, as the real class does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging();
        return instance;
    }

    /**
     * The "message_type" extra of a received push, or MESSAGE_TYPE_MESSAGE when it has none; null
     * for an intent that is not a received push.
     */
    public String getMessageType(Intent intent) {
        if (!ACTION_RECEIVE.equals(intent.getAction()))
            return null;
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
