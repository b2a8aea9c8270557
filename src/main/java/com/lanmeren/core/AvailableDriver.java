/*
 * A snapshot of one nearby driver copied from a socket Driver: distance text, channel, email and
 * position. Identity rests on the email alone, so two snapshots of the same driver at different
 * places are equal and share a hash, which lets hash-based collections treat them as one entry. It
 * is Parcelable, writing and reading its five fields in the same order.
 */
package com.lanmeren.core;

import android.os.Parcel;
import android.os.Parcelable;

public class AvailableDriver implements Parcelable {
    String distance;
    String channel;
    String email;
    double lat;
    double lng;

    public AvailableDriver(String distance, String channel, String email, double lat, double lng) {
        this.distance = distance;
        this.channel = channel;
        this.email = email;
        this.lat = lat;
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public String getChannel() {
        return channel;
    }

    public String getEmail() {
        return email;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Copies the five values from the socket model; nothing is parsed or converted.
     */
    public static AvailableDriver from(com.lanmeren.socket.Driver driver) {
        return new AvailableDriver(driver.getDistance(), driver.getChannel(), driver.getEmail(), driver.getLat(), driver.getLng());
    }

    /**
     * Compares only email, ignoring distance and position; if this object's email is null, the
     * call throws a NullPointerException.
     */
    @Override public boolean equals(Object o) {
        return o instanceof AvailableDriver && this.email.equals(((AvailableDriver) o).email);
    }

    /**
     * Hashes the email, as equals does, so equal objects share a hash; a null email hashes to 0.
     */
    @Override public int hashCode() {
        return email != null ? email.hashCode() : 0;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the reads in the Parcel constructor.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.distance);
        dest.writeString(this.channel);
        dest.writeString(this.email);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    protected AvailableDriver(Parcel in) {
        this.distance = in.readString();
        this.channel = in.readString();
        this.email = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final Parcelable.Creator<AvailableDriver> CREATOR = new Parcelable.Creator<AvailableDriver>() {
        @Override public AvailableDriver createFromParcel(Parcel source) {
            return new AvailableDriver(source);
        }

        @Override public AvailableDriver[] newArray(int size) {
            return new AvailableDriver[size];
        }
    };
}
