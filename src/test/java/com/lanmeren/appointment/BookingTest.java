/*
 * Drives the booking panel end to end on the signed-in home page, with the stub server as the
 * backend and Booking.Geo answering every Geocoder lookup with the point's coordinates. Each test
 * opens the panel from the pickup bar and sets payment, places or a promo code. Any screen the
 * panel starts is run through Booking.open and its result handed back with Booking.giveBack. The
 * test then checks what the panel shows and what the server stored, read newest-last through
 * Booking.lastBooking.
 */
package com.lanmeren.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeren.BaseApp;
import com.lanmeren.FareQuoteActivity;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.StubServer;
import com.lanmeren.core.CurrentAppointment;
import com.lanmeren.dialog.PromoCodeDialogFragment;
import com.lanmeren.payment.ChangeCardActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Issue 5's jobs, each from the home page's pickup bar through the booking panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Booking.Geo.class)
public class BookingTest {

    @Before
    public void setUp() {
        // Runs before each test, since Booking.home signs in against this server and every
        // stored-booking check reads its state.
        StubServer.start();
    }

    /**
     * Cash is chosen by opening the payment choice (relative_card_info) and tapping payment_cash;
     * the server stores it as payType "2", while the card tests below expect "1".
     */
    @Test
    public void bookARideNowPayingCash() throws Exception {
        ResideMenuActivity home = Booking.home();
        View panel = Booking.panel(home).getView();
        panel.findViewById(R.id.relative_card_info).performClick();
        panel.findViewById(R.id.payment_cash).performClick();
        // the pickup changed on the panel is the one booked
        panel.findViewById(R.id.relative_pickup_location).performClick();
        // The search screen was started from home, so home is the host its result goes back to;
        // the panel's pickup text is read only after that hand-back.
        Booking.search(home, "taipei 101");
        String pickup = ((TextView) panel.findViewById(R.id.pickup_location_address)).getText().toString();
        panel.findViewById(R.id.request_pick_up_here).performClick();

        // RequestPickup is run only once the request tap has started it, and its result is handed
        // back only after it is finishing, so home gets its final result code.
        RequestPickup request = Booking.open(home, RequestPickup.class);
        StubServer.await(request::isFinishing);
        Booking.giveBack(home, request);

        // the nearest taxi took it: it is the passenger's current appointment, as the server has it
        CurrentAppointment current = BaseApp.getPassenger().getCurrentAppointment();
        // The newest stored booking is the last element, since bookings come oldest first.
        JSONObject stored = Booking.lastBooking();
        assertEquals("driver.chen@example.com", current.getDriverEmail());
        assertEquals(stored.getString("apptDt"), current.getDate());
        assertEquals("2", stored.getString("payType"));
        assertEquals("Taipei 101 No. 7, Section 5, Xinyi Road, Xinyi District, Taipei City, Taiwan 110", pickup);
        assertEquals(pickup, stored.getString("addr1"));
        // 25.033976 is the searched place's latitude, not the 25.0339 device fix, so the booking
        // carries the point from the search.
        assertEquals(25.033976, stored.getDouble("pickLat"), 1e-6);
        // Once the booking is taken, the panel's fragment is no longer in home's fragment manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(AppointmentEditorFragment.class.getSimpleName()));
    }

