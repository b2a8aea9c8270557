package com.lanmeren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

import com.lanmeren.R;

/**
 * Shows an error title and message with a single OK button that only closes the dialog. Title and
 * message are kept in the arguments, so the dialog survives being recreated.
 */
public class ErrorDialogFragment extends DialogFragment
{
	private static final String TITLE = "title";

	private static final String MESSAGE = "message";

	public static ErrorDialogFragment newInstance(@StringRes int title, String message)
	{
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, title);
		args.putString(MESSAGE, message);
		dialogFragment.setArguments(args);
		return dialogFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt(TITLE))
				.setMessage(getArguments().getString(MESSAGE))
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
