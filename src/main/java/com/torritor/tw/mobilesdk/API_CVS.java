/*
 * Carries a CVS payment result as string fields on top of API_Base, including payment number and
 * expiry date.
 */
package com.torritor.tw.mobilesdk;

/**
 * 物件:CVS繳費
 *
 */
public class API_CVS extends API_Base {
    public String TradeNo;
    public String PaymentNo;
    public String ExpireDate;

    public String MerchantID;

    public String MerchantTradeNo;

    public String TradeDate;

    public String TradeAmt;

    public String PaymentType;
}
