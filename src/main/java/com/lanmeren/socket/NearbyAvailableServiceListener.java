/*
 * Handles available-service messages. When an update listener is registered, it first reads the
 * server's Android version from the raw JSON. It then parses the message into a socket Service,
 * converts it with core Service.from and posts the list to OnNearbyServiceListener on the main
 * thread.
 */
package com.lanmeren.socket;

import android.util.Log;

import com.lanmeren.BaseApp;
import com.lanmeren.core.OnNearbyServiceListener;
import com.lanmeren.core.Services;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class NearbyAvailableServiceListener extends BasicCallback {

    private OnNearbyServiceListener listener;
    private BaseApp.OnAppNeedUpdateListener appNeedUpdateListener;

    public NearbyAvailableServiceListener(OnNearbyServiceListener listener) {
        this.listener = listener;
    }

    public void registerAppVersionNeedUpdate(BaseApp.OnAppNeedUpdateListener appNeedUpdateListener) {
        this.appNeedUpdateListener = appNeedUpdateListener;
    }

    @Override
    public void onSuccessCallback(Message message, String rawMessage) {
        Log.d("ckLocation", "message = " + message.getMessageType());
        Log.d("ckLocation", "rawMessage = " + rawMessage);
        if (listener != null && Message.AVAILABLE_SERVICE_AND_DRIVER.equals(message.messageType)) {
            // Runs on the callback's own thread rather than through runOnMainThread, and before
            // parsing, so the update check happens even if the service parse then fails.
            if (appNeedUpdateListener != null) {
                checkVersion(rawMessage);
            }
            com.lanmeren.socket.Service service;
            try {
                service = gson.fromJson(rawMessage, Service.class);
            } catch (JsonSyntaxException ex) {
                Log.d("ckLocation", "Error = " + ex.getMessage());
                return;
            }
            final ArrayList<com.lanmeren.core.Service> services = com.lanmeren.core.Service.from(service);
            // A null result from Service.from posts nothing.
            if (services != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNearbyServiceReceived(new Services(services));
                    }
                });
            }
        }
    }

    /**
     * Uses the first appVersion entry whose platform is "android". Its passenger value above
     * BaseApp.getVersionCode() reports true, so server 12 with app 11 gives true and 11 with 11
     * gives false. Without such an entry the listener is not called, and any missing key or wrong
     * type is caught and printed.
     */
    private void checkVersion(String rawMessage) {
        JsonParser parser = new JsonParser();
        try {
            JsonObject object = parser.parse(rawMessage).getAsJsonObject();
            JsonArray appVersionArray = object.get("appVersion").getAsJsonArray();
            for (JsonElement element : appVersionArray) {
                JsonObject elementObject = element.getAsJsonObject();
                if ("android".equals(elementObject.get("platform").getAsString())) {
                    int serverVersion = elementObject.get("passenger").getAsInt();
                    appNeedUpdateListener.onAppNeedUpdateResult(serverVersion > BaseApp.getVersionCode());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
