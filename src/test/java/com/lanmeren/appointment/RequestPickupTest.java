/*
 * Tests the pickup request screen's error paths under Robolectric against a local stub server.
 * Each test opens the home screen through the Booking helpers and makes a cash request from the
 * booking panel. It then drives the RequestPickup activity that the home screen starts. Driver
 * answers are set with StubServer.control before the request goes out. Results are judged on three
 * things: the dialogs shown, the activity result, and the server's stored bookings, whose count is
 * read before and after.
 */
package com.lanmeren.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.StubServer;
import com.lanmeren.charter.CharterCar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** The request's rules and error paths: no drivers, every driver refusing, cancelling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Booking.Geo.class)
public class RequestPickupTest {

    @Before
    public void setUp() {
        // Runs before every test, ahead of any control call that sets how drivers answer.
        StubServer.start();
    }

    /** Picks cash on the panel and presses request. */
    private static void requestPayingCash(View panel) {
        // Taps in this order: card-info row, cash option, then the request button, so cash is
        // already chosen when the request is made.
        panel.findViewById(R.id.relative_card_info).performClick();
        panel.findViewById(R.id.payment_cash).performClick();
        panel.findViewById(R.id.request_pick_up_here).performClick();
    }

    /** The last alert shown, which must say this. */
    private static AlertDialog dialogSaying(String message) {
        // Only the most recent alert is checked, so an earlier dialog with the same text would not
        // satisfy this.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the OK click posted, so the result code and screen
        // state checked afterwards are already settled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noDriversNearShowsANoticeNotACrash() throws Exception {
        ResideMenuActivity home = Booking.home();
        int bookings = Booking.bookings().length();
        // a request with no driver to ask shows the no-drivers notice and closes
        requestPayingCash(Booking.panel(home).getView());
        // The intent the home screen started is reused, and its driver-list extra is replaced with
        // an empty list so no driver is asked.
        Intent started = shadowOf(home).getNextStartedActivity();
        started.putExtra("my_drivers", new ArrayList<String>());
        // setup() runs create, start and resume, so the screen has read its driver list and shown
        // the notice by the time this returns.
        RequestPickup request = Robolectric.buildActivity(RequestPickup.class, started).setup().get();
        pressOk(dialogSaying(home.getString(R.string.no_drivers_found)));
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        // and so does one with no list at all
        started.removeExtra("my_drivers");
        request = Robolectric.buildActivity(RequestPickup.class, started).setup().get();
        pressOk(dialogSaying(home.getString(R.string.no_drivers_found)));
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        // The unchanged count shows that neither no-driver case stored a booking.
        assertEquals(bookings, Booking.bookings().length());
    }

    @Test
    public void everyDriverRefusingShowsTheServersMessageOnce() throws Exception {
        ResideMenuActivity home = Booking.home();
        // Every driver the stub knows here is told to refuse, so the request runs out of drivers
        // and the all-busy message comes back.
        for (String driver : new String[]{"driver.chen@example.com", "driver.lin@example.com", "driver.huang@example.com"})
            StubServer.control("driver", "email", driver, "answer", "refuse");
        requestPayingCash(Booking.panel(home).getView());
        RequestPickup request = Booking.open(home, RequestPickup.class);
        // The refusal arrives asynchronously from the stub, so the test waits for an alert before
        // reading it.
        StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        pressOk(dialogSaying(home.getString(R.string.all_driver_busy)));
        Booking.giveBack(home, request);

        // an immediate booking: the panel closes with no later-booking message after the dialog
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(home.getSupportFragmentManager().findFragmentByTag(AppointmentEditorFragment.class.getSimpleName()));
        assertFalse(BaseApp.getPassenger().isOnAppointment());
    }

    @Test
    public void laterBookingRefusedByEveryDriverReturnsTheMessageToThePanel() throws Exception {
        ResideMenuActivity home = Booking.home();
        Booking.chooseService(home, "Van");
        StubServer.control("driver", "email", "driver.tsai@example.com", "answer", "refuse");
        View panel = Booking.panel(home).getView();
        // the package as the charter screen hands it back, for the day after tomorrow
        panel.findViewById(R.id.charter_bar).performClick();
        Intent charter = shadowOf(home).getNextStartedActivity();
        assertEquals(CharterCar.class.getName(), charter.getComponent().getClassName());
        // The booking time is now plus 2 × 86,400,000 ms (two days), formatted with the hour fixed
        // at 10:00:00.
        shadowOf(home).receiveResult(charter, Activity.RESULT_OK, new Intent()
                .putExtra("content", "Taipei city highlights\n6 hr\n3600 NTD").putExtra("tripId", "3")
                .putExtra("booking_time", new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.US)
                        .format(new Date(System.currentTimeMillis() + 2 * 86_400_000L))));
        requestPayingCash(panel);
        RequestPickup request = Booking.open(home, RequestPickup.class);
        StubServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        pressOk(dialogSaying(home.getString(R.string.all_driver_busy)));
        Booking.giveBack(home, request);

        // The panel shows the all-busy message again after the result is given back, which makes
        // two dialogs in all, unlike the immediate case.
        dialogSaying(home.getString(R.string.all_driver_busy));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void longPressOnCancelWithdrawsTheRequest() throws Exception {
        ResideMenuActivity home = Booking.home();
        int bookings = Booking.bookings().length();
        StubServer.control("driver", "email", "driver.chen@example.com", "answer", "wait");
        requestPayingCash(Booking.panel(home).getView());
        RequestPickup request = Booking.open(home, RequestPickup.class);
        // Waits until the stub's state lists at least one offer, so the cancel below withdraws a
        // request a driver already holds.
        StubServer.await(() -> StubServer.control("state").contains("\"offers\": [{"));

        // The label switches to cancelling as soon as the long press lands, before the server
        // answers.
        request.findViewById(R.id.btn_cancel).performLongClick();
        assertEquals(request.getString(R.string.cancelling), ((TextView) request.findViewById(R.id.request)).getText().toString());
        StubServer.await(request::isFinishing);
        assertEquals(home.getString(R.string.booking_request_cancelled), ShadowToast.getTextOfLatestToast());
        // the withdrawn request is offered to no other driver afterwards
        StubServer.settle(1500);
        assertEquals(bookings, Booking.bookings().length());
        assertFalse(BaseApp.getPassenger().isOnAppointment());
    }
}
