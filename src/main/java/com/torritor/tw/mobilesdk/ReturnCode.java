/*
 * Groups payment result codes as constants; interface fields are implicitly public, static and
 * final.
 */
package com.torritor.tw.mobilesdk;

public interface ReturnCode {
    static int CREDIT_CARD_PAY_SUCCESS = 1;
    static int ATM_TAKE_NUMBER_SUCCESS = 2;
    static int CREDIT_CARD_OTP_VERIFICATION = 3;
    static int VERIFICATION_CODE_ERROR = 10000030;
    static int CONVENIENCE_STORE_TAKE_NUMBER_SUCCESS = 10100073;
}
