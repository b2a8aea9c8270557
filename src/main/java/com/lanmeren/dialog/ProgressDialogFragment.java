package com.lanmeren.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * A spinner with a message, shown while a request is pending. The message is held only in a
 * field, so it is set only on instances built through newInstance.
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

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(message));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
