/*
 * Robolectric tests of the Coupons page in the side menu. `setUp` signs in, opens the page and
 * waits until the summary line has text, which is when the list has loaded. The tests compare the
 * summary counts, the order, values, states and colours of the rows, the results of redeeming
 * codes, the look for another passenger with no expired coupon, and the detail screen. Expected
 * end days come from the server's own state through `passenger` and `endDays`, so they match
 * whatever dates the server seeded. `row` scrolls before reading, because a RecyclerView only
 * binds the rows it lays out.
 */
package com.lanmeren.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeren.PageMenu;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.StubServer;
import com.lanmeren.appointment.Booking;
import com.lanmeren.dialog.AlertDialogSupportFragment;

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

import java.util.HashMap;
import java.util.Map;

/** Issue 10's jobs: the Coupons page of the side menu, redeeming a code, a coupon's detail. */
@RunWith(RobolectricTestRunner.class)
public class CouponsPageTest {

    /**
     * ARGB colours of a row's top strip: yellow for a usable coupon, grey for an expired or used
     * one.
     */
    private static final int YELLOW = 0xFFFFCC33;
    private static final int GREY = 0xFFCCCCCC;

    private ResideMenuActivity menu;
    private View page;
    private RecyclerView list;
    private TextView summary;

    @Before
    public void setUp() {
        StubServer.start();
        menu = PageMenu.signedIn().get();
        page = PageMenu.choose(menu, R.string.coupon).getView();
        list = page.findViewById(R.id.show_coupons_list);
        summary = page.findViewById(R.id.show_coupons);
        // The summary is empty until the coupons arrive, so its first text marks the end of
        // loading.
        StubServer.await(() -> summary.getText().length() > 0);
    }

