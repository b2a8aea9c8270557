/*
 * Turns each socket message other than the available-service type into a driver status callback
 * for one appointment. BasicCallback parses the raw JSON first, and onSuccessCallback parses it
 * again as a DriverLocation. Both are handed to a NotifyTask posted to the main thread. The task
 * picks at most one StatusListener method by comparing the message type with the appointment's id
 * and progress flags, read at the moment the task runs.
 */
package com.lanmeren.socket;

import com.lanmeren.core.Appointment;

public class AppointmentStatusListener extends BasicCallback {

    /**
     * May be null, in which case every message is dropped before it is parsed.
     */
    private StatusListener listener;
    /**
     * Read for its id and status flags only inside NotifyTask.run, so the flags seen are those
     * current on the main thread, not those at arrival.
     */
    private Appointment appointment;

    public interface StatusListener {
        public void onDriverCancelledRequest(DriverLocation location);

        public void onDriverOnTheWayAfter(DriverLocation location);

        public void onDriverOnTheWay(String lat, String lng);

        public void onDriverArrived(String lat, String lng);

        public void onDriverArrivedAfter(DriverLocation location);

        public void onDriverStartedJourney(DriverLocation location);

        public void onDriverStartedJourneyWithBooking(Object message);

        public void onDriverSendInvoice(DriverLocation location);

        public void onDriverUpdateLocation(DriverLocation location);
    }

    public AppointmentStatusListener(Appointment appointment, StatusListener listener) {
        this.listener = listener;
        this.appointment = appointment;
    }

    @Override
    public void onSuccessCallback(Message message, String rawMessage) {
        if (listener != null && !Message.AVAILABLE_SERVICE_AND_DRIVER.equals(message.getMessageType())) {
            // Parsed without its own try; a JsonSyntaxException here is caught by
            // BasicCallback.successCallback, so a malformed message is logged and no task is
            // posted.
            final DriverLocation driverLocation = gson.fromJson(rawMessage, DriverLocation.class);
            // Each message gets its own task, so one not yet run on the main thread keeps its data.
            // setData must come before the post, since run() does nothing until both values are
            // set.
            NotifyTask task = new NotifyTask(appointment, listener);
            task.setData(message, driverLocation);
            runOnMainThread(task);
        }
    }

    private static class NotifyTask implements Runnable {

        private Appointment appointment;
        private StatusListener listener;
        private Object message;
        private DriverLocation driverLocation;

        public NotifyTask(Appointment appointment, StatusListener listener) {
            this.appointment = appointment;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (driverLocation != null && message != null) {
                String messageType = driverLocation.getMessageType();
                String bookingId = appointment.getId();
                // Status messages fire only when their booking id equals this appointment's id.
                // Except for cancel, each also needs its matching flag to still be false, so a
                // repeated status message is ignored once that flag is set.
                if (Message.APPOINTMENT_CANCELED_REQUEST.equals(messageType) && driverLocation.isBooking(bookingId)) {
                    listener.onDriverCancelledRequest(driverLocation);
                } else if (Message.APPOINTMENT_DRIVER_ON_THE_WAY.equals(messageType) && !appointment.isDriverOnTheWay() &&
                        driverLocation.isBooking(bookingId)) {
                    listener.onDriverOnTheWay(driverLocation.getLat(), driverLocation.getLng());
                } else if (Message.DRIVER_IS_MOVING.equals(messageType) && appointment.isDriverOnTheWay()) {
                    // A moving message reaches this branch while isDriverOnTheWay is true, even if
                    // isDriverOnArrived is also true, since this branch is tested first. Moving
                    // messages carry no booking check and fall through to onDriverUpdateLocation
                    // when none of the three flags is set.
                    listener.onDriverOnTheWayAfter(driverLocation);
                } else if (Message.APPOINTMENT_DRIVER_ARRIVED.equals(messageType) && !appointment.isDriverOnArrived() &&
                        driverLocation.isBooking(bookingId)) {
                    listener.onDriverArrived(driverLocation.getLat(), driverLocation.getLng());
                } else if (Message.DRIVER_IS_MOVING.equals(messageType) && appointment.isDriverOnArrived()) {
                    listener.onDriverArrivedAfter(driverLocation);
                } else if (Message.APPOINTMENT_STARTED_JOURNEY.equals(messageType) && !appointment.isTripBegin() &&
                        driverLocation.isBooking(bookingId)) {
                    // Receives the Message parsed by BasicCallback, not the DriverLocation.
                    listener.onDriverStartedJourneyWithBooking(message);
                } else if (Message.DRIVER_IS_MOVING.equals(messageType) && appointment.isTripBegin()) {
                    listener.onDriverStartedJourney(driverLocation);
                } else if (Message.APPOINTMENT_INVOICE_RAISED.equals(messageType) && !appointment.isInvoiceRaised() &&
                        driverLocation.isBooking(bookingId)) {
                    listener.onDriverSendInvoice(driverLocation);
                } else if (Message.DRIVER_IS_MOVING.equals(messageType)) {
                    listener.onDriverUpdateLocation(driverLocation);
                }
            }
        }

        public void setData(Object message, DriverLocation driverLocation) {
            this.message = message;
            this.driverLocation = driverLocation;
        }
    }
}
