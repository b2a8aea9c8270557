/*
 * Fare breakdown read by Gson: the approval amount and the meter, toll, airport and parking fees
 * as ints, the total amount as a double, and a Discount. Nothing is computed here, and each getter
 * returns the parsed value. A missing int key reads as 0, and a missing discount reads as null.
 */
package com.lanmeren.backend.model;

import com.google.gson.annotations.SerializedName;

public class DriverCalculateAmount {
    @SerializedName("apprAmount")
    private int apprAmount;

    @SerializedName("meterFee")
    private int meterFee;

    @SerializedName("tollFee")
    private int tollFee;

    @SerializedName("airportFee")
    private int airportFee;

    @SerializedName("parkingFee")
    private int parkingFee;

    @SerializedName("amount")
    private double amount;

    @SerializedName("discount")
    private Discount discount;

    public int getApprAmount() { return apprAmount; }

    public int getMeterFee() { return meterFee; }

    public int getTollFee() { return tollFee; }

    public int getAirportFee() { return airportFee; }

    public int getParkingFee() { return parkingFee; }

    public double getAmount() { return amount; }

    public Discount getDiscount() { return discount; }

}
