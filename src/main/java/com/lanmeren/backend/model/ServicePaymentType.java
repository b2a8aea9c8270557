/*
 * Per-service lists of allowed payment type ids for chartered, metered and estimated trips, each
 * split into now and later. Gson fills the six lists from JSON. writeToParcel writes them in a
 * fixed order, and the Parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package com.lanmeren.backend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServicePaymentType implements Parcelable {

    @SerializedName("chartered_now")
    ArrayList<Integer> charteredNow;

    @SerializedName("chartered_later")
    ArrayList<Integer> charteredLater;

    @SerializedName("metered_now")
    ArrayList<Integer> meteredNow;

    @SerializedName("meteredLater")
    ArrayList<Integer> metered_later;

    @SerializedName("estimated_now")
    ArrayList<Integer> estimatedNow;

    @SerializedName("estimated_latter")
    ArrayList<Integer> estimatedLatter;


    public ArrayList<Integer> getCharteredNow() { return charteredNow; }

    public ArrayList<Integer> getCharteredLater() { return charteredLater; }

    public ArrayList<Integer> getMeteredNow() { return meteredNow; }

    public ArrayList<Integer> getMetered_later() { return metered_later; }

    public ArrayList<Integer> getEstimated_now() { return estimatedNow; }

    public ArrayList<Integer> getEstimated_latter() { return estimatedLatter; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is charteredNow, charteredLater, meteredNow, metered_later, estimatedNow,
        // estimatedLatter, and the Parcel constructor depends on it. Swapping two lines here
        // shifts every later list into the wrong field.
        dest.writeList(this.charteredNow);
        dest.writeList(this.charteredLater);
        dest.writeList(this.meteredNow);
        dest.writeList(this.metered_later);
        dest.writeList(this.estimatedNow);
        dest.writeList(this.estimatedLatter);
    }

    /**
     * The empty constructor leaves every list null until Gson or a caller fills it.
     */
    public ServicePaymentType() {
    }

    /**
     * Each list is created before readList appends to it, so after unparceling all six are
     * non-null, even when a list has no entries.
     */
    protected ServicePaymentType(Parcel in) {
        this.charteredNow = new ArrayList<>();
        // Integer elements are written with their own type tag, so they read back without needing
        // the app's class loader.
        in.readList(this.charteredNow, List.class.getClassLoader());
        this.charteredLater = new ArrayList<>();
        in.readList(this.charteredLater, List.class.getClassLoader());
        this.meteredNow = new ArrayList<>();
        in.readList(this.meteredNow, List.class.getClassLoader());
        this.metered_later = new ArrayList<>();
        in.readList(this.metered_later, List.class.getClassLoader());
        this.estimatedNow = new ArrayList<>();
        in.readList(this.estimatedNow, List.class.getClassLoader());
        this.estimatedLatter = new ArrayList<>();
        in.readList(this.estimatedLatter, List.class.getClassLoader());
    }

    /**
     * The platform looks up CREATOR to rebuild instances, and createFromParcel delegates to the
     * Parcel constructor above.
     */
    public static final Parcelable.Creator<ServicePaymentType> CREATOR = new Parcelable.Creator<ServicePaymentType>() {
        @Override
        public ServicePaymentType createFromParcel(Parcel source) {
            return new ServicePaymentType(source);
        }

        @Override
        public ServicePaymentType[] newArray(int size) {
            // Returns an array of nulls of the given size for the platform to fill.
            return new ServicePaymentType[size];
        }
    };
}
