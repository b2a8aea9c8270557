/*
 * Holds one booking as the app uses it: id, date, status string, pickup and drop-off places, a
 * paid flag, a share link and the driver. Two factories build it from backend models: they parse
 * coordinates, split the driver location and assemble the driver's name. The status queries
 * compare the status with StatusCode constants; the setters move the status to a new state, and
 * isOnRoad and isFinish combine the queries into trip phases. It is Parcelable, so it can travel
 * in intents and bundles.
 */
package com.lanmeren.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmeren.backend.StatusCode;
import com.lanmeren.backend.model.PendingAppointment;
import com.lanmeren.backend.response.AppointmentDetails;

public class Appointment implements Parcelable {

    private String id;
    private String date;
    private Driver driver;
    private String pickupAddress;
    private double pickupLat;
    private double pickupLng;
    private String pickupDate;
    private String dropOffAddress;
    private double dropOffLat;
    private double dropOffLng;
    private String dropDate;
    private boolean payDone;
    private String shareLink;
    /**
     * All the status queries call equals on this field, so it must be non-null before any of them
     * is used.
     */
    private String status;

    /**
     * Maps a pending appointment field by field, taking the rating from the pending appointment
     * itself.
     */
    public static Appointment from(PendingAppointment pendingAppointment) {
        Appointment appointment = new Appointment();
        appointment.id = pendingAppointment.getBid();
        appointment.date = pendingAppointment.getApptDt();
        appointment.status = pendingAppointment.getStatus();
        // Only the exact text "1" counts as paid; "0" or any other value gives false, and a null
        // pay status throws.
        appointment.payDone = pendingAppointment.getPayStatus().equals("1");
        appointment.pickupAddress = pendingAppointment.getAddr1();
        // Coordinates go through getDouble, so text that does not parse becomes 0.0 rather than an
        // error.
        appointment.pickupLat = getDouble(pendingAppointment.getPickLat());
        appointment.pickupLng = getDouble(pendingAppointment.getPickLong());
        appointment.dropOffAddress = pendingAppointment.getDropAddr1();
        appointment.dropOffLat = getDouble(pendingAppointment.getDropLat());
        appointment.dropOffLng = getDouble(pendingAppointment.getDropLong());
        appointment.shareLink = pendingAppointment.getShare();
        appointment.driver = new Driver();
        appointment.driver.setChannel(pendingAppointment.getChn());
        appointment.driver.setEmail(pendingAppointment.getEmail());
        appointment.driver.setMobile(pendingAppointment.getMobile());
        // The location text is "lat,lng": "31.2,121.4" gives lat "31.2" and lng "121.4", kept as
        // strings. Text with no comma makes ltg[1] throw ArrayIndexOutOfBoundsException.
        String ltg[] = pendingAppointment.getLtg().split(",");
        appointment.driver.setLat(ltg[0]);
        appointment.driver.setLng(ltg[1]);
        appointment.driver.setPlateNo(pendingAppointment.getPlateNo());
        appointment.driver.setModel(pendingAppointment.getModel());
        // The last name comes first and the two names are joined with no separator: last "A" and
        // first "B" give "AB".
        appointment.driver.setName(pendingAppointment.getlName() + pendingAppointment.getfName());
        appointment.driver.setRating(pendingAppointment.getR());
        appointment.driver.setPic(pendingAppointment.getpPic());
        return appointment;
    }


    /**
     * Builds the same mapping from appointment details. The driver rating comes from the given
     * current appointment, not from the details, so current must be non-null.
     */
    public static Appointment from(AppointmentDetails appointmentDetails, CurrentAppointment current) {
        Appointment appointment = new Appointment();
        appointment.id = appointmentDetails.getBid();
        appointment.date = appointmentDetails.getApptDt();
        appointment.status = appointmentDetails.getStatus();
        appointment.payDone = appointmentDetails.getPayStatus().equals("1");
        appointment.pickupAddress = appointmentDetails.getAddr1();
        appointment.pickupLat = getDouble(appointmentDetails.getPickLat());
        appointment.pickupLng = getDouble(appointmentDetails.getPickLong());
        appointment.dropOffAddress = appointmentDetails.getDropAddr1();
        appointment.dropOffLat = getDouble(appointmentDetails.getDropLat());
        appointment.dropOffLng = getDouble(appointmentDetails.getDropLong());
        appointment.shareLink = appointmentDetails.getShare();
        appointment.driver = new Driver();
        appointment.driver.setChannel(appointmentDetails.getChn());
        appointment.driver.setEmail(appointmentDetails.getEmail());
        appointment.driver.setMobile(appointmentDetails.getMobile());
        String ltg[] = appointmentDetails.getLtg().split(",");
        appointment.driver.setLat(ltg[0]);
        appointment.driver.setLng(ltg[1]);
        appointment.driver.setPlateNo(appointmentDetails.getPlateNo());
        appointment.driver.setModel(appointmentDetails.getModel());
        appointment.driver.setName(appointmentDetails.getlName() + appointmentDetails.getfName());
        appointment.driver.setPic(appointmentDetails.getpPic());
        appointment.driver.setRating(current.getRating());
        return appointment;
    }

