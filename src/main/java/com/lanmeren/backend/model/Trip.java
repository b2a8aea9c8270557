/*
 * A trip parsed by Gson from trip_* keys and exposed through TripEntry, with a local star flag.
 * The star field is transient, so Gson neither reads nor writes it, but it is still carried
 * through a Parcel as one byte. writeToParcel and the Parcel constructor move the same eight
 * fields in the same order, so any change to one must be matched in the other.
 */
package com.lanmeren.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Trip implements TripEntry {

    @SerializedName("trip_location")
    private ArrayList<String> location;

    @SerializedName("trip_id")
    private int tripId;

    @SerializedName("trip_title")
    private String title;

    @SerializedName("trip_content")
    private String tripContent;

    @SerializedName("trip_image")
    private ArrayList<String> tripImages;

    @SerializedName("trip_price")
    private int price;

    @SerializedName("trip_hour")
    private int duration;

    /**
     * Because star is transient, it is kept out of JSON, so a freshly parsed trip starts unstarred
     * and the flag exists only on the client.
     */
    private transient boolean star = false;

    @Override
    public ArrayList<String> getLocation() { return location; }

    @Override
    public int getId() { return tripId; }

    @Override
    public String getTitle() { return title; }

    @Override
    public String getContent() { return tripContent; }

    /**
     * getImages is not part of TripEntry, so callers holding only the interface cannot reach the
     * image list.
     */
    public ArrayList<String> getImages() { return tripImages; }

    @Override
    public int getPrice() { return price; }

    @Override
    public int getDuration() { return duration; }

    public boolean isStar() { return star; }

    /**
     * Marks or clears the trip as a favorite for the star its list row shows.
     */
    public void setStar(boolean star) { this.star = star; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.location);
        dest.writeInt(this.tripId);
        dest.writeString(this.title);
        dest.writeString(this.tripContent);
        dest.writeStringList(this.tripImages);
        dest.writeInt(this.price);
        dest.writeInt(this.duration);
        // Stored as a byte, where true writes 1 and false writes 0.
        dest.writeByte(this.star ? (byte) 1 : (byte) 0);
    }

    public Trip() {
    }

    protected Trip(Parcel in) {
        // createStringArrayList gives back null when a null list was written, so location and
        // images keep their null state across the Parcel.
        this.location = in.createStringArrayList();
        this.tripId = in.readInt();
        this.title = in.readString();
        this.tripContent = in.readString();
        this.tripImages = in.createStringArrayList();
        this.price = in.readInt();
        this.duration = in.readInt();
        // Any nonzero byte reads as true, so the 1 written above restores star.
        this.star = in.readByte() != 0;
    }

    /**
     * The platform finds CREATOR to rebuild a Trip, and createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel source) {
            return new Trip(source);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };
}
