/*
 * Fetches the invoice of one booking and fills a receipt screen with it. onCreate reads the
 * passenger from BaseApp and the booking date and email from the intent, opens a progress dialog
 * and sends the invoice request. The reply listener closes the dialog and, on success, hands the
 * response to setupUI, which formats the amounts through round and works out the trip duration.
 * The request tag kept in onCreate lets onDestroy cancel a reply still in flight. Tapping the
 * invoice area or pressing back closes the screen with the same transition.
 */
package com.lanmeren;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.response.InvoiceResponse;
import com.lanmeren.core.Appointment;
import com.lanmeren.core.Passenger;
import com.lanmeren.dialog.ProgressDialogFragment;
import com.lanmeren.utilities.Utility;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.bralavel.FlurryAgentFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Implements OnClickListener so that intialize can register the activity itself on the invoice
 * container; onClick reacts only to that view's id.
 */
public class InvoicePaymentDone extends Activity implements View.OnClickListener {

    protected Passenger passenger;

    /**
     * Booking date from the "apt_date" extra, sent as the ent_appnt_dt parameter of the invoice
     * request.
     */
    protected String appt_date;

    private Appointment appointment;

    /**
     * Either a new dialog or the one the fragment manager already holds under the class-name tag;
     * set by openProgressDialog before the request starts.
     */
    private ProgressDialogFragment progressDialog;

    private TextView Pickup, Dropoff, Pickup_Date, Drop_Date, Distance, Duration, Fare, bookingId, avg_speed;

    private RelativeLayout layout;

    /**
     * Email from the "apt_email" extra, sent as the ent_email parameter.
     */
    private String apt_email;

    private RelativeLayout relative_tip_discount_layout;

    /** Tag of the pending invoice request, cancelled when the screen is destroyed. */
    private String invoiceRequestTag;
    private TextView invoice_subtotal_amount, invoice_discount_amount, invoice_tip_amount, invoice_total_amount, invoice_newsubtotal_amount, invoice_toll_amount,invoice_coupon_amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, and the layout has to be set
        // before intialize looks up its views.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentLayout());

        passenger = BaseApp.getPassenger();
        appt_date = getIntent().getStringExtra("apt_date");
        apt_email = getIntent().getStringExtra("apt_email");
        intialize();

        // The dialog opens before the request starts, or is the one restored after a rotation. Both
        // callbacks close it, so it never outlives the reply.
        openProgressDialog();
        // The passenger's backend token and device id authenticate the request.
        AuthParams authParams = new AuthParams(passenger.getBackendToken(), passenger.getDeviceId());
        authParams.add("ent_email", apt_email);
        authParams.add("ent_appnt_dt", appt_date);

