/*
 * Carries an ATM payment result as plain string fields on top of API_Base, including trade
 * identifiers, amount, expiry date, virtual account and bank code.
 */
package com.torritor.tw.mobilesdk;

/**
 * 物件:ATM繳費
 *
 */
public class API_ATM extends API_Base {
    public String MerchantID;
    /**
     * 廠商交易編號
     */
    public String MerchantTradeNo;
    /**
     * 交易日期
     */
    public String TradeDate;
    /**
     * 交易金額
     */
    public String TradeAmt;
    /**
     * 付款類別
     */
    public String PaymentType;
    /**
     * 歐付寶交易編號
     */
    public String TradeNo;
    /**
     * 繳費代碼有效日期
     */
    public String ExpireDate;
    /**
     * 虛擬帳號
     */
    public String vAccount;
    /**
     * 銀行代碼
     */
    public String BankCode;
}
