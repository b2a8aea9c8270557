/*
 * Builds the discount text shown for a passenger Coupon or a driver Discount from string
 * resources. Fixed-price mode formats the amount, and percent mode formats a number that depends
 * on the language. Any other mode gives an empty string.
 */
package com.lanmeren.backend;

import android.content.Context;

import com.lanmeren.backend.model.Coupon;
import com.lanmeren.backend.model.Discount;

public class CouponUtil {

  private CouponUtil() {
  }

  public static String getModeMessage(Context context, Coupon coupon, String language) {
    String messageInfo = "";


    if (coupon.getMode() == Coupon.MODE_PRICE) {
      messageInfo = String
          .format(context.getString(R.string.coupon_price), coupon.getCurrency(), coupon.getValue());
    } else if (coupon.getMode() == Coupon.MODE_PERCENT) {
      // Only the exact tag "en" takes the English branch; "en-US" or null fall through to the
      // other branch.
      if ("en".equals(language)) {
        // For example, value 85 gives 15 in English and 85 otherwise (85折); 80 gives 8 (8折).
        int english = 100 - coupon.getValue();
        messageInfo = String.format(context.getString(R.string.coupon_discount), english);
      }else {
        messageInfo = String.format(context.getString(R.string.coupon_discount), (coupon.getValue() % 10 == 0 ? coupon.getValue() / 10 : coupon.getValue()));
      }
    }

    return messageInfo;
  }

  public static String getModeMessageDriver(Context context, Discount discount, String language) {
    String messageInfo = "";

    if (discount.getMode() == Discount.MODE_PRICE) {
      messageInfo = String.format(context.getString(R.string.coupon_price_driver), discount.getValue());
    } else if (discount.getMode() == Discount.MODE_PERCENT) {

      if ("en".equals(language)) {
        // The driver value is a string holding ten times the figure used, so "850" gives 85 in the
        // other branch and 100 - 85 = 15 here. A non-numeric value throws NumberFormatException.
        int english = 100 - (Integer.parseInt(discount.getValue()) / 10);
        messageInfo = String.format(context.getString(R.string.coupon_discount), english);
      } else {
        messageInfo = String.format(context.getString(R.string.coupon_discount),
            (Integer.parseInt(discount.getValue()) / 10));
      }
    }

    return messageInfo;
  }
}
