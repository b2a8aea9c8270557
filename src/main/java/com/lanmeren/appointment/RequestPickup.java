/*
 * Full-screen, keep-awake activity that sends one ride booking to a list of nearby drivers, one
 * driver at a time. onCreate builds a BookingOrder from the launching intent's extras, aimed at
 * the first driver, and calls sendRequest. A rejected reply makes requestNextDriver move the
 * shared driverIndex on and send again, until a driver accepts or the list runs out. A long press
 * on the cancel button sends a cancel request whose reply this activity handles itself. Every way
 * out goes through finish() with a result for the caller, because the back key is disabled.
 */
package com.lanmeren.appointment;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.backend.AuthParams;
import com.lanmeren.backend.Backend;
import com.lanmeren.backend.MessageMapping;
import com.lanmeren.backend.StatusCode;
import com.lanmeren.backend.model.BookingOrder;
import com.lanmeren.backend.response.LiveBookingResponse;
import com.lanmeren.common.Remind;
import com.lanmeren.core.CurrentAppointment;
import com.lanmeren.core.Passenger;
import com.lanmeren.dialog.AlertDialogFragment;
import com.lanmeren.utilities.Utility;
import com.bralavel.FlurryAgentFragment;
import com.bralavel.SafeFragActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class RequestPickup extends SafeFragActivity implements  Listener<LiveBookingResponse> ,ErrorListener,OnLongClickListener
{

    private String TAG = RequestPickup.class.getSimpleName();

    private RelativeLayout rl_blue,rl_red;

    private  ImageButton cancel;

    private TextView holdCancel;

    /**
     * Driver identifiers to try in order, read from the "my_drivers" extra; driverIndex points at
     * the one the current request targets.
     */
    protected  ArrayList<String> nearestDrivers;

    protected int driverIndex =0;

    private String laterBookingDate;

    protected ArrayList<String> promoCode;

    /**
     * Tag returned by Backend.requestBooking, kept so that requestNextDriver can cancel the
     * earlier request before sending the next one.
     */
    private String requestBookingTaskTag ;

    private Passenger passenger;

    private String payment_type;
    private String dropoffStreet;
    private BookingOrder bookingOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        ActionBar actionBar = this.getActionBar();
        actionBar.hide();

        // Keeps the display on while the activity waits for a driver's answer.
        getWindow().getDecorView().setKeepScreenOn(true);
        setContentView(R.layout.request_pickup);
        initialize();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, no order is built, no cancel listener is attached and no request is
        // sent, so the screen stays up with only the disabled back key.
        if(bundle!=null) {
            String from_latitude = bundle.getString("FromLatitude");
            String from_longitude = bundle.getString("FromLongitude");
            String to_latitude =bundle.getString("ToLatitude");
            String to_longitude = bundle.getString("ToLongitude");
            bundle.getString("Zipcode");
            String pickup_address = bundle.getString("PICKUP_ADDRESS");
            dropoffStreet = bundle.getString("DROPOFF_STREET");
            String dropoff_address = bundle.getString("DROPOFF_ADDRESS");
            // Replaces the empty list from initialize(); a missing list counts as empty. The first
            // request goes to the driver at index 0.
            nearestDrivers = (ArrayList<String>) bundle.getSerializable("my_drivers");
            if (nearestDrivers == null) nearestDrivers = new ArrayList<String>();
            String car_Id = bundle.getString("Car_Type");
            payment_type = bundle.getString("PAYMENT_TYPE");
            laterBookingDate = bundle.getString("Later_Booking_Date");
            promoCode = bundle.getStringArrayList("coupon");
            String tripId = bundle.getString("tripId");


            // The driver slot gets null when the list is empty, because get(0) would throw;
            // sendRequest then shows the no-drivers dialog instead of sending anything.
            bookingOrder = new BookingOrder(passenger.getBackendToken(),passenger.getDeviceId(),car_Id,pickup_address,from_latitude,from_longitude,payment_type,"0000",nearestDrivers.isEmpty() ? null : nearestDrivers.get(driverIndex),laterBookingDate);

            if(dropoff_address!=null)
                bookingOrder.setDropOffAddress(dropoff_address,to_latitude,to_longitude);

            // A JSON failure while adding the coupons is only printed, and the order still goes
            // out without them.
            if(promoCode!=null)
                try {
                    bookingOrder.setPromoCode(promoCode,passenger.getEmail());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            if(tripId!=null)
                bookingOrder.setTripId(tripId);

            Utility.printLog(TAG, " Livebooking nearestDrivers size=" + nearestDrivers.size());

            // The cancel control responds to long presses only; see onLongClick.
            cancel.setOnLongClickListener(this);

            getFragmentManager().beginTransaction().add(new FlurryAgentFragment(),
                    FlurryAgentFragment.class.getSimpleName()).commit();

            sendRequest();

        }
    }

    private void sendRequest() {

         // An empty driver list ends the flow: the dialog's button returns RESULT_OK and closes,
         // and no request is sent.
         if(nearestDrivers.size()==0) {
            showErrorDialog(R.string.alert, R.string.no_drivers_found, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.mainfadein,R.anim.slide_down_acvtivity);
                }
            });
             return;

        }

        for(int i=0;i<nearestDrivers.size();i++)
             Utility.printLog(TAG, " nearestDrivers at "+i+" "+nearestDrivers.get(i));

        Utility.printLog(TAG, " Livebooking nearestDriver email=" + nearestDrivers.get(driverIndex));

        // Builds the destination-and-payment note for the driver, for example "not specified
        // destination" plus "," plus the cash label when no drop-off street was passed. This runs
        // again on every retry with the same values.
        String streetAddress;

        if(dropoffStreet == null) {
            streetAddress = getString(R.string.not_specified_destination) + ","
                    +(payment_type.equals(AppointmentEditorFragment.PAYMENT_CARD) ? getString(R.string.payByCard) :  getString(R.string.payByCash));
        }
        else
        {
            streetAddress = getString(R.string.want_to) + dropoffStreet + "," + (payment_type.equals(AppointmentEditorFragment.PAYMENT_CARD) ? getString(R.string.payByCard) : getString(R.string.payByCash));
        }

        bookingOrder.add("ent_thoroughfare",streetAddress);


        // The reply is delivered to this anonymous listener and not to the activity's own
        // onResponse, which is reserved for the cancel request.
        requestBookingTaskTag = Backend.requestBooking(bookingOrder, new Listener<LiveBookingResponse>() {
                    @Override
                    public void onResponse(LiveBookingResponse response) {
                        // The current appointment is stored on the passenger before the live/later
                        // code is checked, so it is also set when the code matches neither case.
                        if (response.success()) {
                            passenger.setCurrentAppointment(new CurrentAppointment(response.getBid(),response.getApptDt(),response.getEmail(),response.getRating()));
                            if(StatusCode.LIVE_BOOKING.equals(response.getNum()))
                                onLiveBookingSuccess(response);
                            else if(StatusCode.LATER_BOOKING.equals(response.getNum()))
                                onLaterBookingSuccess(response);

                        } else {
                            // A reply that is not a success counts as this driver declining, and
                            // the next driver in the list is tried.
                            requestNextDriver(response);
                        }

                    }

                }

                , new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure stops the whole flow at once, with no retry against
                        // later drivers.
                        showErrorDialog(R.string.error, R.string.network_alert_message, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        Intent returnIntent = new Intent();
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                        overridePendingTransition(R.anim.mainfadein, R.anim.slide_down_acvtivity);
                                    }
                                });
                            }
                        });

    }

    /**
     * Live booking accepted: returns RESULT_OK with no extras so the caller can pick up the
     * appointment just stored on the passenger.
     */
    private void onLiveBookingSuccess(LiveBookingResponse response) {
        Utility.printLog(TAG, " Livebooking onPostExecute sucess getErrNum=" + response.getNum());
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.slide_down_acvtivity);

    }

    private void onLaterBookingSuccess(LiveBookingResponse response) {
        Utility.printLog(TAG, " Livebooking onPostExecute sucess getErrNum=" + response.getNum());
        Intent returnIntent = new Intent();

        // The caller receives the server message, mapped through MessageMapping, under "LaterMsg".
        returnIntent.putExtra("LaterMsg", MessageMapping.getMessage(RequestPickup.this,response.getMessage()));
        setResult(RESULT_OK, returnIntent);
        Remind remind = new Remind(this);
        // Schedules a reminder for the later date, keyed by the booking id. Integer.parseInt
        // throws if the server's id is not a plain integer.
        remind.add(laterBookingDate, 1, Integer.parseInt(response.getBid()));
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.slide_down_acvtivity);
    }

    /**
     * Moves on to the next driver or gives up. For example, with three drivers, a decline from
     * index 2 raises driverIndex to 3, 3 is not below the size 3, and the server's last message is
     * shown.
     */
    private void requestNextDriver(final LiveBookingResponse response)
    {
        driverIndex++;

        if (nearestDrivers.size() <= driverIndex) {
            showErrorDialog(getString(R.string.alert), response.getMessage(),new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent returnIntent = new Intent();
                    // When every driver declines, a live booking still returns RESULT_OK. A later
                    // booking returns RESULT_CANCELED and passes the raw server message under
                    // "LaterMsg".
                    if (isLive()) setResult(RESULT_OK, returnIntent);
                    else  setResult(RESULT_CANCELED, returnIntent.putExtra("LaterMsg", response.getMessage()));
                    finish();
                    overridePendingTransition(R.anim.mainfadein, R.anim.slide_down_acvtivity);
                }
            });
        } else {
            String driverEmail = nearestDrivers.get(driverIndex);
            bookingOrder.setDriverEmail(driverEmail);
            // The earlier request is cancelled by its tag before sendRequest overwrites
            // requestBookingTaskTag with the new one.
            Backend.cancel(requestBookingTaskTag);
            sendRequest();
        }

    }

    /**
     * A null or empty later date marks an immediate booking.
     */
    private boolean isLive()
    {
        return laterBookingDate==null || laterBookingDate.isEmpty();
    }

    /**
     * Must run after setContentView so the view lookups succeed. It also gives both lists empty
     * defaults and caches the passenger that the backend calls need for the token and device id.
     */
    private void initialize()
    {
        rl_blue = findViewById(R.id.relative_blue);
        rl_red = findViewById(R.id.relative_red);
        cancel  = findViewById(R.id.btn_cancel);

        holdCancel = findViewById(R.id.request);

        nearestDrivers = new ArrayList<String>();
        promoCode= new ArrayList<String>();

        passenger = BaseApp.getPassenger();

    }


    /**
     * The back key is ignored, so the user cannot leave while a booking is pending except through
     * the long-press cancel or a dialog button.
     */
    @Override
    public void onBackPressed() {
        //Overriden to prevent default back button action
    }

    /**
     * Shows the cancelling state and then asks the backend to cancel the pickup. The reply comes
     * back to this activity's onResponse or onErrorResponse. Returning false leaves the long press
     * unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        Utility.printLog(TAG, " Livebooking Response inside setOnLongClickListener");
        holdCancel.setText(getResources().getString(R.string.cancelling));
        rl_red.setVisibility(View.VISIBLE);
        rl_blue.setVisibility(View.INVISIBLE);
        Backend.cancelRequestPickup(new AuthParams(passenger.getBackendToken(),passenger.getDeviceId()),this,this);
        return false;
    }

    /**
     * Reply to the cancel request only: it shows the server message as a toast and closes with
     * RESULT_OK, whatever the reply says.
     */
    @Override
    public void onResponse(LiveBookingResponse response) {
        Toast.makeText(getApplicationContext(), response.getMessage(), Toast.LENGTH_SHORT).show();
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        finish();
        overridePendingTransition(R.anim.mainfadein,R.anim.slide_down_acvtivity);
    }

    /**
     * If the cancel request fails, only an alert is shown; the activity stays open and still shows
     * the cancelling state.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        Utility.ShowAlert(getResources().getString(R.string.server_error), RequestPickup.this);
    }


    /**
     * Does nothing once the activity is finishing. Otherwise the dialog is shown through
     * safeCommit and cannot be dismissed, so the click listener passed in is the only way out.
     */
    protected void showErrorDialog(final int title, final int msg,final  OnClickListener clickListener) {
        if (!isFinishing()) {
            safeCommit(new Runnable() {
                @Override
                public void run() {
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(title, msg, clickListener, RequestPickup.this);
                    alertDialogFragment.setCancelable(false);
                    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                }
            });
        }
    }

    /**
     * Same as the resource-id version, but takes ready-made strings, such as a message that came
     * from the server.
     */
    protected void showErrorDialog(final String title, final String msg, final  OnClickListener clickListener) {
        if (!isFinishing()) {
            safeCommit(new Runnable() {
                @Override
                public void run() {
                    AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(title, msg, clickListener);
                    alertDialogFragment.setCancelable(false);
                    alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.class.getSimpleName());
                }
            });
        }
    }

}
