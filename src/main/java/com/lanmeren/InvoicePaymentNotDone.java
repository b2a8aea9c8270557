package com.lanmeren;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.MessageMapping;
import com.lanmeren.backend.response.DisputeResponse;
import com.lanmeren.backend.response.InvoiceResponse;
import com.lanmeren.core.Passenger;
import com.lanmeren.dialog.PayBillDialogFragment;
import com.lanmeren.dialog.ProgressDialogFragment;
import com.lanmeren.payment.PayBillByCardService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Shows the invoice of a finished trip that is not paid yet, identified like InvoicePaymentDone by
 * the driver's email and the appointment date passed in the intent, and lets the passenger pay it.
 * Cash, or a card payment the server marks to skip the card step, is paid once payForBooking
 * succeeds; any other card payment goes to PayBillByCardService and ends with its PAYSUCCESS or
 * PAYFAIL broadcast. A paid invoice closes the screen; a failed one stays, so it can be paid again.
 */
public class InvoicePaymentNotDone extends Activity implements View.OnClickListener {

    private Passenger passenger;

    private String appt_date;

    private String apt_email;

    private ProgressDialogFragment progressDialog;

    private TextView Pickup, Dropoff, Pickup_Date, Drop_Date, Distance, Duration, Fare, bookingId, avg_speed;

    private RelativeLayout layout;

    private RelativeLayout relative_tip_discount_layout;
    private TextView invoice_subtotal_amount, invoice_discount_amount, invoice_tip_amount, invoice_total_amount, invoice_newsubtotal_amount, invoice_toll_amount, invoice_coupon_amount;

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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice_payment_not_done);

        passenger = BaseApp.getPassenger();
        appt_date = getIntent().getStringExtra("apt_date");
        apt_email = getIntent().getStringExtra("apt_email");
        intialize();

        openProgressDialog(R.string.please_wait);
        AuthParams authParams = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        authParams.add("ent_email", apt_email);
        authParams.add("ent_appnt_dt", appt_date);

        Backend.getInvoiceDetails(authParams, new Response.Listener<InvoiceResponse>() {
            @Override
            public void onResponse(InvoiceResponse invoiceResponse) {
                closeProgressDialog();
                if (invoiceResponse != null) {
                    if (invoiceResponse.success())
                        setupUI(invoiceResponse);
                    else {
                        Toast.makeText(InvoicePaymentNotDone.this, MessageMapping.getMessage(InvoicePaymentNotDone.this, invoiceResponse.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InvoicePaymentNotDone.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                Toast.makeText(InvoicePaymentNotDone.this, getResources().getString(R.string.requestTimeout), Toast.LENGTH_SHORT).show();
            }
        });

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

    private void intialize() {
        RelativeLayout RL_Invoice = (RelativeLayout) findViewById(R.id.rl_invoice);
        Pickup = (TextView) findViewById(R.id.invoice_pickup_location);
        Dropoff = (TextView) findViewById(R.id.invoice_dropoff_location);
        Pickup_Date = (TextView) findViewById(R.id.pickup_date);
        Drop_Date = (TextView) findViewById(R.id.dropoff_date);
        Distance = (TextView) findViewById(R.id.invoice_distance);
        Duration = (TextView) findViewById(R.id.invoice_duration);
        Fare = (TextView) findViewById(R.id.total_amount_button);
        bookingId = (TextView) findViewById(R.id.booking_id);
        avg_speed = (TextView) findViewById(R.id.invoice_avg_speed);
        layout = (RelativeLayout) findViewById(R.id.rl_invoice_details);
        relative_tip_discount_layout = (RelativeLayout) findViewById(R.id.relative_tip_discount_layout);

        invoice_subtotal_amount = (TextView) findViewById(R.id.invoice_subtotal_amount);
        invoice_discount_amount = (TextView) findViewById(R.id.invoice_discount_amount);
        invoice_tip_amount = (TextView) findViewById(R.id.invoice_tip_amount);
        invoice_total_amount = (TextView) findViewById(R.id.invoice_total_amount);
        invoice_newsubtotal_amount = (TextView) findViewById(R.id.invoice_newsubtotal_amount);
        invoice_toll_amount = (TextView) findViewById(R.id.invoice_toll_amount);
        invoice_coupon_amount = (TextView) findViewById(R.id.invoice_coupon_amount);
        pay = findViewById(R.id.pay);

        RL_Invoice.setOnClickListener(this);
        pay.setOnClickListener(this);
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
     * Same fields as InvoicePaymentDone; the pay button shows once the amount is known.
     */
    private void setupUI(InvoiceResponse result) {
        isCard = "1".equals(result.getPayType());
        amount = round(result.getAmount());

        layout.setVisibility(View.VISIBLE);
        relative_tip_discount_layout.setVisibility(View.VISIBLE);
        pay.setVisibility(View.VISIBLE);

        invoice_subtotal_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getMeterFee()));
        invoice_discount_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getParkingFee()));
        invoice_newsubtotal_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getAirportFee()));
        invoice_toll_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getTollFee()));
        if (result.getDiscount().getMode() == 0) {
            invoice_coupon_amount.setText(passenger.getCurrencySymbol() + " 0.00");
        } else {
            invoice_coupon_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getDiscount().getFee()));
        }
        if (result.getTip() != null && !result.getTip().equals("")) {
            invoice_tip_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getTip()));
        } else {
            invoice_tip_amount.setText(passenger.getCurrencySymbol() + " 0.00");
        }
        invoice_total_amount.setText(passenger.getCurrencySymbol() + " " + amount);

        Pickup.setText(decode(result.getAddr1()));
        Dropoff.setText(decode(result.getDropAddr1()));
        Pickup_Date.setText(result.getPickupDt());
        Drop_Date.setText(result.getDropDt());
        Distance.setText(result.getDis() + " " + getString(R.string.km));
        Duration.setText(result.getDur());
        Fare.setText(passenger.getCurrencySymbol() + " " + result.getFare());
        bookingId.setText(getString(R.string.booking_id) + result.getBid());
        avg_speed.setText(round(result.getAvgSpeed()) + " \n " + getString(R.string.km) + "/h");
    }

    /**
     * Addresses arrive URL-encoded. If decoding fails, the field stays empty.
     */
    private String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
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
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_invoice: {
                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                break;
            }
            case R.id.pay: {
                payForBooking();
                break;
            }
        }
    }

    /**
     * Formats to two decimals, for example "7.5" becomes "7.50".
     */
    private String round(String input) {
        return String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(input));
    }
}
