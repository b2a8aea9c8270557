/*
 * Serializable discount that keeps value and fee as strings and maps its "type" string to an int
 * mode.
 */
package com.lanmeren.backend.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Discount implements Serializable{
    @SerializedName("value")
    private String value;

    @SerializedName("fee")
    private String fee;

    @SerializedName("depiction")
    private String description;

    @SerializedName("type")
    private String mode;

    /**
     * Source-only marker with no members, meant for the MODE_* ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MODE {}
    public static final int MODE_NONE = 0;
    public static final int MODE_PRICE = 1;
    public static final int MODE_PERCENT = 2;

    /**
     * Same mapping as Coupon.getMode, but the fallback is MODE_NONE: "price" gives 1, "percent"
     * gives 2 and anything else gives 0. A null type throws a NullPointerException.
     */
    public int getMode() { return mode.equals("price") ? MODE_PRICE : mode.equals("percent") ? MODE_PERCENT : MODE_NONE; }

    public String getValue() { return value; }

    public String getFee() { return fee; }

    public String getDescription() { return description; }

}
