/*
 * Charges the passenger's default card through AllPayService on the IntentService worker thread.
 * onHandleIntent stores the trade number and total price from the extras, then payByCard builds
 * PayArgs from merchant strings, those values, passenger details and the card. On success or
 * failure, the listener reports the result to the backend. It then sends a local PAYSUCCESS or
 * PAYFAIL broadcast and posts a notification that opens ResideMenuActivity. An OTP request gets no
 * handling.
 */
package com.lanmeren.payment;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.backend.AllPayService;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.EmptyErrorListener;
import com.lanmeren.backend.EmptyListener;
import com.lanmeren.core.Passenger;
import com.bralavel.common.model.CreditCard;

public class PayBillByCardService extends IntentService {
	
    /**
     * Local broadcast actions; receivers register with LocalBroadcastManager for these strings to
     * learn the outcome.
     */
    public static final String PAYFAIL = "PAYFAIL";
    public static final String PAYSUCCESS = "PAYSUCCESS";
	private String tradeNo;	
	private double totalPrice;
	/**
	 * Fetched once when the service object is constructed, not on each intent.
	 */
	private Passenger passenger = BaseApp.getPassenger();
	
	public PayBillByCardService() {
		super("PayBillByCardService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The intent must carry extras. A missing tradeNo yields null, and a missing totalPrice
		// yields 0.0 from Bundle.getDouble.
		Bundle bundle = intent.getExtras();
		tradeNo = bundle.getString("tradeNo");
		// The amount is a double here, but PayArgs receives it cast to int, which truncates, so
		// 150.75 is charged as 150.
		totalPrice = bundle.getDouble("totalPrice");
		
		Log.d("ckCardPay","tradNo = "+tradeNo);
		Log.d("ckCardPay","totalPrice = "+totalPrice);
		
		payByCard();
	}
	
	public void payByCard() {
		Log.d("ckCardPay","startCardPay!");		
		CreditCard card = BaseApp.getCardManager().getDefaultCard();
		
		AllPayService.PayArgs payArgs = new AllPayService.PayArgs(
				getString(R.string.allpay_merchant_id),
                getString(R.string.allpay_app_code),
                tradeNo, 
                AllPayService.AllPayConfig.getMerchantTradeDate(), 
                (int)totalPrice, 
                passenger.getMobileNumber(), 
                getString(R.string.app_name), 
                AllPayService.ENV.PRODUCTION, 
                new AllPayService.CreditCard (
                		passenger.getName() == null ? "" : passenger.getName(),
                		"0200000000",
                		card.getNumber(),
                		Integer.valueOf(card.getExpiryYear()),
                		Integer.valueOf(card.getExpiryMonth()),
                		Integer.valueOf(card.getCvv())
                		));
		// The outcome arrives later through allPayCompleteListener rather than as a return value.
		AllPayService.payByAllPay(this, payArgs, allPayCompleteListener);
	}
	
	/**
	 * BigTextStyle needs API 16, which this annotation declares for lint.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showPayFail(String message) { 
		Log.d("ckCardPay","showPayFail");
		Intent intent = new Intent(this, ResideMenuActivity.class);
		// Both notifications use request code 1 and FLAG_ONE_SHOT, so each pending intent can be
		// sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
		Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
		bigTextStyle.setBigContentTitle(getString(R.string.message));
		bigTextStyle.bigText(message);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);

		builder.setSmallIcon(R.drawable.ic_launcher_main)
			   .setWhen(System.currentTimeMillis())
			   .setContentTitle(getString(R.string.message))
			   .setContentText(message)
			   .setContentIntent(pendingIntent)
			   .setAutoCancel(true)
			   .setStyle(bigTextStyle)
			   .setDefaults(Notification.DEFAULT_ALL);		
		
		// Success and failure both post with id 0, so a newer payment notification replaces the
		// older one.
		manager.notify(0, builder.build());
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showPaySuccess() {
		Log.d("ckCardPay","showPaySuccess");
		Intent intent = new Intent(this, ResideMenuActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_ONE_SHOT);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		
		builder.setSmallIcon(R.drawable.ic_launcher_main)
			   .setWhen(System.currentTimeMillis())
			   .setContentTitle(getString(R.string.message))
			   .setContentText(getString(R.string.pay_success))
			   .setContentIntent(pendingIntent)
			   .setAutoCancel(true)
			   .setDefaults(Notification.DEFAULT_ALL);
		manager.notify(0, builder.build());
	}	
	
	private AllPayService.OnAllPayCompleteListener allPayCompleteListener = new AllPayService.OnAllPayCompleteListener (){
		@Override
		public void onPaySuccess(AllPayService.Response apiCredit) {
			Log.d("ckCardPay","PaySuccess!");

			// Both success and failure report to the backend first, then broadcast, then notify.
			saveCreditCardPayResult(apiCredit);
			Intent broadcast = new Intent(PAYSUCCESS);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
			showPaySuccess();
		}

		@Override
		public void onFail(AllPayService.Response apiCredit) {
			Log.d("ckCardPay","PayFail!");

			saveCreditCardPayResult(apiCredit);
			// The gateway's message is joined with the localized failure line. The same text goes
			// into the broadcast's "message" extra and into the notification.
			String message = apiCredit.message + "\n" + getString(R.string.credit_card_pay_fail);
			Intent broadcast = new Intent(PAYFAIL);
			broadcast.putExtra("message", message);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
			showPayFail(apiCredit == null ? "" : message);
		}

		@Override
		public void onNeedOTPVerification(AllPayService.Response apiCredit) {

		}
		
		// Reports the payment outcome to the backend
		private void saveCreditCardPayResult(AllPayService.Response apiCredit) {
			Log.d("ckCardPay", "saveCreditCard!");
			
			// Authenticated with the passenger's backend token and device id. It sends the trade
			// number and the whole response's toString as the message.
			AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
			params.add("ent_tradeno", apiCredit.tradeNo);
			params.add("ent_msg", apiCredit.toString());
			Backend.setCreditCardPayResult(params, new EmptyListener<com.lanmeren.backend.response.Response>(),
					new EmptyErrorListener());
		}		
	};
}
