/*
 * Callbacks for each stage of a driver's handling of a ride, from cancelling through arrival,
 * journey and invoice, plus location updates.
 */
package com.lanmeren.core;

public interface OnAppointmentStatusChangeListener {
	void onDriverCancelledRequest();
	void onDriverOnTheWay(Driver driver);
	void onDriverArrived(Driver driver);
	void onDriverStartedJourney(Driver driver);
	void onDriverSendInvoice();
	void onDriverUpdateLocation(Driver driver);
}
