/*
 * Declares the map operations a screen needs to pick a pickup point, draw a route between two
 * marked points and move or zoom the camera, on top of the driver display from ServicePresenter.
 */
package com.lanmeren.core;

import android.location.Address;
import android.support.annotation.DrawableRes;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.model.DirectionsLeg;

public interface ServiceMap extends ServicePresenter {
	void registerPickupLocationChangeListener(OnPickupLocationChangeListener listener);

	void setPickupLocation(LatLng location);
	void moveToPickupLocation();
	/**
	 * Takes no argument, so it removes whatever listener was registered rather than a chosen one.
	 */
	void unregisterPickupLocationChangeListener();
	void zoomInPickupLocation();
	void zoomOutPickupLocation();
	void setDirectionLine(LatLng from, @DrawableRes int fromIconRes , LatLng destination, @DrawableRes int toIconRes);
	void setTypeHybrid();
	void setTypeNormal();
	void clear();
	LatLng getCenterLocation();
	void animateZoomCamera(LatLng latLng);
	void animateZoomCamera(LatLng latLng, float zoom);

	interface OnPickupLocationChangeListener {

		void onPickupLocationChange(LatLng latLng);

		void onPickupLocationAddressFound(Address addressLine);
	}

	/**
	 * Reports either the route leg found or that no route was found.
	 */
	interface DistanceListener {
		void onDistanceFound(DirectionsLeg leg);
		void onDistanceNotFound();
	}
}
