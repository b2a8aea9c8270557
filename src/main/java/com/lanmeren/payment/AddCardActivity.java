/*
 * Collects a card in four number-group fields plus month, year and CVC fields. One shared
 * TextWatcher moves focus forward as fields fill, and it joins the full number once the fourth
 * group holds four characters. The save button checks that every field is filled, pads the month
 * and builds a CreditCard. If both the card check and the type check pass, the card goes to the
 * shared card manager and the activity finishes with RESULT_OK. Otherwise an error dialog is
 * shown. The back button and system back both finish with the same transition.
 */
package com.lanmeren.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.lanmeren.BaseApp;
import com.lanmeren.R;
import com.lanmeren.dialog.ErrorDialogFragment;
import com.lanmeren.utilities.Utility;
import com.bralavel.FlurryAgentFragment;
import com.bralavel.SafeFragActivity;
import com.bralavel.common.model.CreditCard;

public class AddCardActivity extends SafeFragActivity implements View.OnClickListener {

	private EditText card_number1, card_number2, card_number3, card_number4;
	/**
	 * Read by validateManualEntry and saveCreditCard, so saving sees a number only while the
	 * fourth group is complete.
	 */
	private String card_number = "";
	private EditText card_cvc, card_month, card_year;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_card);

		// Opens the screen with the soft keyboard already showing, so typing can start in the
		// first group.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// initializeVariables must run first, because listenerCardNumber attaches the watcher to
		// the fields it looks up; in the other order the fields would still be null.
		initializeVariables();
		listenerCardNumber();
		getFragmentManager()
		.beginTransaction()
		.add(new FlurryAgentFragment(), FlurryAgentFragment.class.getSimpleName())
		.commit();

	}

	private void initializeVariables() {

		card_number1 = findViewById(R.id.number1);
		card_number2 = findViewById(R.id.number2);
		card_number3 = findViewById(R.id.number3);
		card_number4 = findViewById(R.id.number4);
		card_cvc = findViewById(R.id.add_card_cvv);
		card_month = findViewById(R.id.add_card_month);
		card_year = findViewById(R.id.add_card_year);

		Button save = findViewById(R.id.su_two_next_button_add);
		Button back = findViewById(R.id.su_two_back_button_add);

		back.setOnClickListener(this);
		save.setOnClickListener(this);

	}

	// Moves focus to the next field once the current one is complete
	private void listenerCardNumber() {

		// This single watcher is attached to all seven fields, and it does not check which one
		// changed. Each edit re-runs every check below in order, so the last check that passes
		// decides where focus ends. For example, with groups one and two both full, editing group
		// one leaves focus on group three.
		TextWatcher mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (card_number1.getText().toString().length() == 4) {
					card_number1.clearFocus();
					card_number2.requestFocus();
				}

				if (card_number2.getText().toString().length() == 4) {
					card_number2.clearFocus();
					card_number3.requestFocus();
				}

				if (card_number3.getText().toString().length() == 4) {
					card_number3.clearFocus();
					card_number4.requestFocus();
				}

				if (card_number4.getText().toString().length() == 4) {
					card_number4.clearFocus();
					// card_number is assembled only here, when the fourth group holds 4
					// characters. For example "1234" + "5678" + "9012" + "3456" gives a
					// 16-character number. Otherwise it is empty.
					card_number = card_number1.getText().toString()
							+ card_number2.getText().toString()
							+ card_number3.getText().toString()
							+ card_number4.getText().toString();
					card_month.requestFocus();
				} else {
					card_number = "";
				}

				if (card_month.getText().toString().length() == 2) {
					card_month.clearFocus();
					card_year.requestFocus();
				}

				if (card_year.getText().toString().length() == 4) {
					card_year.clearFocus();
					card_cvc.requestFocus();
				}

				// A three-character CVC ends entry, so the keyboard is hidden using the CVC
				// field's window token.
				if (card_cvc.getText().toString().length() == 3) {
					card_cvc.clearFocus();

					IBinder mbinder = card_cvc.getApplicationWindowToken();
					InputMethodManager mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					mInput.hideSoftInputFromWindow(mbinder, InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}
		};

		card_number1.addTextChangedListener(mTextWatcher);
		card_number2.addTextChangedListener(mTextWatcher);
		card_number3.addTextChangedListener(mTextWatcher);
		card_number4.addTextChangedListener(mTextWatcher);
		card_month.addTextChangedListener(mTextWatcher);
		card_year.addTextChangedListener(mTextWatcher);
		card_cvc.addTextChangedListener(mTextWatcher);

	}
	
	/**
	 * The month arrives already padded by onClick. The number, year and CVC are read here and
	 * trimmed, and the card is kept only if validateCard and checkCardType both return true.
	 */
	public void saveCreditCard(String expiryMonth) {
		CreditCard card = new CreditCard(card_number.trim(),
				expiryMonth,
				card_year.getText().toString().trim(),
				card_cvc.getText().toString().trim());

		Utility.printLog(card.toString());

		boolean validation = card.validateCard();
		CreditCard.CardType cardType = card.getType();
		boolean ckCardType = card.checkCardType(cardType);

		if (validation && ckCardType) {

			// RESULT_OK tells ChangeCardActivity, which starts this screen with request code 1, to
			// rebuild its card list.
			BaseApp.getCardManager().addCard(card);
			setResult(Activity.RESULT_OK);
			finish();

		} else {
			String error = getResources().getString(R.string.not_a_valid_card);
			handleError(error);
		}
	}

	private void handleError(final String error) {
		// The error dialog is built and shown inside the Runnable handed to safeCommit, with
		// validationErrors as its title and the given message.
		safeCommit(new Runnable() {
			@Override
			public void run() {
				DialogFragment fragment = ErrorDialogFragment.newInstance(R.string.validationErrors,
						error);
				fragment.show(getSupportFragmentManager(), "error");
			}
		});

	}

	@Override
	public void onClick(View v) {
		
		// The two button checks are separate ifs; a view id can match at most one of them.
		if (v.getId() == R.id.su_two_next_button_add) {
			
			if (validateManualEntry()) {
				String expiryMonth = card_month.getText().toString().trim();
				String expiryYear = card_year.getText().toString().trim();
				// A one-digit month gets a leading zero, so "7" becomes "07" before it reaches
				// CreditCard.
				if (expiryMonth.length()==1) {
					expiryMonth = "0" + expiryMonth;
				}
				// A four-character year keeps only its last two characters.
				if (expiryYear.length() == 4) {
					expiryYear = expiryYear.substring(2);
				}

				Log.i("", "value " + expiryMonth);
				Log.i("", "value " + expiryYear);
				saveCreditCard(expiryMonth);

			} else {
				Utility.ShowAlert(getResources().getString(R.string.fill_all_fields), this);
			}

		}

		if (v.getId() == R.id.su_two_back_button_add) {
			finish();
			overridePendingTransition(R.anim.anim_three, R.anim.anim_four);

		}

	}

	/**
	 * Returns true only when the joined number, month, year and CVC are all non-empty. Lengths and
	 * digits are not checked here, so "1" in the month field passes this step.
	 */
	private boolean validateManualEntry() {
		boolean valid = false;
		Log.i("","validate card_man.getText().toString().isEmpty()"+card_number.isEmpty());
		
		if (!card_number.isEmpty() && !card_month.getText().toString().isEmpty()
				&& !card_year.getText().toString().isEmpty()) {
			
			Log.i("", "validate cvc_man.getText().toString().isEmpty() "	+ card_cvc.getText().toString().isEmpty());
			if (!card_cvc.getText().toString().isEmpty()) {
				
				valid = true;
				
			}
		}
		return valid;
	}

	/**
	 * Behaves the same as the on-screen back button, including the exit animation.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_three, R.anim.anim_four);
	}

}
