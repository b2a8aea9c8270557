/*
 * Wraps one Pubnub client, configured from app resources, in a MultiCallback and offers
 * channel-level subscribe, unsubscribe, pause and publish calls. Two helpers build pickup-location
 * messages as JSON-like text addressed to the server channel, embedding this client's own channel
 * name as chn.
 */
package com.lanmeren.socket;

import com.lanmeren.R;
import com.lanmeren.utilities.Utility;
import com.bralavel.BaseApplication;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

public class SocketServer {

    private MultiCallback multiCallback;
    private String myChannelName, serverChannel;

    public SocketServer(String serverChannel, String myChannelName, String publishKey, String subscribeKey) {
        Pubnub pubnub = new Pubnub(publishKey, subscribeKey, "", true);
        // The client talks to https://<origin>.<domain>, from settings.
        pubnub.setOrigin(BaseApplication.getInstance().getString(R.string.pubnub_origin));
        pubnub.setDomain(BaseApplication.getInstance().getString(R.string.pubnub_domain));
        pubnub.setCacheBusting(BaseApplication.getInstance().getResources().getBoolean(R.bool.pubnub_cache_busting));
        multiCallback = new MultiCallback(pubnub);
        this.serverChannel = serverChannel;
        this.myChannelName = myChannelName;
    }

    public void publishMyPickupLocation(double latitude, double longitude, String serviceId, String email) {
        // Keys and values go unquoted: with latitude 12.5 and longitude 77.25 the text holds
        // "lt:12.5,lg:77.25", and MultiCallback.publish lets JSONObject parse it.
        publish(
                serverChannel,
                "{a:1,pid:" + email
                        + ",lt:" + latitude + ",lg:" + longitude + ",chn:" + myChannelName + ",st:" + "3" + ",tp:" + serviceId + "}");
    }

    public void publishPickupLocation(double latitude, double longitude, String serviceId) {
        // Same layout as publishMyPickupLocation, but with a different a value and no pid field.
        publish(
                serverChannel,
                "{a:3,chn:" + myChannelName
                        + ",lt:" + latitude + ",lg:" + longitude + ",st:" + "3" + ",tp:" + serviceId + "}");
    }

    public void publish(String channelName, String message) {
        Utility.printLog("SocketServer publish: " + message);
        multiCallback.publish(channelName, message);
    }

    public void subscribe(String channelName, Callback subscribeCallback) {
        // A second subscribe to a channel already in use only adds the callback; Pubnub is
        // subscribed once.
        multiCallback.add(channelName, subscribeCallback);
    }

    private void subscribeMulti(String[] channelNames, Callback subscribeCallback) {
        multiCallback.add(channelNames, subscribeCallback);

        for (int i = 0; i < channelNames.length; i++) {
            // Logs each channel with its index after all have been added.
            Utility.printLog("", "SocketServer subscribed channel is= " + i + " " + channelNames[i]);
        }
    }

    public void pause() {
        multiCallback.pause();
    }

    public void resume() {
        multiCallback.resume();
    }

    public void shutdown() {
        multiCallback.shutdown();
    }

    public void subscribeMyChannel(Callback subscribeCallback) {
        subscribe(myChannelName, subscribeCallback);
    }

    public void subscribeMultiChannels(String[] channelNames, Callback subscribeCallback) {
        subscribeMulti(channelNames, subscribeCallback);
    }

    public void unsubscribeChannels(String[] channels) {
        // Removes the channels' callbacks and Pubnub subscriptions together.
        multiCallback.remove(channels);
    }

    public void unsubscribeChannel(String channel) {
        // Only unsubscribes Pubnub; the channel's callbacks stay registered and resume subscribes
        // it again.
        multiCallback.remove(channel);
    }

    public void unsubscribeAllChannels() {
        multiCallback.unsubscribeAll();
    }

    public void unsubscribeChannel(String channel, Callback subscribeCallback) {
        // Removes one callback and unsubscribes only when it was the channel's last.
        multiCallback.remove(channel, subscribeCallback);
    }

    public String[] getAllSubscribedChannels() {
        return multiCallback.getSubscribedChannelsArray();
    }
}
