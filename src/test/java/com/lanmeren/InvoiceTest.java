/*
 * Runs the invoice screen under Robolectric for a ride that StubServer ends. invoice() books with
 * a payment type and optional coupons, tells the server to finish the ride with fixed figures,
 * builds the screen the main activity starts and waits until the total shows. Each test then
 * clicks the tip, dispute, pay or skip-review controls and checks the texts, the dialogs, the next
 * activity or service, and the booking as the server stored it. That booking is found through the
 * bid kept in the field. Anything answered later is polled with StubServer.await.
 */
package com.lanmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanmeren.appointment.Booking;
import com.lanmeren.appointment.Trip;
import com.lanmeren.dialog.AlertDialogFragment;
import com.lanmeren.dialog.PayBillDialogFragment;
import com.lanmeren.payment.PayBillByCardService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Issue 8's jobs, each on the invoice the main screen opens for a ride the server ended: 6.2 km
 * in 75 minutes from 10:50:30 (meter 70 + 20 x 6.2 + 3 x 75 = 419), parking 30, toll 20.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    /**
     * Set by invoice() or directly by a test, and read by stored() to find this run's booking.
     */
    private String bid;

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void theInvoiceShowsTheFaresTheServerComputed() {
        // CP1001 is sent as a coupon with the booking; its NT$100 is the discount checked below.
        InvoiceActivity invoice = invoice(Trip.CARD, "CP1001");

        assertEquals(Trip.PICKUP, text(invoice, R.id.invoice_pickup_location));
        assertEquals("Songshan Airport, Dunhua North Road 340", text(invoice, R.id.invoice_dropoff_location));
        assertEquals(LocalDate.now() + " 10:50:30", text(invoice, R.id.pickup_date));
        // 75 minutes after the pickup time sent in invoice().
        assertEquals(LocalDate.now() + " 12:05:30", text(invoice, R.id.dropoff_date));
        assertEquals("6.20 km", text(invoice, R.id.invoice_distance));
        // 6.2 km over 75 minutes, i.e. 1.25 h, gives 4.96 km/h.
        assertEquals("4.96 km/h", text(invoice, R.id.invoice_avg_speed));
        // 10:50:30 to 12:05:30 crosses an hour
        assertEquals("1H : 15M", text(invoice, R.id.invoice_duration));
        assertEquals("NT$ 419.00", text(invoice, R.id.invoice_subtotal_amount));
        assertEquals("NT$ 30.00", text(invoice, R.id.parking_amount));
        assertEquals("NT$ 20.00", text(invoice, R.id.invoice_toll_amount));
        assertEquals("NT$ 0.00", text(invoice, R.id.invoice_newsubtotal_amount));
        // the NT$100 coupon given with the booking
        assertEquals(View.VISIBLE, invoice.findViewById(R.id.discount_layout).getVisibility());
        assertEquals("NT$ 100.00", text(invoice, R.id.discount_amount));
        // 419 + 30 + 20 - 100 = 369.
        assertEquals("NT$ 369.00", text(invoice, R.id.invoice_total_amount));
        assertEquals(invoice.getString(R.string.booking_id) + bid, text(invoice, R.id.invoice_booking_id));
    }

    @Test
    public void aTipIsAddedThenRemoved() throws Exception {
        InvoiceActivity invoice = invoice(Trip.CASH);
        assertEquals(View.GONE, invoice.findViewById(R.id.invoice_tip_layout).getVisibility());

        invoice.findViewById(R.id.invoice_driver_tip).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(20, choices.getListView().getCount());
        // Item 9 gives 46.90, which is 10% of the 469 due before any tip (419 + 30 + 20).
        shadowOf(choices).clickOnItem(9);
        StubServer.await(() -> invoice.findViewById(R.id.invoice_tip_layout).getVisibility() == View.VISIBLE);
        assertEquals("NT$ 46.90", text(invoice, R.id.invoice_tip_amount));
        // 469 + 46.90 = 515.90.
        assertEquals("NT$ 515.90", text(invoice, R.id.invoice_total_amount));
        // The server also stores the tip, as text with two decimals.
        assertEquals("46.90", stored().getString("tip"));

        // once a tip is chosen, the first choice removes it
        invoice.findViewById(R.id.invoice_driver_tip).performClick();
        choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(invoice.getString(R.string.remove_tip), choices.getListView().getAdapter().getItem(0));
        shadowOf(choices).clickOnItem(0);
        StubServer.await(() -> invoice.findViewById(R.id.invoice_tip_layout).getVisibility() == View.GONE);
        // The total goes back to 469, and the button gets back its original label.
        assertEquals("NT$ 469.00", text(invoice, R.id.invoice_total_amount));
        assertEquals(invoice.getString(R.string.driver_tip), text(invoice, R.id.invoice_driver_tip));
    }

    @Test
    public void aDisputeNeedsAReasonThenGoesOnToTheReview() throws Exception {
        InvoiceActivity invoice = invoice(Trip.CASH);
        invoice.findViewById(R.id.invoice_dispute).performClick();
        Dialog dispute = ShadowDialog.getLatestDialog();

        // Submitting with no reason shows an alert and leaves the dispute dialog open.
        dispute.findViewById(R.id.submit).performClick();
        assertEquals(invoice.getString(R.string.provide_valid_reason_for_dispute), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(dispute.isShowing());

        ((EditText) dispute.findViewById(R.id.user_dispute_text)).setText("  The driver took a long way round ");
        dispute.findViewById(R.id.submit).performClick();
        assertFalse(dispute.isShowing());
        Intent next = StubServer.awaitNextActivity(invoice);

        assertEquals(ResideMenuActivity.class.getName(), next.getComponent().getClassName());
        JSONObject booking = stored();
        // The server keeps the reason with its outer spaces trimmed.
        assertEquals("The driver took a long way round", booking.getJSONObject("dispute").getString("msg"));
        // A dispute also sends a review, with rating 0.
        assertEquals(0, booking.getJSONObject("review").getInt("rating"));
        // The finished appointment is cleared from the passenger.
        assertNull(BaseApp.getPassenger().getCurrentAppointment());
    }

    @Test
    public void payingCashMarksTheBookingPaid() throws Exception {
        InvoiceActivity invoice = invoice(Trip.CASH);
        invoice.findViewById(R.id.pay).performClick();

        // The success alert comes in a dialog fragment after the server answers, hence the wait.
        StubServer.await(() -> shown(invoice, AlertDialogFragment.class) != null);
        AlertDialog success = (AlertDialog) shown(invoice, AlertDialogFragment.class).getDialog();
        assertEquals(invoice.getString(R.string.pay_success), message(success));
        assertEquals("1", stored().getString("payStatus"));
    }

    @Test
    public void aCardTheGatewayRefusesShowsItsMessageAndStaysUnpaid() throws Exception {
        InvoiceActivity invoice = invoice(Trip.CARD);
        // Saved after the invoice opened, as the default card that the charge uses.
        Booking.saveCard("4111111111111111", true);
        invoice.findViewById(R.id.pay).performClick();

        // payForBooking gives a trade number; the card service charges the default card under it
        Intent charge = awaitNextService(invoice);
        assertEquals(PayBillByCardService.class.getName(), charge.getComponent().getClassName());
        assertEquals(stored().getString("tradeNo"), charge.getStringExtra("tradeNo"));
        // 469 is the full amount, since this ride has no coupon and no tip.
        assertEquals(469.0, charge.getDoubleExtra("totalPrice", 0), 0);
        // Kept so the test can check later that this dialog was removed.
        AlertDialogFragment processing = shown(invoice, AlertDialogFragment.class);
        // Robolectric does not run started services, so the test runs the queued intent itself.
        Robolectric.buildIntentService(PayBillByCardService.class, charge).create().handleIntent();

        StubServer.await(() -> shown(invoice, PayBillDialogFragment.class) != null);
        String message = ((TextView) shown(invoice, PayBillDialogFragment.class).getView().findViewById(R.id.paybill_message)).getText().toString();
        // Only the end of the text is checked: the fail string follows a newline after whatever
        // comes before it.
        assertTrue(message, message.endsWith("\n" + invoice.getString(R.string.credit_card_pay_fail)));
        assertFalse(processing.isAdded());
        // payResult is written once the charge result is reported; only then does an unchanged
        // payStatus of "0" show that the booking stayed unpaid.
        StubServer.await(() -> !stored().isNull("payResult"));
        assertEquals("0", stored().getString("payStatus"));
    }

    @Test
    public void aTipAddedToACardTripIsCharged() {
        InvoiceActivity invoice = invoice(Trip.CARD);
        Booking.saveCard("4111111111111111", true);
        invoice.findViewById(R.id.invoice_driver_tip).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(9);
        StubServer.await(() -> text(invoice, R.id.invoice_total_amount).equals("NT$ 515.90"));

        invoice.findViewById(R.id.pay).performClick();
        // The tip reaches the charge: 469 + 46.90.
        assertEquals(515.9, awaitNextService(invoice).getDoubleExtra("totalPrice", 0), 0);
    }

    @Test
    public void skippingTheReviewSendsTheRatingAndReturnsToTheMainScreen() throws Exception {
        InvoiceActivity invoice = invoice(Trip.CASH);
        ((RatingBar) invoice.findViewById(R.id.invoice_driver_rating)).setRating(4);
        ((EditText) invoice.findViewById(R.id.invoice_review)).setText("Friendly and on time");

        // A click on the screen's root layout asks whether to skip the review.
        invoice.findViewById(R.id.rl_invoice).performClick();
        AlertDialog skip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(invoice.getString(R.string.skip_review_details), message(skip));
        skip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = StubServer.awaitNextActivity(invoice);

        assertEquals(ResideMenuActivity.class.getName(), next.getComponent().getClassName());
        // The rating and text entered before skipping are still sent.
        JSONObject review = stored().getJSONObject("review");
        assertEquals(4, review.getInt("rating"));
        assertEquals("Friendly and on time", review.getString("msg"));
        assertNull(BaseApp.getPassenger().getCurrentAppointment());
    }

    @Test
    public void theInvoiceTurnedWhileItLoadsKeepsOneDialogAndAnalyticsHook() {
        // Booked without invoice figures, since this test only checks that a total appears.
        bid = Trip.book(Trip.CASH);
        StubServer.control("invoice", "bid", bid);
        Intent opened = StubServer.awaitNextActivity(Trip.main().get());
        // the invoice request waits until the screen has turned
        RequestQueue held = StubServer.holdRequests();
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, opened).setup().recreate().get();
        // Released only after recreate(), so the reply reaches the recreated screen.
        held.start();
        StubServer.await(() -> text(invoice, R.id.invoice_total_amount).length() > 0);
        // Gives late callbacks time to add fragments before they are listed.
        StubServer.settle(300);
        List<String> fragments = new ArrayList<>();
        for (Fragment fragment : invoice.getFragmentManager().getFragments())
            fragments.add(fragment.getClass().getSimpleName());
        assertFalse(fragments.contains("ProgressDialogFragment"));
        // Exactly one analytics fragment: recreating the screen did not add a second.
        assertEquals(1, Collections.frequency(fragments, "FlurryAgentFragment"));
    }

    /** Books a ride, has the server end it with the invoice, and runs the invoice the main screen opens. */
    private InvoiceActivity invoice(String paymentType, String... coupons) {
        bid = Trip.book(paymentType, coupons);
        // The pickup is set to today, so the invoice dates can be built from LocalDate.now().
        StubServer.control("invoice", "bid", bid, "km", "6.2", "minutes", "75", "parking", "30", "toll", "20",
                "pickupDt", LocalDate.now() + " 10:50:30");
        ResideMenuActivity main = Trip.main().get();
        // The main screen starts the invoice when the server ends the ride; the test builds the
        // screen from that intent.
        Intent opened = StubServer.awaitNextActivity(main);
        assertEquals(InvoiceActivity.class.getName(), opened.getComponent().getClassName());
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, opened).setup().get();
        TextView total = invoice.findViewById(R.id.invoice_total_amount);
        // The total is filled when the invoice answer arrives, which signals that the other fields
        // are ready.
        StubServer.await(() -> total.length() > 0);
        return invoice;
    }

    /** The booking as the server stored it. */
    private JSONObject stored() {
        try {
            JSONArray all = Booking.bookings();
            // The loop has no bound: it ends by returning the match, or when getJSONObject runs
            // past the end and throws a JSONException, which becomes an IllegalStateException.
            for (int i = 0; ; i++)
                if (all.getJSONObject(i).getString("bid").equals(bid))
                    return all.getJSONObject(i);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Intent awaitNextService(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array carries the polled intent out of the lambda, which can capture
        // only effectively final locals; each poll takes the next queued service intent.
        StubServer.await(() -> (next[0] = shadowOf(activity).getNextStartedService()) != null);
        return next[0];
    }

    /** The dialog of that class the screen shows, if any. */
    private static <T extends DialogFragment> T shown(Activity activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.isAdded())
                return type.cast(fragment);
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the text view that holds an AlertDialog's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