    /**
     * Returns 0.0 when the text is not a number, for example "abc"; a null argument makes
     * parseDouble throw a NullPointerException, which is not caught here.
     */
    private static double getDouble(String doubleText) {
        double d = 0.0;
        try { d = Double.parseDouble(doubleText); } catch (NumberFormatException ignore) {}
        return d;
    }

    public Appointment() {
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public Driver getDriver() {
        return driver;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public double getPickupLat() {
        return pickupLat;
    }

    public double getPickupLng() {
        return pickupLng;
    }

    public String getDropOffAddress() {
        return dropOffAddress;
    }

    public double getDropOffLat() {
        return dropOffLat;
    }

    public double getDropOffLng() {
        return dropOffLng;
    }

    public boolean isPayDone() {
        return payDone;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public String getDropDate() {
        return dropDate;
    }

    public boolean isDriverOnTheWay() {
        return status.equals(StatusCode.STATUS_DRIVER_ON_WAY);
    }

    /**
     * The setters overwrite the status with the matching constant, so the queries follow the
     * latest state set locally.
     */
    public void setDriverOnTheWay() {
        this.status = StatusCode.STATUS_DRIVER_ON_WAY;
    }

    public boolean isDriverOnArrived() {
        return status.equals(StatusCode.STATUS_DRIVER_ON_ARRIVED);
    }

    public void setDriverOnArrived() {
        this.status = StatusCode.STATUS_DRIVER_ON_ARRIVED;
    }

    public boolean isDriverCanceled() {
        return status.equals(StatusCode.STATUS_DRIVER_CANCELED_APT);
    }

    public boolean isPassengerCanceled() {
        return status.equals(StatusCode.STATUS_PASSENGER_CANCELED_APT);
    }

    public void setDriverCanceled() {
        this.status = StatusCode.STATUS_DRIVER_CANCELED_APT;
    }

    public boolean isTripBegin() {
        return status.equals(StatusCode.STATUS_TRIP_BEGIN);
    }

    public void setTripBegin() {
        this.status = StatusCode.STATUS_TRIP_BEGIN;
    }

    public boolean isInvoiceRaised() {
        return status.equals(StatusCode.STATUS_INVOICE_RAISED);
    }

    public void setInvoiceRaised() {
        this.status = StatusCode.STATUS_INVOICE_RAISED;
    }


    /**
     * True while the driver is on the way, has arrived, or the trip has begun.
     */
    public boolean isOnRoad() {
        return isDriverOnTheWay() || isDriverOnArrived() || isTripBegin();
    }


    /**
     * Finished means cancelled by either side, or invoiced and paid; an invoice that is raised but
     * unpaid still counts as open.
     */
    public boolean isFinish() {
        return isDriverCanceled() || isPassengerCanceled() || (isInvoiceRaised() && isPayDone());
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order, with payDone as one byte (1 or 0); the Parcel
     * constructor must read them back in the same order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.date);
        dest.writeString(this.status);
        dest.writeParcelable(this.driver, flags);
        dest.writeString(this.pickupAddress);
        dest.writeDouble(this.pickupLat);
        dest.writeDouble(this.pickupLng);
        dest.writeString(this.dropOffAddress);
        dest.writeDouble(this.dropOffLat);
        dest.writeDouble(this.dropOffLng);
        dest.writeByte(this.payDone ? (byte) 1 : (byte) 0);
        dest.writeString(this.shareLink);
        dest.writeString(this.pickupDate);
        dest.writeString(this.dropDate);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; adding or moving a field in one place
     * without the other shifts every later value.
     */
    protected Appointment(Parcel in) {
        this.id = in.readString();
        this.date = in.readString();
        this.status = in.readString();
        this.driver = in.readParcelable(Driver.class.getClassLoader());
        this.pickupAddress = in.readString();
        this.pickupLat = in.readDouble();
        this.pickupLng = in.readDouble();
        this.dropOffAddress = in.readString();
        this.dropOffLat = in.readDouble();
        this.dropOffLng = in.readDouble();
        this.payDone = in.readByte() != 0;
        this.shareLink = in.readString();
        this.pickupDate = in.readString();
        this.dropDate = in.readString();
    }

    /**
     * The Parcelable framework uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };
}
