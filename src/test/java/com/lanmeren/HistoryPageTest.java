/*
 * Drives the History page through Robolectric against StubServer. setUp signs in, opens the page
 * from the side menu and waits for the current month's bookings. Each test then clicks calendar
 * arrows, grid days or list rows and checks the list, the calendar's day backgrounds, toasts,
 * alerts and started screens. Rows are matched by their date text, so the bid-to-date map built in
 * setUp is how the tests name bookings. The helpers read and tap rows through the adapter and the
 * grid directly, and either idle the main looper or poll with StubServer.await where the screen
 * answers later.
 */
package com.lanmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanmeren.appointment.Booking;
import com.lanmeren.dialog.PayBillDialogFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.DateGridFragment;

import hirondelle.date4j.DateTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Issue 9's jobs: the History page of the side menu, one day's bookings, a past invoice. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPageTest {

    private ResideMenuActivity menu;
    private ListView list;
    private CaldroidFragment calendar;
    /**
     * Maps each booking id to its apptDt text, which is also what its row shows, so a booking's
     * date serves as its row key.
     */
    private Map<Integer, String> dates;

    @Before
    public void setUp() throws JSONException {
        StubServer.start();
        dates = new HashMap<>();
        JSONArray bookings = Booking.bookings();
        for (int i = 0; i < bookings.length(); i++)
            dates.put(bookings.getJSONObject(i).getInt("bid"), bookings.getJSONObject(i).getString("apptDt"));
        menu = PageMenu.signedIn().get();
        View page = PageMenu.choose(menu, R.string.history).getView();
        list = page.findViewById(R.id.list_appointment);
        // The calendar is looked up in the activity's support fragment manager, not in the page's
        // own view.
        calendar = (CaldroidFragment) menu.getSupportFragmentManager().findFragmentById(R.id.cal_appointment_relative);
        // this month's bookings have come (it always holds 104, on the 1st)
        StubServer.await(() -> rows().contains(dates.get(104)));
    }

    @Test
    public void monthShowsItsBookingsMarkedAndChangingMonthReloads() {
        // The calendar opens on the current month, so today's month is the reference for the month
        // number and for every row's prefix.
        DateTime today = DateTime.today(TimeZone.getDefault());
        assertEquals(today.getMonth().intValue(), calendar.getMonth());
        assertTrue(rows().containsAll(List.of(dates.get(104), dates.get(105), dates.get(106))));
        // Rows are "yyyy-MM-dd HH:mm:ss" texts, so a "YYYY-MM" prefix is enough to show that each
        // one falls in this month.
        for (String row : rows())
            assertTrue(row, row.startsWith(today.format("YYYY-MM")));
        assertMarked(dates.get(104), dates.get(106));

        previousMonth();
        // This is an exact list: the previous month holds just 101 to 103, in this order.
        assertEquals(List.of(dates.get(101), dates.get(102), dates.get(103)), rows());
        // Two marks cover three bookings because 102 and 103 fall on one day, as the day-tap test
        // shows.
        assertMarked(dates.get(101), dates.get(102));

        // Two months back has no bookings, so a toast says so and the list empties.
        calendar.getLeftArrowButton().performClick();
        awaitToast("No bookings for this month.");
        assertEquals(List.of(), rows());
    }

    @Test
    public void tappingADayListsOnlyItsBookings() {
        previousMonth();
        tapDay(dates.get(102));
        // The day of 102 also lists 103, since both share that day, and leaves 101 out.
        assertEquals(List.of(dates.get(102), dates.get(103)), rows());

        calendar.getLeftArrowButton().performClick();
        awaitToast("No bookings for this month.");
        // The month's toast is cleared so that the next read can only be the day's toast.
        ShadowToast.reset();
        // Day 5 of the empty month; tapDay idles the looper, so the toast can be read without
        // waiting.
        tapDay(monthDay(5));
        assertEquals("No bookings for this day.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows());
    }

    @Test
    public void finishedBookingsOpenTheirInvoiceOrPaymentStatus() throws JSONException {
        // paid this month with a coupon; the trip ended the next day (08:36:30 to 08:03:10)
        tapRow(dates.get(104));
        InvoicePaymentDone paid = Booking.open(menu, InvoicePaymentDone.class);
        TextView total = paid.findViewById(R.id.invoice_total_amount);
        // The total fills in only when the invoice answer arrives, so it marks when the other
        // fields can be read.
        StubServer.await(() -> total.getText().length() > 0);
        String currency = BaseApp.getPassenger().getCurrencySymbol();
        assertEquals(currency + " 530.00", text(paid.findViewById(R.id.invoice_subtotal_amount)));
        assertEquals(currency + " 40.00", text(paid.findViewById(R.id.invoice_toll_amount)));
        assertEquals(currency + " 85.50", text(paid.findViewById(R.id.invoice_coupon_amount)));
        // 530 + 40 - 85.50 = 484.50.
        assertEquals(currency + " 484.50", total.getText().toString());
        // 08:36:30 to 08:03:10 the next day is 23 h 26 min 40 s; the seconds are dropped, not
        // rounded up.
        assertEquals("23H : 26M", text(paid.findViewById(R.id.invoice_duration)));

        // unpaid, cash, with a coupon: its invoice, then "Pay now"
        tapRow(dates.get(106));
        InvoicePaymentNotDone unpaid = Booking.open(menu, InvoicePaymentNotDone.class);
        TextView due = unpaid.findViewById(R.id.invoice_total_amount);
        StubServer.await(() -> due.getText().length() > 0);
        assertEquals(currency + " 50.00", text(unpaid.findViewById(R.id.invoice_coupon_amount)));
        assertEquals(currency + " 257.00", due.getText().toString());
        unpaid.findViewById(R.id.pay).performClick();
        StubServer.await(() -> unpaid.getFragmentManager().findFragmentByTag(PayBillDialogFragment.class.getSimpleName()) != null);
        View said = unpaid.getFragmentManager().findFragmentByTag(PayBillDialogFragment.class.getSimpleName()).getView();
        assertEquals("Payment successful.", text(said.findViewById(R.id.paybill_message)));
        // The server's copy of 106 is now marked paid.
        assertEquals("1", booking(106).getString("payStatus"));

        // the driver cancelled: the payment was cancelled too, and only its status shows
        tapRow(dates.get(105));
        assertEquals("Driver cancelled the appointment on " + dates.get(105),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Tapping 105 starts no screen; the alert is its only answer.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void aPastInvoiceTurnedOrLeftBeforeItComes() {
        tapRow(dates.get(104));
        // Robolectric does not start the activity itself, so the intent the tap queued is kept and
        // built once for each scenario below.
        Intent started = shadowOf(menu).getNextStartedActivity();
        // Cleared so the second scenario can show that no toast arrives after its screen is gone.
        ShadowToast.reset();

        // turned while the invoice is asked for: the new screen gets it and keeps no second
        // dialog or analytics hook
        RequestQueue held = StubServer.holdRequests();
        // recreate() runs while the request is still held, so the reply lands on the new instance.
        InvoicePaymentDone paid = Robolectric.buildActivity(InvoicePaymentDone.class, started).setup().recreate().get();
        held.start();
        TextView total = paid.findViewById(R.id.invoice_total_amount);
        StubServer.await(() -> total.getText().length() > 0);
        // Gives late callbacks time to add a second dialog or hook before the fragments are
        // listed.
        StubServer.settle(300);
        List<String> fragments = new ArrayList<>();
        for (Fragment fragment : paid.getFragmentManager().getFragments())
            fragments.add(fragment.getClass().getSimpleName());
        // Only the analytics fragment remains: the progress dialog is gone and the analytics
        // fragment was not added twice.
        assertEquals(List.of("FlurryAgentFragment"), fragments);

        // left while it is asked for: nothing comes after it
        held = StubServer.holdRequests();
        // This screen is destroyed before the held request is released.
        Robolectric.buildActivity(InvoicePaymentDone.class, started).setup().pause().stop().destroy();
        held.start();
        StubServer.settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject booking(int bid) throws JSONException {
        JSONArray bookings = Booking.bookings();
        for (int i = 0; i < bookings.length(); i++)
            if (bookings.getJSONObject(i).getInt("bid") == bid)
                return bookings.getJSONObject(i);
        throw new AssertionError("no booking " + bid);
    }

    /** Taps the left arrow and waits until the previous month's bookings show (the seed's 101 to 103). */
    private void previousMonth() {
        calendar.getLeftArrowButton().performClick();
        StubServer.await(() -> rows().contains(dates.get(101)));
    }

    private static void awaitToast(String text) {
        StubServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The date and time of each booking row below the calendar. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // The adapter counts header views first, so reading starts after them; tapRow adds them
        // back to turn a row index into a list position.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++)
            rows.add(text(adapter.getView(i, null, list).findViewById(R.id.history_row_date)));
        return rows;
    }

    private void tapRow(String apptDt) {
        int position = list.getHeaderViewsCount() + rows().indexOf(apptDt);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    /** Taps the day of the shown month's grid. */
    private void tapDay(DateTime day) {
        // calendar.getFragments() can hold several month grids, so the one showing
        // calendar.getMonth() is the one tapped.
        for (DateGridFragment grid : calendar.getFragments()) {
            CaldroidGridAdapter month = grid.getGridAdapter();
            // the middle of a grid is always in the month it shows
            if (month.getDatetimeList().get(15).getMonth() == calendar.getMonth()) {
                // Cells are keyed by midnight DateTimes, so the day passed in must have its time
                // set to zero.
                int position = month.getDatetimeList().indexOf(day);
                grid.getGridView().performItemClick(null, position, position);
                // Runs the posted click handling, and any toast it raises, before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("the shown month has no grid");
    }

    private void tapDay(String apptDt) {
        tapDay(day(apptDt));
    }

    /**
     * Midnight of the given day in the month the calendar currently shows.
     */
    private DateTime monthDay(int day) {
        return new DateTime(calendar.getYear(), calendar.getMonth(), day, 0, 0, 0, 0);
    }

    /** The day of a booking's "yyyy-MM-dd HH:mm:ss" as caldroid keys its cells. */
    private static DateTime day(String apptDt) {
        DateTime at = new DateTime(apptDt);
        // Drops the time so the value equals caldroid's midnight key for that cell.
        return new DateTime(at.getYear(), at.getMonth(), at.getDay(), 0, 0, 0, 0);
    }

    private void assertMarked(String... apptDts) {
        int blue = menu.getResources().getColor(R.color.blue);
        for (String apptDt : apptDts) {
            // An unmarked day has no entry in the map, so the check fails for it.
            Drawable mark = calendar.getBackgroundForDateTimeMap().get(day(apptDt));
            assertEquals(apptDt, blue, ((ColorDrawable) mark).getColor());
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
