// Stand-in for the Allpay (歐付寶) mobile payment SDK's BackgroundCredit, which is not served: one
// credit-card charge request, run by AllpayAsyncTask.
package com.torritor.tw.mobilesdk;

/**
 * Holds the charge; the answer comes from the gateway, which here is AllpayAsyncTask's stand-in.
 * expiry is the four-digit year followed by the two-digit month. Only the trade number and amount
 * are kept: nothing is sent anywhere.
 */
public class BackgroundCredit {
    private final String merchantTradeNo;
    private final int amount;

    public BackgroundCredit(String merchantID, String appCode, String merchantTradeNo,
                            String tradeDate, int amount, String tradeDesc, String itemName,
                            PAYMENTTYPE type, ENVIRONMENT environment, String cardHolder,
                            String phone, String cardNo, String expiry, String cvv) {
        this.merchantTradeNo = merchantTradeNo;
        this.amount = amount;
    }

    /**
     * Fills result with the gateway's answer to this charge: unpaid.
     */
    void answer(API_Base result) {
        AllpayAsyncTask.answerUnpaid(result);
        if (result instanceof API_Credit) {
            API_Credit credit = (API_Credit) result;
            credit.MerchantTradeNo = merchantTradeNo;
            credit.TradeAmt = String.valueOf(amount);
        }
    }
}
