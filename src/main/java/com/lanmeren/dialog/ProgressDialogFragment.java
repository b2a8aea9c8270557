package com.lanmeren.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * A spinner with a message, shown while a request is pending. The message is set through
 * newInstance and kept in the saved state, so a dialog restored after a rotation shows it too.
 */
public class ProgressDialogFragment extends DialogFragment
{
	private int message;

	public static ProgressDialogFragment newInstance(@StringRes int message)
	{
		ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
		dialogFragment.message = message;
		return dialogFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("message", message);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
			message = savedInstanceState.getInt("message");
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(message));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
