/*
 * Coupon list from the "list" key, with the "type" string kept as raw text, unlike Coupon, which
 * maps its mode to an int.
 */
package com.lanmeren.backend.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CouponSelf {
    @SerializedName("list")
    private ArrayList<Coupon> Couponlist;

    @SerializedName("type")
    private String mode;

    public String getMode() { return mode; }

    public ArrayList<Coupon> getCouponlist() { return Couponlist; }

}
