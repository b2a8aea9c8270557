/*
 * Lets many callbacks share one Pubnub subscription per channel. The channel map, a
 * ConcurrentHashMap of CopyOnWriteArrayLists, is shared with a single InternalCallback, which
 * Pubnub calls for every channel and which fans each event out to that channel's current
 * callbacks. add subscribes a channel the first time it appears, and the two-argument remove
 * unsubscribes it once its last callback leaves. pause drops the Pubnub subscriptions while
 * keeping the map, so resume can subscribe the same channels again.
 */
package com.lanmeren.socket;

import android.support.annotation.NonNull;

import com.lanmeren.utilities.Utility;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiCallback {

	/**
	 * Channel name to its callbacks; the copy-on-write lists let add and remove run while
	 * InternalCallback is iterating over them.
	 */
	private final Map<String, List<Callback>> channels;
	private final InternalCallback internalCallback;
	private Pubnub pubnub;

	/**
	 * It know which callback to use for which listener
	 * 
	 */
	private static class InternalCallback extends Callback {

		/**
		 * Same map instance as MultiCallback.channels, so registrations made after construction
		 * are seen on the next event.
		 */
		private Map<String, List<Callback>> channels;

		public InternalCallback(Map<String, List<Callback>> channels) {
			this.channels = channels;
		}

		@Override
		public void successCallback(String channel, Object message) {
			Utility.printLog("InternalCallback" + " received: [" + channel + "] " + message.toString());
			// Events on a channel with no map entry are logged and dropped.
			if (channels.containsKey(channel)) {
				List<Callback> channelCallbacks = channels.get(channel);
				for (Callback callback : channelCallbacks) {
					if (callback != null) {
						callback.successCallback(channel, message);
					}
				}
			}
		}

		@Override
		public void successCallback(String channel, Object message, String timeToken) {
			Utility.printLog("InternalCallback" + " received: [" + channel + "] " + message.toString());
			if (channels.containsKey(channel)) {
				List<Callback> channelCallbacks = channels.get(channel);
				for (Callback callback : channelCallbacks) {
					if (callback != null) {
						callback.successCallback(channel, message, timeToken);
					}
				}
			}
		}

		@Override
		public void errorCallback(String channel, PubnubError error) {
			Utility.printLog("InternalCallback" + " received: [" + channel + "] " + error.getErrorString());
			if (channels.containsKey(channel)) {
				List<Callback> channelCallbacks = channels.get(channel);
				for (Callback callback : channelCallbacks) {
					if (callback != null) {
						callback.errorCallback(channel, error);
					}
				}
			}
		}

		@Override
		public void connectCallback(String channel, Object message) {
			Utility.printLog(String.format("InternalCallback SUBSCRIBE : CONNECT on channel:%s : %s : %s", channel, message.getClass(), message.toString()));
			if (channels.containsKey(channel)) {
				List<Callback> channelCallbacks = channels.get(channel);
				for (Callback callback : channelCallbacks) {
					if (callback != null) {
						callback.connectCallback(channel, message);
					}
				}
			}
		}

		@Override
		public void reconnectCallback(String channel, Object message) {
			Utility.printLog(String.format("InternalCallback SUBSCRIBE : RECONNECT on channel:%s : %s : %s", channel, message.getClass(), message.toString()));
			if (channels.containsKey(channel)) {
				List<Callback> channelCallbacks = channels.get(channel);
				for (Callback callback : channelCallbacks) {
					if (callback != null) {
						callback.reconnectCallback(channel, message);
					}
				}
			}
		}

		@Override
		public void disconnectCallback(String channel, Object message) {
			Utility.printLog(String.format("InternalCallback SUBSCRIBE : DISCONNECT on channel:%s : %s : %s", channel, message.getClass(), message.toString()));
			if (channels.containsKey(channel)) {
				List<Callback> channelCallbacks = channels.get(channel);
				for (Callback callback : channelCallbacks) {
					if (callback != null) {
						callback.disconnectCallback(channel, message);
					}
				}
			}
		}
	}

	public MultiCallback(Pubnub pubnub) {
		this.pubnub = pubnub;
		channels = new ConcurrentHashMap<String, List<Callback>>();
		internalCallback = new InternalCallback(channels);
	}

	public void add(String channel, Callback callback) {
		if (channel != null) {
			// Only the first add for a channel subscribes it, and always with internalCallback
			// rather than the given callback.
			if (!channels.containsKey(channel)) {
				channels.put(channel, new CopyOnWriteArrayList<Callback>());
				try {
					pubnub.subscribe(channel, internalCallback);
					Utility.printLog("SocketServer subscribe: " + channel);
				} catch (PubnubException e) {
					Utility.printLog("SocketServer Exception in subscribe " + e);
					// On failure only this callback hears the error. The empty list stays in the
					// map and the callback is still added below, so resume will try this channel
					// again.
					callback.errorCallback(channel, e.getPubnubError());
				}
			}
			// Adding the same callback twice to a channel is ignored.
			if (!channels.get(channel).contains(callback)) {
				channels.get(channel).add(callback);
			}
		}
	}

	public void add(String[] newChannels, Callback callback) {
		for (String channel : newChannels) {
			add(channel, callback);
		}
	}

	public void remove(String channel, Callback callback) {
		// Removing one of two callbacks leaves the subscription running; removing a callback not
		// in the list changes nothing, but the size check still runs.
		if (channels.get(channel) != null) {
			channels.get(channel).remove(callback);
			if (channels.get(channel).size() == 0) {
				pubnub.unsubscribe(channel);
				channels.remove(channel);
			}
		}
	}

	public void remove(String[] removeChannels, Callback callback) {
		for (String channel : removeChannels) {
			remove(channel, callback);
		}
	}

	public void publish(String channel, String message) {
		Callback callback = new Callback() {

			@Override
			public void successCallback(String channel, Object message) {
				// Called when publish is successful
				Utility.printLog("SocketServer successCallback PUBLISH message: " + message);
			}

			@Override
			public void errorCallback(String channel, PubnubError error) {
				// Handle error here
				Utility.printLog("SocketServer errorCallback PUBLISH : " + error);
			}
		};
		try {
			// The text is parsed by org.json's JSONObject, which accepts the unquoted keys and
			// values SocketServer builds; unparseable text is only printed and nothing is sent.
			pubnub.publish(channel, new JSONObject(message), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@NonNull
	private String[] getChannels() {
		// Snapshot of channel names, used by resume to resubscribe.
		return channels.keySet().toArray(new String[channels.keySet().size()]);
	}

	public void shutdown() {
		Iterator<Entry<String, List<Callback>>> iterator = channels.entrySet().iterator();
		while (iterator.hasNext()) {
			iterator.next().getValue().clear();
		}
		channels.clear();
		pubnub.shutdown();
	}

	@Override
	public String toString() {
		return channels.toString();
	}

	public void remove(String[] channelNames) {
		for (String channelName : channelNames) {
			// Unlike the two-argument remove, this drops each channel's callbacks outright,
			// whatever is still registered.
			channels.remove(channelName);
		}
		pubnub.unsubscribe(channelNames);
	}

	public void remove(String channelName) {
		// Leaves the channel and its callbacks in the map, so a later resume subscribes it again.
		pubnub.unsubscribe(channelName);
	}

	public void unsubscribeAll() {
		channels.clear();
		pubnub.unsubscribeAll();
	}

	public String[] getSubscribedChannelsArray() {
		return pubnub.getSubscribedChannelsArray();
	}

	public void pause() {
		pubnub.unsubscribeAllChannels();
	}

	public void resume() {

		try {
			pubnub.subscribe(getChannels(), internalCallback);
		} catch (PubnubException e) {
			Utility.printLog("SocketServer Exception in subscribe " + e);
		}
	}
}
