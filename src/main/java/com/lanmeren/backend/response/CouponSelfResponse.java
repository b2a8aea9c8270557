/*
 * Binds DataResponse to CouponSelf, so getData returns a list of CouponSelf objects.
 */
package com.lanmeren.backend.response;

import com.lanmeren.backend.model.CouponSelf;

public class CouponSelfResponse extends DataResponse<CouponSelf> {
}
