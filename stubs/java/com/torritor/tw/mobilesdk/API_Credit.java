// Stand-in for the Allpay (歐付寶) mobile payment SDK's API_Credit, which is not served: the result
// of a credit-card charge.
package com.torritor.tw.mobilesdk;

/**
 * The merchant's trade number and amount as charged, and the payment date once paid.
 */
public class API_Credit extends API_Base {
    public String MerchantTradeNo;
    public String TradeAmt;
    public String PaymentDate;
}
