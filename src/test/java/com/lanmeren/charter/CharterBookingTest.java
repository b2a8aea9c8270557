/*
 * Robolectric tests of booking a van charter package for later. Each test starts from the home
 * screen's booking panel or from a charter screen built directly. The later-booking tests share
 * one path: the charter bar starts CharterCar, then `bookLater` searches for a trip and taps its
 * book-later button, and the date dialog sets the day. The chosen package then goes back to the
 * home panel, where pickup is requested and the stored booking and its reminder alarm are checked.
 * Other tests check that the date dialog closes after a rotation, that a tapped star survives a
 * rebind, and that a trip page given no trip removes itself.
 */
package com.lanmeren.charter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.StubServer;
import com.lanmeren.appointment.Booking;
import com.lanmeren.appointment.RequestPickup;
import com.lanmeren.dialog.SelectDateDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/** Issue 5, job 4: a charter package from the booking panel, booked for later. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Booking.Geo.class)
public class CharterBookingTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test's requests find the stub server already up.
        StubServer.start();
    }

    @Test
    public void bookACharterPackageForLater() throws Exception {
        ResideMenuActivity home = Booking.home();
        // The charter bar is tapped only after the "Van" service is chosen, so the charter screen
        // is opened from that service's panel.
        Booking.chooseService(home, "Van");
        View panel = Booking.panel(home).getView();
        panel.findViewById(R.id.charter_bar).performClick();

        // `bookLater` needs the charter screen in hand; it leaves the date dialog showing under
        // its class's simple name as tag.
        CharterCar charter = Booking.open(home, CharterCar.class);
        bookLater(charter);

        // The appointment is two days from now; for example, opened on the 10th, the picker is set
        // to the 12th at 10:00.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        // The dialog is found by the tag it was shown under, so this lookup breaks if the dialog
        // is shown under any other tag.
        Dialog picker = ((DialogFragment) charter.getSupportFragmentManager()
                .findFragmentByTag(SelectDateDialog.class.getSimpleName())).getDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(10);
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(0);
        // Tapping set confirms the date, and the charter screen then hands its result back through
        // `giveBack` to the home panel.
        picker.findViewById(R.id.btnSet).performClick();
        Booking.giveBack(home, charter);
        // The panel shows the chosen package as three lines: name, duration and price.
        assertEquals("Taipei city highlights\n6 hr\n3600 NTD",
                ((TextView) panel.findViewById(R.id.trip_package_content)).getText().toString());

        // Card info, then cash, then the pickup request: the booking is placed with cash, and the
        // request runs in its own RequestPickup screen.
        panel.findViewById(R.id.relative_card_info).performClick();
        panel.findViewById(R.id.payment_cash).performClick();
        panel.findViewById(R.id.request_pick_up_here).performClick();
        RequestPickup request = Booking.open(home, RequestPickup.class);
        // Waits until the request screen finishes, that is, until its exchange with the server is
        // over, before the result is handed back.
        StubServer.await(request::isFinishing);
        Booking.giveBack(home, request);

        // the nearest van refused, the next took the package for that date (errNum 78)
        JSONObject stored = Booking.lastBooking();
        assertEquals("driver.tsai@example.com", stored.getString("email"));
        assertEquals("3", stored.getString("tripId"));
        // The pattern puts a literal 10:00:00 after the date, which matches the 10 o'clock set in
        // the picker two days ahead.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.US).format(when.getTime()), stored.getString("apptDt"));
        assertEquals(home.getString(R.string.thanks_for_the_booking),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // and a reminder one hour before
        when.set(Calendar.HOUR_OF_DAY, 9);
        // Minutes, seconds and milliseconds are zeroed so the exact millisecond comparison below
        // can match; a 10:00 booking gives an alarm at 09:00:00.000.
        when.set(Calendar.MINUTE, 0);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        // `anyMatch` is used because other alarms, such as ones for earlier times, may be
        // scheduled too; only the hour-before one is required.
        assertTrue(shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
                .stream().anyMatch(alarm -> alarm.getTriggerAtMs() == when.getTimeInMillis()));
    }

    @Test
    public void theDatePickerShownAgainAfterARotationCloses() {
        ResideMenuActivity home = Booking.home();
        Booking.chooseService(home, "Van");
        Booking.panel(home).getView().findViewById(R.id.charter_bar).performClick();
        // Built through an ActivityController from the intent the home screen started, so the
        // charter screen can be recreated below.
        ActivityController<CharterCar> charter = Robolectric.buildActivity(CharterCar.class, shadowOf(home).getNextStartedActivity()).setup();
        bookLater(charter.get());

        // `recreate` acts as a rotation; the fragment manager restores the date dialog under the
        // same tag, and it is that restored dialog which is tested.
        charter.recreate();
        DialogFragment picker = (DialogFragment) charter.get().getSupportFragmentManager()
                .findFragmentByTag(SelectDateDialog.class.getSimpleName());
        picker.getDialog().findViewById(R.id.btnSet).performClick();
        // Idling the main looper runs the pending dismissal, so `isAdded` reflects the dialog's
        // removal.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
    }

    /** Picks the one trip found for "Taipei" and taps its book-later button. */
    private static void bookLater(CharterCar charter) {
        // pages for the config's two trip types; the first lists a header, then its three trips;
        // searched, its one match is the third trip
        ViewPager pages = charter.findViewById(R.id.view_pager);
        // Waits until the pager has an adapter and its list holds one header plus three trips, the
        // first page's full list, before searching.
        StubServer.await(() -> pages.getAdapter() != null && pages.findViewById(R.id.list) != null
                && ((RecyclerView) pages.findViewById(R.id.list)).getAdapter().getItemCount() == 1 + 3);
        assertEquals(2, pages.getAdapter().getCount());
        ((EditText) charter.findViewById(R.id.search)).setText("Taipei");
        // After the search the list holds the header at position 0 and the single match at 1, so
        // position 1 is the Taipei trip.
        Booking.row((RecyclerView) pages.findViewById(R.id.list), 1).performClick();
        // Idling lets the fragment transaction run, which adds CharterCarContent before it is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        View content = charter.getSupportFragmentManager().findFragmentByTag(CharterCarContent.class.getSimpleName()).getView();
        ArrayList<View> later = new ArrayList<>();
        // The book-later button is found by its label text; the first view with that text is the
        // one tapped.
        content.findViewsWithText(later, charter.getString(R.string.booking_book_later), View.FIND_VIEWS_WITH_TEXT);
        later.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStarStaysAsTappedWhenTheListIsShownAgain() {
        // Built on its own rather than from the home panel, because this test needs only the trip
        // list.
        CharterCar charter = Robolectric.buildActivity(CharterCar.class).setup().get();
        ViewPager pages = charter.findViewById(R.id.view_pager);
        StubServer.await(() -> pages.getAdapter() != null && pages.findViewById(R.id.list) != null
                && ((RecyclerView) pages.findViewById(R.id.list)).getAdapter().getItemCount() == 1 + 3);
        RecyclerView list = pages.findViewById(R.id.list);
        EditText search = charter.findViewById(R.id.search);
        // a star tapped on, then off, stays so when a search binds the rows again
        for (boolean starred : new boolean[]{true, false}) {
            Booking.row(list, 1).findViewById(R.id.star).performClick();
            // Setting and then clearing the search filters the list and restores it, so row 1 is
            // bound anew from the adapter's data.
            search.setText("Taipei");
            search.setText("");
            assertEquals(starred, Booking.row(list, 1).findViewById(R.id.star).isSelected());
        }
    }

    @Test
    public void aTripPageWithoutATripClosesItself() {
        CharterCar charter = Robolectric.buildActivity(CharterCar.class).setup().get();
        // A content fragment created with no trip given to it; once the transaction runs, it is
        // expected to remove itself.
        CharterCarContent content = new CharterCarContent();
        charter.changeFragment(content);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(content.isAdded());
    }
}
