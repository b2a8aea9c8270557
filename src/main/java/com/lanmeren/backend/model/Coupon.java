/*
 * Gson-mapped coupon with number, value, currency, validity days, description, code and used flag.
 * The discountCalculator text is turned into an int mode constant only when it is read.
 */
package com.lanmeren.backend.model;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Coupon {
    private String couponNo;

    private int value;

    private String currency;

    @SerializedName("discountCalculator")
    private String mode;

    @SerializedName("depiction")
    private String description;

    @SerializedName("startDay")
    private String startDate;

    @SerializedName("endDay")
    private String endDate;

    private String code;

    private boolean isUsed;

    /**
     * Source-only marker annotation meant for the MODE_* ints; it has no members and no effect at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MODE {}

    public static final int MODE_UNKNOW = 0;
    public static final int MODE_PRICE = 1;
    public static final int MODE_PERCENT = 2;

    public String getCouponNo() { return couponNo; }

    public int getValue() { return value; }

    public String getCurrency() { return currency; }

    public String getStartDate() { return startDate; }

    public String getEndDate() { return endDate; }

    /**
     * Maps "price" to MODE_PRICE (1), "percent" to MODE_PERCENT (2) and any other text to
     * MODE_UNKNOW (0). The mode must be non-null, or equals throws a NullPointerException.
     */
    public int getMode() { return mode.equals("price") ? MODE_PRICE : mode.equals("percent") ? MODE_PERCENT : MODE_UNKNOW; }

    public String getCode() { return code; }

    public String getDescription() { return description; }

    public boolean isUsed() { return isUsed; }
}