    @Test
    public void promoCodeGoesWithTheBooking() throws Exception {
        ResideMenuActivity home = Booking.home();
        Booking.saveCard("4111111111111111", true); // the one saved card, the default
        View panel = Booking.panel(home).getView();
        panel.findViewById(R.id.relative_card_info).performClick();
        panel.findViewById(R.id.payment_card).performClick();
        // Only the last four digits show: 4111111111111111 is shown as **** **** **** 1111.
        assertEquals("**** **** **** 1111", ((TextView) panel.findViewById(R.id.card_info)).getText().toString());
        panel.findViewById(R.id.promo_code).performClick();
        // Idling runs the pending fragment transaction, so the promo dialog can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();

        PromoCodeDialogFragment dialog = (PromoCodeDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(PromoCodeDialogFragment.class.getSimpleName());
        RecyclerView coupons = dialog.getView().findViewById(R.id.recycle_view);
        // The adapter is only set once the coupon list has its answer.
        StubServer.await(() -> coupons.getAdapter() != null);
        // the passenger's usable coupons: CP1001 and CP1002, not the used or the expired one
        assertEquals(2, coupons.getAdapter().getItemCount());
        // Booking.row lays the list out at 480×800 first; without a layout pass the list has no
        // child views to click.
        Booking.row(coupons, 0).performClick();
        assertEquals("NT$ 100 off", ((TextView) panel.findViewById(R.id.promo_code)).getText().toString());

        panel.findViewById(R.id.request_pick_up_here).performClick();
        // Here RequestPickup's result is not handed back; only the stored booking is checked.
        StubServer.await(Booking.open(home, RequestPickup.class)::isFinishing);
        JSONObject stored = Booking.lastBooking();
        assertEquals("1", stored.getString("payType"));
        // The stored discount carries the coupon's server text, which is not the label the panel
        // shows.
        assertEquals("NT$100 off any ride", stored.getJSONObject("discount").getString("depiction"));
    }

    @Test
    public void closingThePromoCodeListBeforeItAnswersIsQuiet() {
        ResideMenuActivity home = Booking.home();
        Booking.saveCard("4111111111111111", true);
        View panel = Booking.panel(home).getView();
        panel.findViewById(R.id.relative_card_info).performClick();
        panel.findViewById(R.id.payment_card).performClick();
        // The reset comes before the promo_code tap, so the list's request is made after the
        // session is gone.
        StubServer.control("reset"); // the session ends on the server, so the list's request fails
        panel.findViewById(R.id.promo_code).performClick();
        FragmentManager fragments = home.getSupportFragmentManager();
        // Executing pending transactions adds the dialog fragment now, before any looper task, and
        // with it the request's answer, gets to run.
        fragments.executePendingTransactions();

        // back, and the list is gone before the answer comes; on a device an uncaught error ends the app
        PromoCodeDialogFragment dialog = (PromoCodeDialogFragment) fragments.findFragmentByTag(PromoCodeDialogFragment.class.getSimpleName());
        dialog.getDialog().onBackPressed();
        // Main-looper tasks run one at a time, stopping as soon as the dialog is detached, so the
        // request's failure is still to come when the handler below is installed.
        while (dialog.isAdded()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            fragments.executePendingTransactions();
        }
        List<Throwable> uncaught = new ArrayList<>();
        // Errors thrown on this thread while settling are collected here instead of reaching the
        // runner.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            StubServer.settle(1000);
        } finally {
            // Resetting to null in finally gives later code on this thread the default handling,
            // even if settling throws.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // An empty list means the failed answer reached the detached list without throwing.
        assertEquals(List.of(), uncaught);
    }

    @Test
    public void payByACardChosenFromTheSavedOnes() throws Exception {
        ResideMenuActivity home = Booking.home();
        // Neither card is saved as the default, which is what makes the panel offer the saved
        // cards.
        Booking.saveCard("4111111111111111", false);
        Booking.saveCard("5555555555554444", false);
        View panel = Booking.panel(home).getView();
        panel.findViewById(R.id.relative_card_info).performClick();
        // With no default card this tap starts ChangeCardActivity for a result; requestCode &
        // 0xffff keeps the low 16 bits, since the support library packs the starting fragment's
        // index into the upper ones.
        panel.findViewById(R.id.payment_card).performClick();

        // no default card: the saved cards are offered (request 17)
        assertEquals(17, shadowOf(home).peekNextStartedActivityForResult().requestCode & 0xffff);
        ChangeCardActivity cards = Booking.open(home, ChangeCardActivity.class);
        ListView list = cards.findViewById(R.id.change_cards_list_view);
        // Position 1 is the second saved card, 5555555555554444, hence "4444" on the panel.
        list.performItemClick(null, 1, 1);
        Booking.giveBack(home, cards);
        assertEquals("**** **** **** 4444", ((TextView) panel.findViewById(R.id.card_info)).getText().toString());

        panel.findViewById(R.id.request_pick_up_here).performClick();
        StubServer.await(Booking.open(home, RequestPickup.class)::isFinishing);
        assertEquals("1", Booking.lastBooking().getString("payType"));
        // The card picked for this booking becomes the device's default card.
        assertEquals("4444", BaseApp.getCardManager().getDefaultCard().getLast4());
    }

    @Test
    public void fareQuoteShowsTheServersFareAndReturnsBothEnds() {
        ResideMenuActivity home = Booking.home();
        View panel = Booking.panel(home).getView();
        // no drop-off yet: the address search comes first, then the quote
        panel.findViewById(R.id.fare_promo_layouy).performClick();
        // With no drop-off set, the fare tap starts the address search first; the quote screen is
        // started only after its result is handed back.
        Booking.search(home, "Taipei Main Station");

        FareQuoteActivity quote = Booking.open(home, FareQuoteActivity.class);
        TextView fare = quote.findViewById(R.id.fare_amount);
        // The fare text stays empty until the quote arrives.
        StubServer.await(() -> fare.length() > 0);
        assertEquals("201.00 NTD", fare.getText().toString());
        assertEquals("5.02 km", ((TextView) quote.findViewById(R.id.fare_distance)).getText().toString());

        quote.findViewById(R.id.fare_done).performClick();
        // Handing the finished quote back sets the panel's drop-off to the searched station.
        Booking.giveBack(home, quote);
        assertEquals("Taipei Main Station No. 3, Beiping West Road, Zhongzheng District, Taipei City, Taiwan 100",
                ((TextView) panel.findViewById(R.id.dropoff_location_address)).getText().toString());
    }

    @Test
    public void aDropOffChangedOnTheFareQuoteIsBooked() throws Exception {
        ResideMenuActivity home = Booking.home();
        View panel = Booking.panel(home).getView();
        panel.findViewById(R.id.fare_promo_layouy).performClick();
        Booking.search(home, "Taipei Main Station");
        FareQuoteActivity quote = Booking.open(home, FareQuoteActivity.class);
        quote.findViewById(R.id.fare_dropoff_address).performClick();
        // The host is the quote screen here, so the second search's result goes to the quote, not
        // to home.
        Booking.search(quote, "Songshan Airport");
        quote.findViewById(R.id.fare_done).performClick();
        Booking.giveBack(home, quote);
        String dropOff = ((TextView) panel.findViewById(R.id.dropoff_location_address)).getText().toString();
        // Only the prefix is checked here; the full text shown is then compared with what the
        // server stores.
        assertTrue(dropOff.startsWith("Taipei Songshan Airport"));

        panel.findViewById(R.id.relative_card_info).performClick();
        panel.findViewById(R.id.payment_cash).performClick();
        panel.findViewById(R.id.request_pick_up_here).performClick();
        StubServer.await(Booking.open(home, RequestPickup.class)::isFinishing);
        // dropAddr1 holds the drop-off changed on the quote screen, not the first search's
        // station.
        assertEquals(dropOff, Booking.lastBooking().getString("dropAddr1"));
    }

    @Test
    public void aPanelAttachedAgainIgnoresTaps() {
        ResideMenuActivity home = Booking.home();
        View panel = Booking.panel(home).getView();
        ViewGroup frame = (ViewGroup) panel.getParent();
        frame.removeView(panel);
        // Removing and re-adding the panel's view detaches it and attaches it again to the same
        // frame.
        frame.addView(panel);
        panel.findViewById(R.id.relative_card_info).performClick();
        // choose_payment_screen stays GONE: after the reattach the card-info tap has no effect.
        assertEquals(View.GONE, panel.findViewById(R.id.choose_payment_screen).getVisibility());
    }
}
