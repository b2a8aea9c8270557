/*
 * Shows the fare invoice for the passenger's current appointment and handles the steps that close
 * the trip: an optional tip, payment, a dispute and the rating review. onCreate requests the
 * invoice using the driver email and appointment date. The reply fills the views and records the
 * booking id, pay type and total, which the tip and payment calls reuse. Card trips pass the trade
 * number and total to PayBillByCardService, and its result returns as a PAYSUCCESS or PAYFAIL
 * local broadcast, received only while the activity is resumed. Payment result dialogs, a
 * successful dispute and the skip prompt all lead to submitReview, which on success clears the
 * current appointment and restarts the task at ResideMenuActivity.
 */
package com.lanmeren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.MessageMapping;
import com.lanmeren.backend.response.BookAppointmentResponse;
import com.lanmeren.backend.response.DisputeResponse;
import com.lanmeren.backend.response.InvoiceResponse;
import com.lanmeren.backend.response.TipResponse;
import com.lanmeren.core.CurrentAppointment;
import com.lanmeren.core.Passenger;
import com.lanmeren.dialog.AlertDialogFragment;
import com.lanmeren.dialog.PayBillDialogFragment;
import com.lanmeren.dialog.ProgressDialogFragment;
import com.lanmeren.payment.PayBillByCardService;
import com.lanmeren.utilities.Utility;
import com.bralavel.FlurryAgentFragment;
import com.bralavel.SafeFragActivity;

import java.util.Locale;

/**
 * Implements View.OnClickListener so the pay, dispute and tip buttons and the root layout all go
 * through one handler, onClick, which intialize registers.
 */
