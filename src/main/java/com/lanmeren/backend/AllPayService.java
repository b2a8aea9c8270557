/*
 * Charges a credit card through the payment SDK and turns its reply into a three-way callback. A
 * caller fills PayArgs, with a CreditCard, or takes them from getTestPayArgs; payByAllPay turns
 * them into a BackgroundCredit and runs it on a new AllpayAsyncTask. When the task finishes,
 * MyAllPayBackgroundTaskCompleted reads RtnCode and calls onPaySuccess, onNeedOTPVerification or
 * onFail. After onNeedOTPVerification, otpAllPay sends the one-time password with the same PayArgs
 * and the trade numbers from that first reply, and its result goes through the same mapping.
 * AllPayConfig holds sample test values and generators for a trade number and trade date based on
 * the current time.
 */
package com.lanmeren.backend;

import android.annotation.SuppressLint;
import android.content.Context;

import com.torritor.tw.mobilesdk.API_Base;
import com.torritor.tw.mobilesdk.API_Credit;
import com.torritor.tw.mobilesdk.AllpayAsyncTask;
import com.torritor.tw.mobilesdk.AllpayBackgroundTaskCompleted;
import com.torritor.tw.mobilesdk.BackgroundCredit;
import com.torritor.tw.mobilesdk.BackgroundOTP;
import com.torritor.tw.mobilesdk.ENVIRONMENT;
import com.torritor.tw.mobilesdk.PAYMENTTYPE;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AllPayService {

  /**
   * The private constructor blocks instances, so the class is used only through its static members
   * and nested types.
   */
  private AllPayService() {
  }

  /**
   * 刷卡需要的支付參數
   */
  public static class PayArgs {
    public final String merchantID;  //特店編號
    public final String appCode; //平台商代號，需透過subMerchantId取得，特店與平台共用;
    public final String tradNo;  //交易編號
    public final String tradDate; //交易日期
    public final int amount;  //交易總金額
    public final String tradDesc;  //交易描述
    public final String itemName;  //商品名稱
    public final PAYMENTTYPE type; //付款方式
    public final ENVIRONMENT environment;// 正式區或測試區
    public final CreditCard creditCard;

    /**
     * The payment type is always fixed to credit card. creditCard is stored as given, but
     * payByAllPay dereferences it, so it must not be null by then.
     */
    public PayArgs(
        String merchantID, String appCode, String tradNo, String tradDate, int amount,
        String tradDesc, String itemName, ENV environment, CreditCard creditCard) {
      this.merchantID = merchantID;
      this.appCode = appCode;
      this.tradNo = tradNo;
      this.tradDate = tradDate;
      this.amount = amount;
      this.tradDesc = tradDesc;
      this.itemName = itemName;
      this.type = PAYMENTTYPE.CREDIT; // 信用卡
      // Only ENV.PRODUCTION maps to the official endpoint; TEST and a null environment both go to
      // the staging one.
      this.environment =
          environment == ENV.PRODUCTION ? ENVIRONMENT.OFFICIAL : ENVIRONMENT.STAGE;
      this.creditCard = creditCard;
    }
  }

  public static class CreditCard {

    public final String name;       //持卡人姓名
    public final String phone;    //持卡人電話
    public final String cardNumber;   //信用卡卡號,
    public final String year;     //信用卡使用年份
    public final String month;     //信用卡使用月份兩碼,例二月為02
    public final String cvv;  //信用卡後3碼

    /**
     * month is zero-padded to two digits, so 3 becomes "03", and cvv to three, so 12 (typed
     * "012") becomes "012" again. year becomes a plain decimal string.
     */
    public CreditCard(String name, String phone, String cardNumber, int year, int month, int cvv) {
      this.name = name;
      this.phone = phone;
      this.cardNumber = cardNumber;
      this.year = String.valueOf(year);
      this.month = String.format(Locale.US, "%02d", month);
      this.cvv = String.format(Locale.US, "%03d", cvv);
    }
  }

  public enum ENV {
    PRODUCTION, TEST
  }

  public interface OnAllPayCompleteListener {

    // Api RtnCode : 1   //付款成功
    void onPaySuccess(Response response);

    // Api RtnCode : 3   //付款成功，但需要進行二次認證，須輸入OTP
    void onNeedOTPVerification(Response response);

    // Api RtnCode : 10000030   //無權限使用本服務，請檢查信用卡授權模式
    // all other RtnCode, or no result (response is null)
    void onFail(Response response);
  }

  /**
   * Copies four fields of the SDK reply when it is built. Reassigning them later does not change
   * the wrapped API_Credit, which toString still serializes in full.
   */
  public static class Response {

    public String tradeNo;
    public String tradeAmount;
    public String date;
    public String message;
    private API_Credit apiCredit;

    public Response(API_Credit apiCredit) {
      // apiCredit is dereferenced at once, so a null argument throws; the mapper below builds a
      // Response only after its null check.
      this.apiCredit = apiCredit;
      this.tradeNo = apiCredit.MerchantTradeNo;
      this.tradeAmount = apiCredit.TradeAmt;
      this.date = apiCredit.PaymentDate;
      this.message = apiCredit.RtnMsg;
    }

    @Override
    public String toString() {
      // Serializes the whole SDK reply with the shared Gson, including fields that were not copied
      // into this object.
      return Environment.getGson().toJson(apiCredit);
    }
  }

  public static class AllPayConfig {

    public static String LOGTAG = "AllpayMobileSDKDemo";
    public static int REQUEST_CODE = 1001;
    public static String MerchantID_test = "2000031";
    public static String PlatformID_test = "1000139";
    public static String PlatformMemberNo_test = "222222";
    public static String PlatformChargeFee_test = "1";
    public static String AppCode_test = "test_1234";                    //非平台商填這裡
    public static String AppCode_PlatformID_test = "test_abcd"; //平台商需向歐付寶取得Subappcode
    public static int TotalAmount_test = 100;
    public static String TradeDesc_test = "Allpay商城購物";
    public static String ItemName_test = "手機20元X2#隨身碟60元X1";


    /**
     * The current local time to the millisecond as 17 digits with no separators: year, month, day,
     * hour, minute, second, millisecond. Two calls in the same millisecond return the same string.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getMerchantTradeNo() {
      Date now = new Date();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
      return dateFormat.format(now);
    }


    /**
     * Reads the clock separately from getMerchantTradeNo, so two calls made back to back can fall
     * on different seconds.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getMerchantTradeDate() {
      Date now = new Date();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      return dateFormat.format(now);
    }
  }

  public static void payByAllPay(Context context, PayArgs payArgs, OnAllPayCompleteListener listener) {
    // The SDK gets the expiry as year then month with no separator, so year 2020 and month 12
    // become "202012".
    BackgroundCredit oBackgroundCredit = new BackgroundCredit(
        payArgs.merchantID,     //特店編號
        payArgs.appCode,        //需透過subMerchantId取得，特店與平台共用;
        payArgs.tradNo,         //這筆訂單的編號
        payArgs.tradDate,       //交易日期
        payArgs.amount,         //交易金額
        payArgs.tradDesc,       //交易描述
        payArgs.itemName,       //商品名稱
        payArgs.type,           //付款方式
        payArgs.environment,    //正式區或測試區
        payArgs.creditCard.name,             //持卡人姓名
        payArgs.creditCard.phone,            //持卡人電話
        payArgs.creditCard.cardNumber,       //信用卡卡號,
        payArgs.creditCard.year + payArgs.creditCard.month, //信用卡使用年月
        payArgs.creditCard.cvv               //信用卡後3碼
    );

    // Each call wraps the caller's listener in its own mapper, so separate charges never share
    // callback state.
    AllpayBackgroundTaskCompleted taskCompletedListener = new MyAllPayBackgroundTaskCompleted(listener);
    // API_Credit.class is the type the SDK reads the reply as, and the mapper later casts the
    // reply to that type.
    new AllpayAsyncTask<>(taskCompletedListener, API_Credit.class, context)
        .execute(oBackgroundCredit);
  }

  /**
   * OTP step after onNeedOTPVerification. payArgs are those of the first charge, whose merchant and
   * environment the step goes to; tradeNo and allPayTradeNo come from that first response, and the
   * result goes through the same listener mapping.
   */
  public static void otpAllPay(Context context, PayArgs payArgs, String tradeNo, String allPayTradeNo, String otp, OnAllPayCompleteListener listener) {
    AllpayBackgroundTaskCompleted taskCompletedListener = new MyAllPayBackgroundTaskCompleted(listener);

    // Only merchantID and environment are read from payArgs, so passing the first charge's PayArgs
    // keeps the OTP step on that merchant and endpoint.
    BackgroundOTP oBackgroundOTP = new BackgroundOTP(
        payArgs.merchantID,     //特店編號
        tradeNo, //第一次訂單編號
        allPayTradeNo,  //第一次交易號碼
        otp,            //如為空值，則重新寄發
        payArgs.environment     //正式區或測試區
    );

    // The OTP reply is also read as API_Credit, which lets one mapper class serve both the charge
    // and the OTP step.
    new AllpayAsyncTask<>(taskCompletedListener, API_Credit.class, context)
        .execute(oBackgroundOTP);
  }

  /**
   * Turns the SDK's finished-task callback into one call on the caller's listener, chosen by
   * RtnCode.
   */
  private static class MyAllPayBackgroundTaskCompleted implements AllpayBackgroundTaskCompleted {

    private final OnAllPayCompleteListener listener;

    public MyAllPayBackgroundTaskCompleted(OnAllPayCompleteListener listener) {
      this.listener = listener;
    }

    @Override
    public void onAllpayBackgroundTaskCompleted(API_Base api_base) {
      // A null result reaches onFail with a null Response. The cast failure below is the only
      // other path that passes null.
      if (api_base == null) {
        listener.onFail(null);
        return;
      }

      API_Credit apiCredit;

      try {
        // A reply of another API_Base subtype throws ClassCastException here and also ends in
        // onFail(null).
        apiCredit = (API_Credit) api_base;
      } catch (Exception e) {
        listener.onFail(null);
        return;
      }

      // RtnCode 1 means success and 3 asks for OTP. Every other code, 10000030 included, calls
      // onFail with the reply wrapped, so RtnMsg is available as message.
      if (1 == api_base.RtnCode) {
        listener.onPaySuccess(new Response(apiCredit));
      } else if (3 == api_base.RtnCode) {
        listener.onNeedOTPVerification(new Response(apiCredit));
      } else if (10000030 == api_base.RtnCode) {
        listener.onFail(new Response(apiCredit));
      } else {
        listener.onFail(new Response(apiCredit));
      }
    }
  }

  /**
   * Builds test-environment args with a fixed merchant, app code and sample card. The trade date
   * is taken at the moment of the call.
   */
  public static PayArgs getTestPayArgs(String tradeNo, int amount) {
    return new PayArgs(
        "2000132",
        "yoyoyo",
        tradeNo,
        AllPayService.AllPayConfig.getMerchantTradeDate(),
        amount,
        AllPayConfig.TradeDesc_test,
        AllPayConfig.ItemName_test,
        AllPayService.ENV.TEST,
        new CreditCard("測試", "0900000000", "4311952222222222", 2020, 12, 222)
    );
  }
}
