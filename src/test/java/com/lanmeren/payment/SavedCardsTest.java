/*
 * Robolectric tests of the Payment page in the side menu: listing saved cards, adding one through
 * AddCardActivity, and choosing the default one in ChangeCardActivity. `setUp` keeps the menu's
 * ActivityController so that `open` can pause and stop the menu when it starts a screen, and
 * `backToPage` can restart it. That makes the page refresh its list the way it would when the user
 * comes back. `addCard` chains `open`, the typing helpers and the save button, and returns the add
 * screen for the caller to check. Saved cards are read back through BaseApp's card manager and
 * from the shared preferences the add screen writes.
 */
package com.lanmeren.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeren.BaseApp;
import com.lanmeren.PageMenu;
import com.lanmeren.R;
import com.lanmeren.ResideMenuActivity;
import com.lanmeren.StubServer;
import com.lanmeren.appointment.Booking;
import com.lanmeren.dialog.ErrorDialogFragment;
import com.bralavel.common.model.CreditCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Issue 6's jobs: the Payment page of the side menu, adding a card, choosing the default card. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardsTest {

    /**
     * The controller, not just the activity, so the menu can be driven through stop and restart.
     */
    private ActivityController<ResideMenuActivity> menu;
    private View page;

    @Before
    public void setUp() {
        StubServer.start();
        menu = PageMenu.signedIn();
        page = PageMenu.choose(menu.get(), R.string.payment).getView();
    }

    @Test
    public void paymentPageListsSavedCardsOrSaysThereAreNone() {
        TextView none = page.findViewById(R.id.payment_no_cards);
        // With no saved card, the page shows the no-cards text.
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("You have no saved cards.", none.getText().toString());

        // A 16-digit number starting 4111, December 2031, CVC 123: a card the form accepts, and a
        // Visa.
        AddCardActivity add = addCard(page.findViewById(R.id.payment_add_card), "4111", "1111", "1111", "1111", "12", "2031", "123");
        // A finishing screen means the card was saved.
        assertTrue(add.isFinishing());
        backToPage();

        assertEquals(View.GONE, none.getVisibility());
        // The saved card's row shows its type and only its last four digits.
        assertEquals(List.of("VISA **** 1111"), rows(page.findViewById(R.id.payment_cards_list)));
    }

    @Test
    public void addCardKeepsTheFormOnErrorsAndSavesAValidCardEncrypted() {
        // an invalid number: the error dialog, and the form stays with what was typed
        AddCardActivity add = addCard(page.findViewById(R.id.payment_add_card), "1234", "5678", "9012", "3456", "7", "2031", "123");
        // The error dialog is shown under the tag "error".
        DialogFragment error = (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("error");
        assertTrue(error instanceof ErrorDialogFragment);
        assertEquals("This is not a valid card.", shadowOf((AlertDialog) error.getDialog()).getMessage().toString());
        assertFalse(add.isFinishing());
        // It is dismissed so the alert checked next is a new one.
        error.dismiss();

        // an empty field (no CVC): an alert, and still nothing saved
        type(add, R.id.number1, "5555", R.id.number2, "5555", R.id.number3, "5555", R.id.number4, "4444");
        type(add, R.id.add_card_cvv, "");
        add.findViewById(R.id.su_two_next_button_add).performClick();
        assertEquals("Please fill in all fields.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(add.isFinishing());
        assertEquals("5555", ((EditText) add.findViewById(R.id.number1)).getText().toString());
        // No card reaches the card manager while a field is empty.
        assertTrue(BaseApp.getCardManager().getCards().isEmpty());

        // the CVC typed: month "7" is saved as "07", the card is stored encrypted and the screen closes
        typeCvc(add, "321");
        add.findViewById(R.id.su_two_next_button_add).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<CreditCard> cards = BaseApp.getCardManager().getCards();
        assertEquals(1, cards.size());
        assertEquals("5555555555554444", cards.get(0).getNumber());
        // The month typed as "7" is stored padded to two digits.
        assertEquals("07", cards.get(0).getExpiryMonth());
        assertEquals(CreditCard.CardType.MASTER_CARD, cards.get(0).getType());
        // The card manager's storage is the "carbar_card" preferences under the key "cards".
        String stored = add.getSharedPreferences("carbar_card", Context.MODE_PRIVATE).getString("cards", "");
        assertFalse(stored.isEmpty());
        // Neither the number's digits nor the word "number" appear in what was written, so the
        // stored text is not plain JSON of the card.
        assertFalse(stored.contains("5555") || stored.contains("number"));
    }

    @Test
    public void choosingACardMakesItTheDefaultOnThePaymentPage() {
        addCard(page.findViewById(R.id.payment_add_card), "4111", "1111", "1111", "1111", "12", "2031", "123");
        backToPage();

        // The button's host is the menu, so `open` stops the menu first.
        ChangeCardActivity change = open(page.findViewById(R.id.payment_change_default), ChangeCardActivity.class);
        ListView cards = change.findViewById(R.id.change_cards_list_view);
        // a second card from the list's footer row
        View footer = change.findViewById(R.id.add_card_rel_fotter);
        // The footer's host is ChangeCardActivity, not the menu, so `open` leaves the menu as it
        // is.
        AddCardActivity add = addCard(footer, "5555", "5555", "5555", "4444", "3", "2030", "456");
        // The add screen's result goes back to the change screen, whose list then holds both
        // cards.
        Booking.giveBack(change, add);
        // `cardNumbers` leaves out the footer row and reads the last four digits of each card, in
        // list order.
        assertEquals(List.of("1111", "4444"), cardNumbers(cards));

        // Position 1 is the MasterCard ending 4444.
        cards.performItemClick(null, 1, cards.getItemIdAtPosition(1));
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The chosen card goes back to the caller under the "NUMB" extra, as its last four digits.
        assertEquals("4444", shadowOf(change).getResultIntent().getStringExtra("NUMB"));
        backToPage();

        // Only the chosen card is marked as the default.
        assertEquals(List.of("VISA **** 1111", "MasterCard **** 4444  (default)"), rows(page.findViewById(R.id.payment_cards_list)));
    }

    @Test
    public void aDigitDeletedFromTheLastGroupKeepsTheCardFromBeingSaved() {
        AddCardActivity add = open(page.findViewById(R.id.payment_add_card), AddCardActivity.class);
        type(add, R.id.number1, "4111", R.id.number2, "1111", R.id.number3, "1111", R.id.number4, "1111",
                R.id.add_card_month, "12", R.id.add_card_year, "2031");
        typeCvc(add, "123");
        // The last group is typed again with three digits, so the number is one digit short.
        type(add, R.id.number4, "111");
        add.findViewById(R.id.su_two_next_button_add).performClick();
        assertFalse(add.isFinishing());
        // A group shorter than four digits is treated like an empty field.
        assertEquals("Please fill in all fields.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(BaseApp.getCardManager().getCards().isEmpty());
    }

    /** Taps the button that opens AddCardActivity from the host, fills the form and taps save. */
    private AddCardActivity addCard(View button, String n1, String n2, String n3, String n4, String month, String year, String cvc) {
        AddCardActivity add = open(button, AddCardActivity.class);
        type(add, R.id.number1, n1, R.id.number2, n2, R.id.number3, n3, R.id.number4, n4,
                R.id.add_card_month, month, R.id.add_card_year, year);
        typeCvc(add, cvc);
        add.findViewById(R.id.su_two_next_button_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /** Taps a button that starts a screen; the Payment page's host goes to the background. */
    private <T extends Activity> T open(View button, Class<T> type) {
        // The button's context is the screen it sits on; the menu is paused and stopped only when
        // the button is on the menu, as happens when a new screen covers it.
        Activity host = (Activity) button.getContext();
        if (host == menu.get())
            menu.pause().stop();
        button.performClick();
        // Returns the screen the button started, of the given type.
        return Booking.open(host, type);
    }

    private static void type(Activity screen, Object... idsAndTexts) {
        // Arguments come in pairs: a view id, then the text for it. An odd count ends with an
        // out-of-bounds access on the missing text.
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
    }

    /**
     * A full CVC hides the keyboard. The CVC field has given up focus by then and, in touch mode,
     * no view takes it: Robolectric's Activity.getCurrentFocus() returns null here, as a device does.
     */
    private static void typeCvc(Activity screen, String cvc) {
        type(screen, R.id.add_card_cvv, cvc);
    }

    /** The Payment page shows again once the screen on top of it has closed. */
    private void backToPage() {
        // Restart, start, then resume is the order Android follows when a stopped screen comes
        // back.
        menu.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        return rows;
    }

    private static List<String> cardNumbers(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Footer rows sit at the end of the adapter, so the footer count is subtracted to read the
        // card rows only.
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.card_numb_row_change)).getText().toString());
        return rows;
    }
}