public class InvoiceActivity extends SafeFragActivity implements View.OnClickListener {
    private Passenger passenger;
    private TextView total_fare;
    private Button pay;
    private TextView Pickup;
    private TextView Dropoff;
    private TextView Pickup_Date;
    private TextView Drop_Date;
    private TextView Distance;
    private TextView Duration;
    private TextView Avg_Speed;
    private Button Fare;
    private EditText review;
    private RatingBar ratingBar;
    private Button dispute;
    private TextView booking_id;
    private Button tipButton;
    private TextView subtotal;
    private TextView parking;
    private TextView newSubtotal;
    private TextView tipPercentage;
    private RelativeLayout tip_layout;
    private TextView tip;
    private TextView total;
    private TextView invoice_toll_amount;
    private RelativeLayout coupon_layout;
    private TextView coupon;
    private String amount;
    /**
     * Booking id taken from the invoice reply and sent with every tip update.
     */
    private String bookingId;
    private AlertDialogFragment alertDialogFragment;
    private IntentFilter filter_pay_success;
    private IntentFilter filter_pay_fail;
    private BroadcastReceiver local_receiver;
    /**
     * Stays null until listenerPayBillResult runs in onCreate. onResume and onPause rely on that
     * call having happened first.
     */
    private LocalBroadcastManager mLocalBroadcastManager = null;
    /**
     * True when the invoice pay type is "1". It selects the card path in PayForBooking and the
     * card dialog in showPaySuccess.
     */
    private boolean isCard = false;
    /**
     * Trade number from a successful payForBooking reply. It is stored before branching so
     * payByCard can pass it to the card service.
     */
    private String tradeNo;
    /**
     * Shown while the card service works. It is dismissed by the broadcast receiver or by the card
     * success dialog's listener.
     */
    private AlertDialogFragment processingDialog;
    /**
     * The one progress dialog shared by the invoice, tip, dispute and payment requests. Each
     * request shows it before the call and its callbacks close it.
     */
    private ProgressDialogFragment progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice_screen);
        passenger = BaseApp.getPassenger();
        intialize();
        // After a rotation the restored dialog is taken over, so the invoice reply closes it.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
        if (progressDialog == null)
            showProgressDialog();
        listenerPayBillResult();
        // The invoice lookup is keyed by the driver email and appointment date of the passenger's
        // current appointment.
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        CurrentAppointment currentAppointment = passenger.getCurrentAppointment();
        params.add("ent_email", currentAppointment.getDriverEmail());
        params.add("ent_appnt_dt", currentAppointment.getDate());

        Backend.getInvoiceDetails(params, new Response.Listener<InvoiceResponse>() {
            @Override
            public void onResponse(InvoiceResponse response) {
                closeProgressDialog();

                // bookingId and isCard are read before success is checked, so they are also taken
                // from a reply that reports failure.
                bookingId = response.getBid();
                isCard = response.getPayType().equals("1");

                if (response.success()) {
                    setupInvoiceDetail(response);
                } else {
                    Toast.makeText(InvoiceActivity.this, MessageMapping.getMessage(InvoiceActivity.this, response.getMessage()), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                Toast.makeText(InvoiceActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        });
        // After a rotation the restored analytics fragment is kept.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(new FlurryAgentFragment(), FlurryAgentFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register local_receiver to receive payment results.
        mLocalBroadcastManager.registerReceiver(local_receiver, filter_pay_success);
        mLocalBroadcastManager.registerReceiver(local_receiver, filter_pay_fail);
    }

    // Unregister receiver
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering removes every filter registered for local_receiver. A payment result
        // broadcast while the activity is paused is therefore not delivered here.
        mLocalBroadcastManager.unregisterReceiver(local_receiver);
    }

    // set Values in Invoice Screen
    public void setupInvoiceDetail(InvoiceResponse invoiceResponse) {
        String[] pickupTime, dropTime;
        Pickup.setText(invoiceResponse.getAddr1());
        Pickup_Date.setText(invoiceResponse.getPickupDt());
        Dropoff.setText(invoiceResponse.getDropAddr1());
        Drop_Date.setText(invoiceResponse.getDropDt());
        Distance.setText(round(invoiceResponse.getDis()) + " " + getString(R.string.km));
        Avg_Speed.setText(round(invoiceResponse.getAvgSpeed()) + " " + getString(R.string.km) + "/h");
        booking_id.setText(getString(R.string.booking_id) + invoiceResponse.getBid());
        // Fare and total_fare both start from the invoice amount. A tip reply later sets Fare from
        // its fare and total_fare from its new amount.
        Fare.setText(passenger.getCurrencySymbol() + " " + round(invoiceResponse.getAmount()));
        total_fare.setText(passenger.getCurrencySymbol() + " " + round(invoiceResponse.getAmount()));

        // Duration from the time parts ("date hh:mm:ss") of pickup and drop; falls back to the server value
        try {
            // Only the time part after the first space is used. For pickup 10:50:40 and drop
            // 11:05:20 the raw differences are 1h, 15m and -20s. The borrow gives 0h 14m 40s,
            // shown as "0H : 14M", with seconds dropped.
            pickupTime = invoiceResponse.getPickupDt().split(" ")[1].split(":");
            dropTime = invoiceResponse.getDropDt().split(" ")[1].split(":");

            int hourFared = Integer.parseInt(dropTime[0]) - Integer.parseInt(pickupTime[0]);
            int minFared = Integer.parseInt(dropTime[1]) - Integer.parseInt(pickupTime[1]);
            int secFared = Integer.parseInt(dropTime[2]) - Integer.parseInt(pickupTime[2]);
            // Borrowing runs from seconds up to hours, so a borrow from minutes can in turn make
            // the minutes negative before the next check.
            if (secFared < 0) {
                secFared += 60;
                minFared--;
            }
            if (minFared < 0) {
                minFared += 60;
                hourFared--;
            }
            // A negative hour is read as a drop after midnight. For 23:30:00 to 00:15:00, -15m
            // becomes 45m and the hour becomes -24, then 0, so the result is "0H : 45M".
            if (hourFared < 0)
                hourFared += 24;

            Duration.setText(hourFared + "H : " + minFared + "M");

        } catch (Exception e) {
            Utility.printLog("ckechInvoice", "e = " + e.getMessage());
            Duration.setText(invoiceResponse.getDur());
        }

        subtotal.setText(passenger.getCurrencySymbol() + " " + round(invoiceResponse.getMeterFee()));
        parking.setText(passenger.getCurrencySymbol() + " " + round(invoiceResponse.getParkingFee()));
        // Discount mode 0 hides the coupon row. Any other mode shows the row with the discount
        // fee.
        if (invoiceResponse.getDiscount().getMode() == 0) {
            coupon_layout.setVisibility(View.GONE);
        } else {
            coupon_layout.setVisibility(View.VISIBLE);
            coupon.setText(passenger.getCurrencySymbol() + " " + round(invoiceResponse.getDiscount().getFee()));
        }

        invoice_toll_amount.setText(passenger.getCurrencySymbol() + " " + round(invoiceResponse.getTollFee()));

        newSubtotal.setText(passenger.getCurrencySymbol() + " " + round(invoiceResponse.getAirportFee()));
        // amount is set here, after a successful invoice response, and again when a tip changes the
        // total. payByCard parses it, so a card payment needs this to have run first.
        amount = round(invoiceResponse.getAmount());
        total.setText(passenger.getCurrencySymbol() + " " + amount);
    }

    /**
     * Binds every view from invoice_screen. It must run after setContentView and before any reply
     * handler writes to these fields.
     */
    private void intialize() {
        RelativeLayout RL_Invoice = findViewById(R.id.rl_invoice);
        total_fare = findViewById(R.id.txt_fare);
        pay = findViewById(R.id.pay);
        Pickup = findViewById(R.id.invoice_pickup_location);
        Dropoff = findViewById(R.id.invoice_dropoff_location);
        Pickup_Date = findViewById(R.id.pickup_date);
        Drop_Date = findViewById(R.id.dropoff_date);
        Distance = findViewById(R.id.invoice_distance);
        Duration = findViewById(R.id.invoice_duration);
        Fare = findViewById(R.id.total_amount_button);
        review = findViewById(R.id.invoice_review);
        ratingBar = findViewById(R.id.invoice_driver_rating);
        dispute = findViewById(R.id.invoice_dispute);
        Avg_Speed = findViewById(R.id.invoice_avg_speed);
        booking_id = findViewById(R.id.invoice_booking_id);
        tipButton = findViewById(R.id.invoice_driver_tip);
        subtotal = findViewById(R.id.invoice_subtotal_amount);
        parking = findViewById(R.id.parking_amount);
        newSubtotal = findViewById(R.id.invoice_newsubtotal_amount);
        tipPercentage = findViewById(R.id.invoice_tip_txt);
        tip_layout = findViewById(R.id.invoice_tip_layout);
        tip = findViewById(R.id.invoice_tip_amount);
        invoice_toll_amount = findViewById(R.id.invoice_toll_amount);
        total = findViewById(R.id.invoice_total_amount);
        coupon = findViewById(R.id.discount_amount);
        coupon_layout = findViewById(R.id.discount_layout);

        dispute.setOnClickListener(this);
        // Taps that reach the root layout open the skip-review prompt.
        RL_Invoice.setOnClickListener(this);
        pay.setOnClickListener(this);
        tipButton.setOnClickListener(this);
    }

    /**
     * Sends the tip percentage as a string, with "0" meaning no tip, together with the booking id.
     * The reply returns the new tip, fare and total amounts.
     */
    private void UpdateTipForDriver(final String driverTip) {
        showProgressDialog();
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        params.add("ent_tip", driverTip);
        params.add("ent_booking_id", bookingId);
        Backend.updateTip(params, new Response.Listener<TipResponse>() {
            @Override
            public void onResponse(TipResponse tipResponse) {
                closeProgressDialog();
                try {
                    if (tipResponse.success()) {
                        // A null or empty tip hides the tip row, which is what follows a removal.
                        // Otherwise the row shows the tip amount and a label with the chosen
                        // percentage, for example "(5%)".
                        if (tipResponse.getTip() == null || tipResponse.getTip().equals("")) {
                            tip_layout.setVisibility(View.GONE);
                        } else {
                            tip_layout.setVisibility(View.VISIBLE);
                            tip.setText(passenger.getCurrencySymbol() + " " + round(tipResponse.getTip()));
                            tipPercentage.setText(getString(R.string.tip) + "(" + driverTip + "%)");
                        }
                        // Refreshing amount here means a later card charge matches the total now
                        // on screen.
                        amount = round(tipResponse.getAmount());
                        total.setText(passenger.getCurrencySymbol() + " " + amount);
                        Fare.setText(passenger.getCurrencySymbol() + " " + round(tipResponse.getFare()));
                        total_fare.setText(passenger.getCurrencySymbol() + " " + round(tipResponse.getAmount()));
                    } else {
                        Toast.makeText(InvoiceActivity.this, MessageMapping.getMessage(InvoiceActivity.this, tipResponse.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                Toast.makeText(InvoiceActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                Utility.printLog("Error for volley");
            }
        });
    }

    /**
     * Each call creates a new non-cancelable dialog and stores it in progressDialog, replacing any
     * earlier reference. closeProgressDialog therefore acts on the most recent one.
     */
    private void showProgressDialog() {
        safeCommit(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialogFragment.newInstance(R.string.please_wait);
                progressDialog.setCancelable(false);
                progressDialog.show(getFragmentManager(), ProgressDialogFragment.class.getSimpleName());
            }
        });
    }

    private void closeProgressDialog() {
        safeCommit(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second close a no-op. The failed-payment branch of
                // PayForBooking closes the dialog and then calls showPayFail, which closes it
                // again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Views with any other id are ignored.
        if (v.getId() == R.id.pay) {
            PayForBooking();
        } else if (v.getId() == R.id.invoice_dispute) {
            showDisputeAlert();
        } else if (v.getId() == R.id.rl_invoice) {
            showSkipReviewAlert();
        } else if (v.getId() == R.id.invoice_driver_tip) {
            showTipDialog();
        }
    }

    // show Tip Dialog
    private void showTipDialog() {
        final AlertDialog.Builder tipDialogBuilder = new AlertDialog.Builder(this);
        tipDialogBuilder.setTitle(getResources().getString(R.string.select_driver_tip));

        // The remove option is added only when the tip button's label differs from the default
        // driver_tip text, which is the case after a tip was picked.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
        if (!tipButton.getText().equals(getResources().getString(R.string.driver_tip)))
            arrayAdapter.add(getString(R.string.remove_tip));

        // Adds twenty options, 1% through 20%, after the optional remove entry.
        for (int i = 1; i <= 20; i++)
            arrayAdapter.add(i + "%");

        tipDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        tipDialogBuilder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Item 0 shows whether the list starts with the remove option, which shifts every
                // percentage down one index. With it, index 3 is "3%" and which is sent unchanged.
                // Without it, index 2 is "3%" and which + 1 gives 3.
                if (arrayAdapter.getItem(0).equals(getString(R.string.remove_tip))) {
                    if (arrayAdapter.getItem(which).equals(getString(R.string.remove_tip))) {
                        // Resetting the label to the default means the next list omits the remove
                        // option. Sending "0" asks the backend to drop the tip.
                        tipButton.setText(getResources().getString(R.string.driver_tip));
                        UpdateTipForDriver("0");
                    } else {
                        Utility.printLog("driver_tip1 = " + (which + 1));
                        tipButton.setText(arrayAdapter.getItem(which));
                        UpdateTipForDriver("" + which);
                    }
                } else {
                    tipButton.setText(arrayAdapter.getItem(which));
                    UpdateTipForDriver("" + (which + 1));
                }
            }
        });

        tipDialogBuilder.show();
    }

    // show Dispute Dialog
    private void showDisputeAlert() {
        // Uses a plain Dialog with a custom layout holding the reason field and the submit and
        // cancel buttons.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setTitle(getResources().getString(R.string.dispute_msg));

        final EditText text = dialog.findViewById(R.id.user_dispute_text);

        Button submit = dialog.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.printLog("user msg=" + text.getText().toString().trim());
                // A blank or whitespace-only reason shows an alert and leaves the dispute dialog
                // open for another try.
                if (text.getText().toString().trim().equals(""))
                    Utility.ShowAlert(getResources().getString(R.string.provide_valid_reason_for_dispute), InvoiceActivity.this);
                else {
                    dialog.dismiss();
                    showProgressDialog();
                    AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
                    // The dispute is keyed by the appointment date and carries the trimmed reason
                    // text.
                    params.add("ent_appnt_dt", passenger.getCurrentAppointment().getDate());
                    params.add("ent_report_msg", text.getText().toString().trim());
                    Backend.reportDispute(params, new Response.Listener<DisputeResponse>() {
                        @Override
                        public void onResponse(DisputeResponse response) {
                            closeProgressDialog();
                            // Only a successful dispute continues to submitReview. A failed reply
                            // or a network error just closes the progress dialog, and the invoice
                            // stays open.
                            if (response.success()) {
                                submitReview();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            closeProgressDialog();
                            Utility.printLog("Error for volley");
                        }
                    });
                }
            }
        });

        Button cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * this method is used to pay the bill
     */
    private void PayForBooking() {
        // Asks the backend to settle the booking, then chooses how to finish. Non-card trips, and
        // card trips whose reply says to skip the credit card, go straight to success. Other card
        // trips start the card service.
        showProgressDialog();
        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        params.add("ent_appnt_dt", passenger.getCurrentAppointment().getDate());
        Backend.payForBooking(params, new Response.Listener<DisputeResponse>() {
            @Override
            public void onResponse(DisputeResponse response) {

                // A null reply is reported with a plain server-error alert instead of the payment
                // failure dialog.
                if (response == null) {
                    closeProgressDialog();
                    Utility.ShowAlert(getResources().getString(R.string.server_error), InvoiceActivity.this);
                } else if (response.success()) {
                    tradeNo = response.getTradeNo();
                    if (isCard) {
                        if (response.isSkipCreditCard()) {
                            showPaySuccess();
                        } else {
                            payByCard();
                        }
                    } else {
                        showPaySuccess();
                    }
                } else {
                    closeProgressDialog();
                    showPayFail(getString(R.string.credit_card_pay_fail));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors go to showPayFail, which also closes the progress dialog that was
                // opened above.
                showPayFail(getString(R.string.error_message));
            }
        });
    }

    /**
     * Hands the trade number and the parsed total to PayBillByCardService. For example, amount
     * "12.50" is sent as 12.5. The outcome arrives later as a PAYSUCCESS or PAYFAIL broadcast.
     */
    public void payByCard() {
        Intent payByCardService = new Intent(this, PayBillByCardService.class);
        Bundle bundle = new Bundle();
        bundle.putString("tradeNo", tradeNo);
        bundle.putDouble("totalPrice", Double.parseDouble(amount));
        payByCardService.putExtras(bundle);
        this.startService(payByCardService);
        // The processing dialog replaces the progress dialog while the service runs.
        showProcessing();
    }

    /**
     * Replaces the progress dialog with a "processing" dialog. It is kept in processingDialog
     * so the PAYSUCCESS/PAYFAIL receiver can dismiss it.
     */
    private void showProcessing() {
        closeProgressDialog();
        // The listener given to this dialog calls submitReview.
        processingDialog = AlertDialogFragment.newInstance(getString(R.string.transaction_processing), getString(R.string.wait_transaction_message), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReview();
            }
        });
        safeCommit(new Runnable() {
            @Override
            public void run() {
                processingDialog.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
            }
        });
    }

    /**
     * Closes the progress dialog, then shows an error dialog with the given message.
     */
    public void showPayFail(String message) {
        closeProgressDialog();
        alertDialogFragment = AlertDialogFragment.newInstance(getString(R.string.error), message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses through the alertDialogFragment field, which holds the instance
                // created just above, before submitting the review.
                alertDialogFragment.dismiss();
                submitReview();
            }
        });
        // Non-cancelable, so a back press or an outside tap does not dismiss it.
        alertDialogFragment.setCancelable(false);
        safeCommit(new Runnable() {
            @Override
            public void run() {
                alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
            }
        });
    }

    public void showPaySuccess() {
        closeProgressDialog();
        safeCommit(new Runnable() {
            @Override
            public void run() {
                // isCard picks the card success dialog, whose listener also dismisses
                // processingDialog if it is set. For card trips that skipped the card service, the
                // field may be null.
                if (isCard) {
                    PayBillDialogFragment.newInstance(R.drawable.paybillsuccess, getString(R.string.pay_success), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (processingDialog != null) {
                                processingDialog.dismiss();
                            }
                            submitReview();
                        }
                    }).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                } else {
                    AlertDialogFragment.newInstance(getString(R.string.message), getString(R.string.pay_success), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitReview();
                        }
                    }).show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                }
            }
        });
    }

    /**
     * api for review
     */
    public void submitReview() {

        // On success the current appointment is cleared and ResideMenuActivity starts with
        // NEW_TASK and CLEAR_TASK, so this activity does not stay on the back stack. A failed
        // reply shows its message, and OK leads to the same screen. A null reply only closes the
        // progress dialog.
        Response.Listener<BookAppointmentResponse> response_listener = new Response.Listener<BookAppointmentResponse>() {
            @Override
            public void onResponse(BookAppointmentResponse reviewResponse) {
                closeProgressDialog();
                if (reviewResponse != null) {
                    if (reviewResponse.success()) {
                        passenger.setCurrentAppointment(null);
                        Intent i = new Intent(InvoiceActivity.this, ResideMenuActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                InvoiceActivity.this);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.error));
                        alertDialogBuilder.setMessage(reviewResponse.getMessage())
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Intent i = new Intent(InvoiceActivity.this, ResideMenuActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            }
        };

        AuthParams params = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        // The driver email and appointment date are read here, before the success handler sets the
        // current appointment to null.
        params.add("ent_dri_email", passenger.getCurrentAppointment().getDriverEmail());
        params.add("ent_appnt_dt", passenger.getCurrentAppointment().getDate());
        // The rating is truncated to an int, so 3.5 stars is sent as "3".
        params.add("ent_rating_num", "" + (int) ratingBar.getRating());
        String reviewMessage = review.getText().toString();
        Log.d("ckCardPay", "reviewMessage = " + reviewMessage);
        if (reviewMessage != null) {
            params.add("ent_review_msg", reviewMessage);
        }

        // On a network error only the progress dialog closes, and the user stays on the invoice.
        Backend.submitReview(params, response_listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
            }
        });
    }

    // show SkipReview Dialog
    public void showSkipReviewAlert() {
        // Yes submits the rating and review text as they stand, which may still be at their
        // initial values. No only closes the prompt.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.alert));
        // Setting Dialog Message
        alertDialog.setMessage(getResources().getString(R.string.skip_review_details));

        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                submitReview();
            }
        });

        alertDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    // Convert string value to 2 Digit format
    private String round(String string) {
        // Double.parseDouble throws NumberFormatException on non-numeric text, so the failures
        // handled by callers start here.
        double value = Double.parseDouble(string);
        // Locale.ENGLISH keeps the dot as the decimal separator on any device locale. For example,
        // "7.5" gives "7.50" and "3.456" gives "3.46", and payByCard can parse the result back.
        String rounded = String.format(Locale.ENGLISH, "%.2f", value);
        Utility.printLog("rounded value=" + rounded);
        return rounded;
    }

    /**
     * Builds the two filters and the receiver and gets the manager. Running from onCreate means
     * all of these exist before onResume registers them.
     */
    private void listenerPayBillResult() {
        filter_pay_success = new IntentFilter("PAYSUCCESS");
        filter_pay_fail = new IntentFilter("PAYFAIL");

        local_receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The processing dialog is dismissed first, so only the result dialog remains on
                // screen.
                if (processingDialog != null) {
                    processingDialog.dismiss();
                }
                // The receiver is registered only for these two actions, so one of the branches
                // handles each delivered broadcast.
                if (intent.getAction().equals("PAYSUCCESS")) {
                    PayBillDialogFragment alertDialogFragment = PayBillDialogFragment.newInstance(R.drawable.paybillsuccess, getString(R.string.pay_success), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitReview();
                        }
                    });
                    // The result dialog's listener calls submitReview, as the failure dialog below
                    // does too.
                    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());

                } else if (intent.getAction().equals("PAYFAIL")) {
                    // The failure text is read from the "message" extra of the broadcast.
                    String message = intent.getStringExtra("message");
                    PayBillDialogFragment alertDialogFragment = PayBillDialogFragment.newInstance(R.drawable.paybillfail, message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitReview();
                        }
                    });
                    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                }
            }

        };
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
}
