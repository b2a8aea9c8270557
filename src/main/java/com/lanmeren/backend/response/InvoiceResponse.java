/*
 * Holds the invoice of one booking: the two addresses, pickup and drop times, distance, average
 * speed, duration, and the money breakdown from fare through meter, parking, toll and airport fees
 * to tip and total. Every value except the discount is kept as the text received, so any sum or
 * comparison needs parsing first.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.Discount;

/**
 * The invoice fields of a getAppointmentDetails reply. Amounts, distance and speed stay the
 * strings received; pickupDt and dropDt are "yyyy-MM-dd HH:mm:ss"; payType "1" means card.
 */
public class InvoiceResponse extends Response {
    private String bid;
    private String payType;
    private String addr1;
    private String dropAddr1;
    private String pickupDt;
    private String dropDt;
    private String dis;
    private String avgSpeed;
    private String amount;
    private String fare;
    private String dur;
    private String meterFee;
    private String parkingFee;
    private String tollFee;
    private String airportFee;
    /**
     * TipResponse returns a new tip, amount and fare after updateTip, so these three can be stale
     * once the tip changes.
     */
    private String tip;
    /**
     * The only field that is not text: a nested Discount object.
     */
    private Discount discount;

    public String getBid() {
        return bid;
    }

    public String getPayType() {
        return payType;
    }

    public String getAddr1() {
        return addr1;
    }

    public String getDropAddr1() {
        return dropAddr1;
    }

    public String getPickupDt() {
        return pickupDt;
    }

    public String getDropDt() {
        return dropDt;
    }

    public String getDis() {
        return dis;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getAmount() {
        return amount;
    }

    public String getFare() {
        return fare;
    }

    public String getDur() {
        return dur;
    }

    public String getMeterFee() {
        return meterFee;
    }

    public String getParkingFee() {
        return parkingFee;
    }

    public String getTollFee() {
        return tollFee;
    }

    public String getAirportFee() {
        return airportFee;
    }

    public String getTip() {
        return tip;
    }

    public Discount getDiscount() {
        return discount;
    }
}
