/*
 * Both overloads return a new 1x1 ARGB_8888 bitmap whatever card type or brand string is passed,
 * so every card gets the same image.
 */
package com.lanmeren.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bralavel.common.model.CreditCard;

public class CardUtil {
    private CardUtil(){}

    public static Bitmap getCreditCardLogo(CreditCard.CardType cardType, Context context) {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getCreditCardLogo(String givenBrand, Context context) {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