        // The listener separates three cases: a null reply shows the generic server error, a reply
        // whose success() is false shows its own message, and only a successful reply reaches
        // setupUI.
        invoiceRequestTag = Backend.getInvoiceDetails(authParams, new Response.Listener<InvoiceResponse>() {
            @Override
            public void onResponse(InvoiceResponse invoiceResponse) {
                closeProgressDialog();
                if (invoiceResponse != null) {
                    if (invoiceResponse.success())
                        setupUI(invoiceResponse);
                    else {
                        Toast.makeText(InvoicePaymentDone.this, invoiceResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(InvoicePaymentDone.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, not only a timeout, is reported with the requestTimeout
                // text.
                closeProgressDialog();
                Toast.makeText(InvoicePaymentDone.this, getResources().getString(R.string.requestTimeout), Toast.LENGTH_SHORT).show();
            }
        });

        // Adds a fragment with no UI that only hooks the analytics agent into this activity's
        // lifecycle. After a rotation the restored one does that.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(new FlurryAgentFragment(), FlurryAgentFragment.class.getSimpleName()).commit();
    }

    /** A reply that comes after the screen is gone is dropped. */
    @Override
    protected void onDestroy() {
        Backend.cancel(invoiceRequestTag);
        super.onDestroy();
    }

    /** The invoice of a paid booking; InvoicePaymentNotDone shows it with a pay button. */
    protected int contentLayout() {
        return R.layout.invoice_payment_done;
    }

    private void intialize() {
        RelativeLayout RL_Invoice = findViewById(R.id.rl_invoice);
        Pickup = findViewById(R.id.invoice_pickup_location);
        Dropoff = findViewById(R.id.invoice_dropoff_location);
        Pickup_Date = findViewById(R.id.pickup_date);
        Drop_Date = findViewById(R.id.dropoff_date);
        Distance = findViewById(R.id.invoice_distance);
        Duration = findViewById(R.id.invoice_duration);
        Fare = findViewById(R.id.total_amount_button);
        bookingId = findViewById(R.id.booking_id);
        avg_speed = findViewById(R.id.invoice_avg_speed);
        layout = findViewById(R.id.rl_invoice_details);
        relative_tip_discount_layout = findViewById(R.id.relative_tip_discount_layout);

        invoice_subtotal_amount = findViewById(R.id.invoice_subtotal_amount);
        invoice_discount_amount = findViewById(R.id.invoice_discount_amount);
        invoice_tip_amount = findViewById(R.id.invoice_tip_amount);
        invoice_total_amount = findViewById(R.id.invoice_total_amount);
        invoice_newsubtotal_amount = findViewById(R.id.invoice_newsubtotal_amount);
        invoice_toll_amount = findViewById(R.id.invoice_toll_amount);
        invoice_coupon_amount=findViewById(R.id.invoice_coupon_amount);

        // Tapping anywhere on the invoice container closes the screen through onClick.
        RL_Invoice.setOnClickListener(this);
    }

    private void openProgressDialog() {
        // Looking up the tag first means a recreated activity reuses the dialog already shown
        // rather than stacking a second one.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getSimpleName());
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(R.string.please_wait);
            progressDialog.show(getFragmentManager(), ProgressDialogFragment.class.getSimpleName());
        }
    }

    private void closeProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Fills the views from a successful reply and reveals the two result containers. Each amount
     * goes through round and gets the passenger's currency symbol and a space in front, so symbol
     * S and amount "12.5" give "S 12.50".
     */
    protected void setupUI(InvoiceResponse result) {
        Utility.printLog("InvoiceResponse amount=" + result.getAmount());
        layout.setVisibility(View.VISIBLE);
        relative_tip_discount_layout.setVisibility(View.VISIBLE);

        // The meter, parking and airport fees fill the subtotal, discount and new-subtotal views
        // in that order.
        invoice_subtotal_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getMeterFee()));

        invoice_discount_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getParkingFee()));

        invoice_newsubtotal_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getAirportFee()));

        invoice_toll_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getTollFee()));

        // Discount mode 0 shows a fixed 0.00 without reading the fee; any other mode rounds the
        // discount fee.
        if (result.getDiscount().getMode()== 0) {
            invoice_coupon_amount.setText(passenger.getCurrencySymbol() + " 0.00");

        } else {
            invoice_coupon_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getDiscount().getFee()));

        }

    // A null or empty tip shows 0.00 instead of being parsed, since parsing an empty string throws
    // NumberFormatException.
    if (result.getTip() != null && !result.getTip().equals("")) {
            invoice_tip_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getTip()));
        } else {
            invoice_tip_amount.setText(passenger.getCurrencySymbol() + " 0.00");
        }

        invoice_total_amount.setText(passenger.getCurrencySymbol() + " " + round(result.getAmount()));

        // Both start empty, so a failed decode leaves the address view blank.
        String pickupAddress = "";
        String dropOffAddress = "";

        try {
            // Addresses arrive URL-encoded; decoding turns %XX sequences into characters and '+'
            // into a space.
            pickupAddress = URLDecoder.decode(result.getAddr1(), "UTF-8");
            Utility.printLog("The Value of S1 is " + pickupAddress);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            dropOffAddress = URLDecoder.decode(result.getDropAddr1(), "UTF-8");
            Utility.printLog("The Value of S2 is " + dropOffAddress);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Pickup.setText(pickupAddress);
        Dropoff.setText(dropOffAddress);
        Pickup_Date.setText(result.getPickupDt());
        Drop_Date.setText(result.getDropDt());
        Distance.setText(result.getDis() + " " + this.getString(R.string.km));
        // The fare is shown as received, without going through round.
        Fare.setText(passenger.getCurrencySymbol() + " " + result.getFare());
        bookingId.setText("Booking ID: " + result.getBid());
        // Speed is rounded to two decimals and the unit goes on a second line.
        avg_speed.setText(round(result.getAvgSpeed()) + " \n " + this.getString(R.string.km) + "/h");

        // Duration from pickup and drop-off times, falling back to the server value
        try {
            String dropDate = result.getDropDt();
            Utility.printLog("Driver Started getDropDt=" + dropDate);

            String StartTime = result.getPickupDt();
            Utility.printLog("Driver Started StartTime=" + StartTime);

            // Both timestamps are read as a date and a time separated by one space, the time as
            // hours:minutes:seconds; any other shape, or a null value, throws and the catch shows
            // the server's duration.
            String[] startDateAndTime = StartTime.split(" ");
            StartTime = startDateAndTime[1];

            String[] startTimeParts = StartTime.split(":"); // Pickup Time

            String[] dropDateAndTime = dropDate.split(" ");
            String[] dropTimeParts = dropDateAndTime[1].split(":");

            int dropHour = Integer.parseInt(dropTimeParts[0]);
            int dropMinute = Integer.parseInt(dropTimeParts[1]);
            int dropSecond = Integer.parseInt(dropTimeParts[2]);

            // Seconds borrow a minute, minutes an hour, then hours a day, as InvoiceActivity does;
            // seconds are not shown. For example, pickup 10:50:30 and drop 11:05:10 give "0H : 14M".
            int hours = dropHour - Integer.parseInt(startTimeParts[0]);
            int minutes = dropMinute - Integer.parseInt(startTimeParts[1]);
            int seconds = dropSecond - Integer.parseInt(startTimeParts[2]);

            if (seconds < 0)
                { seconds += 60; minutes--; }
            if (minutes < 0)
                { minutes += 60; hours--; }
            // Adding 24 covers a ride past midnight: pickup 23:30:00 and drop 00:10:00 give hours
            // -23 and minutes -20, which become minutes 40 and hours -24, then hours 0, so "0H :
            // 40M".
            if (hours < 0)
                hours += 24;

            Duration.setText("" + hours + "H : " + minutes + "M");
        } catch (Exception e) {
            Duration.setText(result.getDur());
        }

        // The animations run after both containers are made visible above, so they play on views
        // that are shown.
        YoYo.with(Techniques.FadeIn).duration(700).playOn(findViewById(R.id.relative_tip_discount_layout));

        YoYo.with(Techniques.ZoomIn).duration(700).playOn(findViewById(R.id.rl_invoice_details));
    }

    @Override
    public void onBackPressed() {
        // Closes with the same transition as tapping the invoice area; overridePendingTransition
        // applies to the transition only when called right after finish.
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
        }
    }

    /**
     * Parses the string as a double and formats it with two decimals; Locale.ENGLISH keeps the
     * decimal point a dot on devices whose locale uses a comma. For example "7.5" gives "7.50" and
     * "3.14159" gives "3.14". A null or non-numeric input throws from parseDouble.
     */
    protected String round(String input) {
        double dValue = Double.parseDouble(input);
        String strDouble = String.format(Locale.ENGLISH, "%.2f", dValue);
        Utility.printLog("rounded value=" + strDouble);
        return strDouble;
    }
}