    @Test
    public void couponsPageListsValuesEndDatesStatesAndCounts() throws JSONException {
        Map<String, String> ends = endDays();
        // The summary gives the total, the usable count and the expired count: 4 in all, 2 usable,
        // 1 expired, and so 1 used.
        assertEquals("共4張 可用2張 過期1張", summary.getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        // usable first, then expired and used, each in the colours of its state
        assertRow(0, "NT$ 100 off", ends.get("CP1001"), "Available", YELLOW);
        assertRow(1, "15% off", ends.get("CP1002"), "Available", YELLOW);
        assertRow(2, "10% off", ends.get("CP1004"), "Expired", GREY);
        assertRow(3, "NT$ 50 off", ends.get("CP1003"), "Used", GREY);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void redeemingACodeAddsItAtTheTopOrShowsTheServersMessage() throws JSONException {
        redeem("NOSUCHCODE");
        StubServer.await(() -> ShadowToast.getLatestToast() != null);
        // An unknown code shows the server's own message as a toast.
        assertEquals("This coupon has expired or is not available at the moment.", ShadowToast.getTextOfLatestToast());

        // The toast record is cleared so the next wait sees only the toast the empty code
        // produces.
        ShadowToast.reset();
        redeem("");
        StubServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A mandatory field is missing.", ShadowToast.getTextOfLatestToast());
        // Neither failed redemption changes the counts.
        assertEquals("共4張 可用2張 過期1張", summary.getText().toString());

        // Spaces around the code do not stop it from being redeemed; the counts rise to 5 in all
        // and 3 usable.
        redeem(" WELCOME100 ");
        StubServer.await(() -> summary.getText().toString().equals("共5張 可用3張 過期1張"));
        AlertDialogSupportFragment said = (AlertDialogSupportFragment) menu.getSupportFragmentManager()
                .findFragmentByTag(AlertDialogSupportFragment.class.getSimpleName());
        assertTrue(said.isAdded());
        assertTrue(said.getDialog().isShowing());
        // The redeemed coupon is taken as the first in the server's coupon array, and its code is
        // then used to look up its end day.
        String newCode = ((JSONObject) passenger().getJSONArray("coupons").get(0)).getString("code");
        assertRow(0, "NT$ 100 off", endDays().get(newCode), "Available", YELLOW);
        // the expired coupon is still told apart after the list was loaded again
        assertRow(3, "10% off", endDays().get("CP1004"), "Expired", GREY);
    }

    @Test
    public void usableCouponsAreYellowWhenNoneHasExpired() {
        // the other seeded passenger, with one usable coupon and none expired, signs in
        PageMenu.choose(menu, R.string.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubServer.await(menu::isFinishing);
        // The sign-in call gives the intent that starts the menu signed in as the second
        // passenger.
        menu = Robolectric.buildActivity(ResideMenuActivity.class, StubServer.signIn("rider2@example.com", "secret456")).setup().get();
        page = PageMenu.choose(menu, R.string.coupon).getView();
        list = page.findViewById(R.id.show_coupons_list);
        TextView counts = page.findViewById(R.id.show_coupons);
        StubServer.await(() -> counts.getText().length() > 0);
        // 1 coupon in all, 1 usable and 0 expired.
        assertEquals("共1張 可用1張 過期0張", counts.getText().toString());
        assertEquals(YELLOW, ((ColorDrawable) row(0).findViewById(R.id.coupon_backcolor_top).getBackground()).getColor());
    }

    @Test
    public void tappingACouponShowsItsDetailUntilTapped() throws JSONException {
        // Row 1 is CP1002, the 15% coupon, because usable coupons are listed first.
        row(1).performClick();
        CouponDetail detail = Booking.open(menu, CouponDetail.class);
        assertEquals("15% off", text(detail.findViewById(R.id.coupon_price)));
        assertEquals(endDays().get("CP1002"), text(detail.findViewById(R.id.coupon_endtDate)));
        assertEquals("Available", text(detail.findViewById(R.id.coupon_isUse)));
        assertEquals("Pay 85% of the fare", text(detail.findViewById(R.id.coupon_content)));

        // Tapping the detail's coupon area closes the detail screen.
        detail.findViewById(R.id.rl_coupon).performClick();
        assertTrue(detail.isFinishing());
    }

    private void redeem(String code) {
        ((EditText) page.findViewById(R.id.etCoupon)).setText(code);
        page.findViewById(R.id.btCoupon).performClick();
    }

    /** The row at the position, scrolled into view as a person would. */
    private View row(int position) {
        // Scrolling and then idling lets the RecyclerView lay out and bind the row; without that,
        // `findViewHolderForAdapterPosition` returns null for an unbound position.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void assertRow(int position, String value, String endDay, String state, int colour) {
        View row = row(position);
        assertEquals(value, text(row.findViewById(R.id.value)));
        assertEquals(endDay, text(row.findViewById(R.id.endDay)));
        assertEquals(state, text(row.findViewById(R.id.isUsed)));
        // The top strip's background must be a ColorDrawable, or the cast fails.
        assertEquals(colour, ((ColorDrawable) row.findViewById(R.id.coupon_backcolor_top).getBackground()).getColor());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static JSONObject passenger() throws JSONException {
        // Reads the server's whole state and finds the passenger signed in by `setUp` by email.
        JSONArray passengers = new JSONObject(StubServer.control("state")).getJSONArray("passengers");
        for (int i = 0; i < passengers.length(); i++)
            if (StubServer.EMAIL.equals(passengers.getJSONObject(i).getString("email")))
                return passengers.getJSONObject(i);
        throw new AssertionError("no seeded passenger");
    }

    /** The end day (yyyy-MM-dd) of each of the passenger's coupons, by code, as the server holds them. */
    private static Map<String, String> endDays() throws JSONException {
        Map<String, String> ends = new HashMap<>();
        JSONArray coupons = passenger().getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++)
            ends.put(coupons.getJSONObject(i).getString("code"), coupons.getJSONObject(i).getString("endDay").substring(0, 10));
        return ends;
    }
}
