/*
 * Indeterminate progress dialog built on the support DialogFragment. newInstance stores the
 * message resource in a field. onSaveInstanceState writes it under "message", and onCreateDialog
 * reads it back when the dialog is restored, because a recreated instance comes from the no-arg
 * constructor without that field.
 */
package com.lanmeren.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

/**
 * The support-library twin of ProgressDialogFragment: a spinner with a message, shown while a
 * request is pending.
 */
public class ProgressSupportDialogFragment extends DialogFragment
{
	/**
	 * A string resource id; it stays 0 until newInstance or a restore sets it.
	 */
	private int message;

	public static ProgressSupportDialogFragment newInstance(@StringRes int message)
	{
		ProgressSupportDialogFragment dialogFragment = new ProgressSupportDialogFragment();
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
		// Saved state overrides the field only on a restore; a first show uses the value set in
		// newInstance.
		if (savedInstanceState != null)
			message = savedInstanceState.getInt("message");
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// By this point message must be a valid string resource, because getString throws for an
		// unknown id such as 0.
		dialog.setMessage(getString(message));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
