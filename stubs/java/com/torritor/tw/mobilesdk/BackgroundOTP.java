// Stand-in for the Allpay (歐付寶) mobile payment SDK's BackgroundOTP, which is not served: the
// one-time-password step of a credit-card charge, run by AllpayAsyncTask.
package com.torritor.tw.mobilesdk;

/**
 * otp is the code the card holder received; an empty one asks the gateway to send it again. Only
 * the trade number is kept: nothing is sent anywhere.
 */
public class BackgroundOTP {
    private final String merchantTradeNo;

    public BackgroundOTP(String merchantID, String merchantTradeNo, String allpayTradeNo,
                         String otp, ENVIRONMENT environment) {
        this.merchantTradeNo = merchantTradeNo;
    }

    /**
     * Fills result with the gateway's answer to this step: unpaid.
     */
    void answer(API_Base result) {
        AllpayAsyncTask.answerUnpaid(result);
        if (result instanceof API_Credit)
            ((API_Credit) result).MerchantTradeNo = merchantTradeNo;
    }
}
