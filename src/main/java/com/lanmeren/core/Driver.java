/*
 * Mutable holder for the driver of an appointment, filled value by value through its setters and
 * passed between Android components as a Parcelable. writeToParcel writes the ten strings in a
 * fixed order; CREATOR rebuilds a Driver through the protected Parcel constructor, which reads
 * them back in that same order. Parcel's writeString and readString accept null, so unset fields
 * travel as null.
 */
package com.lanmeren.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The driver of an appointment, as the server reports it. Every value is kept as text; lat, lng
 * and rating are parsed by their readers.
 */
public class Driver implements Parcelable {
    private String channel;
    private String email;
    private String mobile;
    private String lat;
    private String lng;
    private String plateNo;
    private String model;
    private String name;
    private String rating;
    private String pic;

    /**
     * The empty constructor leaves every field null until the setters fill it.
     */
    public Driver() {
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Reads mobile, the value that setMobile stores.
     */
    public String getMobileNumber() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * Holds no file descriptors, so it reports no special contents.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the parcel constructor below.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channel);
        dest.writeString(this.email);
        dest.writeString(this.mobile);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.plateNo);
        dest.writeString(this.model);
        dest.writeString(this.name);
        dest.writeString(this.rating);
        dest.writeString(this.pic);
    }

    /**
     * Reads in the order writeToParcel wrote; swapping two reads would silently exchange values,
     * e.g. lat and lng.
     */
    protected Driver(Parcel in) {
        this.channel = in.readString();
        this.email = in.readString();
        this.mobile = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.plateNo = in.readString();
        this.model = in.readString();
        this.name = in.readString();
        this.rating = in.readString();
        this.pic = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR to unparcel a Driver.
     */
    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        @Override public Driver createFromParcel(Parcel source) {
            return new Driver(source);
        }

        // The array has the requested size and its elements start as null.
        @Override public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };
}
