package com.lanmeren;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.MessageMapping;
import com.lanmeren.backend.response.DisputeResponse;
import com.lanmeren.backend.response.InvoiceResponse;
import com.lanmeren.dialog.PayBillDialogFragment;
import com.lanmeren.dialog.ProgressDialogFragment;
import com.lanmeren.payment.PayBillByCardService;

/**
 * Shows the invoice of a finished trip that is not paid yet, as InvoicePaymentDone shows a paid one,
 * and lets the passenger pay it.
 * Cash, or a card payment the server marks to skip the card step, is paid once payForBooking
 * succeeds; any other card payment goes to PayBillByCardService and ends with its PAYSUCCESS or
 * PAYFAIL broadcast. A paid invoice closes the screen; a failed one stays, so it can be paid again.
 */
public class InvoicePaymentNotDone extends InvoicePaymentDone {

    private ProgressDialogFragment progressDialog;

    private View pay;

    /**
     * Set from the invoice: a pay type of "1" marks a card payment, and amount is what the card
     * service charges.
     */
    private boolean isCard = false;
    private String amount;

    private BroadcastReceiver local_receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pay = findViewById(R.id.pay);
        pay.setOnClickListener(this);

        // The card service reports its result by local broadcast.
        local_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closeProgressDialog();
                if (PayBillByCardService.PAYSUCCESS.equals(intent.getAction())) {
                    showPayResult(true, getString(R.string.pay_success));
                } else {
                    showPayResult(false, intent.getStringExtra("message"));
                }
            }
        };
    }

    @Override
    protected int contentLayout() {
        return R.layout.invoice_payment_not_done;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(local_receiver, new IntentFilter(PayBillByCardService.PAYSUCCESS));
        LocalBroadcastManager.getInstance(this).registerReceiver(local_receiver, new IntentFilter(PayBillByCardService.PAYFAIL));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(local_receiver);
    }

    private void openProgressDialog(int message) {
        progressDialog = ProgressDialogFragment.newInstance(message);
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), ProgressDialogFragment.class.getSimpleName());
    }

    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The invoice as InvoicePaymentDone shows it; the pay button shows once the amount is known.
     */
    @Override
    protected void setupUI(InvoiceResponse result) {
        isCard = "1".equals(result.getPayType());
        amount = round(result.getAmount());
        super.setupUI(result);
        pay.setVisibility(View.VISIBLE);
    }

    private void payForBooking() {
        openProgressDialog(R.string.please_wait);
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        params.add("ent_appnt_dt", appt_date);
        Backend.payForBooking(params, new Response.Listener<DisputeResponse>() {
            @Override
            public void onResponse(DisputeResponse response) {
                closeProgressDialog();
                if (response == null) {
                    showPayResult(false, getString(R.string.server_error));
                } else if (!response.success()) {
                    showPayResult(false, MessageMapping.getMessage(InvoicePaymentNotDone.this, response.getMessage()));
                } else if (isCard && !response.isSkipCreditCard()) {
                    payByCard(response.getTradeNo());
                } else {
                    showPayResult(true, getString(R.string.pay_success));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                showPayResult(false, getString(R.string.error_message));
            }
        });
    }

    /**
     * Charges the default card under the trade number from payForBooking and the invoice total.
     * The progress dialog stays until the service's broadcast arrives.
     */
    private void payByCard(String tradeNo) {
        Intent payByCardService = new Intent(this, PayBillByCardService.class);
        Bundle bundle = new Bundle();
        bundle.putString("tradeNo", tradeNo);
        bundle.putDouble("totalPrice", Double.parseDouble(amount));
        payByCardService.putExtras(bundle);
        startService(payByCardService);
        openProgressDialog(R.string.wait_transaction_message);
    }

    private void showPayResult(final boolean paid, String message) {
        PayBillDialogFragment.newInstance(paid ? R.drawable.paybillsuccess : R.drawable.paybillfail, message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paid) {
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                }
            }
        }).show(getFragmentManager(), PayBillDialogFragment.class.getSimpleName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay)
            payForBooking();
        else
            super.onClick(v);
    }
}
