/*
 * Callback that receives the services found nearby.
 */
package com.lanmeren.core;

public interface OnNearbyServiceListener {
	void onNearbyServiceReceived(Services services);
}
