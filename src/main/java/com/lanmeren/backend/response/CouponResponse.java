/*
 * Binds DataResponse to Coupon, so getData returns a list of Coupon objects.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.Coupon;

public class CouponResponse extends DataResponse<Coupon> {
}
