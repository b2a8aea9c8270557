/*
 * Forwards only driver-moving messages, parsed as DriverLocation, to one OnDriverMovingListener on
 * the main thread.
 */
package com.lanmeren.socket;

import android.os.Handler;

import com.google.gson.JsonSyntaxException;
import com.bralavel.BaseApplication;

public class DriverMovingListener extends BasicCallback {

    private final Handler handler;
    private OnDriverMovingListener listener;

    public interface OnDriverMovingListener {
        public void onDriverMoving(DriverLocation location);
    }

    public DriverMovingListener(OnDriverMovingListener listener) {
        // Built in the constructor rather than taken from runOnMainThread, so posting works from
        // the first message on.
        handler = new Handler(BaseApplication.getInstance().getMainLooper());
        this.listener = listener;
    }

    @Override
    public void onSuccessCallback(Message message, String rawMessage) {
        if (Message.DRIVER_IS_MOVING.equals(message.getMessageType())) {
            try {
                // A JsonSyntaxException here is caught below and the message dropped without a
                // log.
                final DriverLocation driverLocation = gson.fromJson(rawMessage, DriverLocation.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked when the task runs, not when the message
                        // arrives.
                        if (listener != null) {
                            listener.onDriverMoving(driverLocation);
                        }
                    }
                });
            } catch (JsonSyntaxException e) {

            }
        }
    }
}
