/*
 * Trip summary with public fields and no JSON key annotations that implements TripEntry and
 * parcels its six fields; getDuration returns the hour field.
 */
package com.lanmeren.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable is already inherited through TripEntry, so listing it again changes nothing.
 */
public class TripRemind implements TripEntry, Parcelable {
    public int trip_id;
    public String title;
    public int price;
    public String content;
    public ArrayList<String> location;
    public int hour;

    @Override
    public int getId() { return trip_id; }

    @Override
    public String getTitle() { return title; }

    @Override
    public int getPrice() { return price; }

    @Override
    public String getContent() { return content; }

    @Override
    public ArrayList<String> getLocation() { return location; }

    @Override
    public int getDuration() { return hour; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is trip_id, title, price, content, location, hour, and the Parcel
        // constructor reads in exactly this order. Swapping the two int writes would put the price
        // into trip_id.
        dest.writeInt(this.trip_id);
        dest.writeString(this.title);
        dest.writeInt(this.price);
        dest.writeString(this.content);
        dest.writeStringList(this.location);
        dest.writeInt(this.hour);
    }

    public TripRemind() {
    }

    protected TripRemind(Parcel in) {
        this.trip_id = in.readInt();
        this.title = in.readString();
        this.price = in.readInt();
        this.content = in.readString();
        // A null location list comes back as null rather than as an empty list.
        this.location = in.createStringArrayList();
        this.hour = in.readInt();
    }

    /**
     * CREATOR rebuilds instances through the Parcel constructor, and newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<TripRemind> CREATOR = new Parcelable.Creator<TripRemind>() {
        @Override
        public TripRemind createFromParcel(Parcel source) {
            return new TripRemind(source);
        }

        @Override
        public TripRemind[] newArray(int size) {
            return new TripRemind[size];
        }
    };
}
