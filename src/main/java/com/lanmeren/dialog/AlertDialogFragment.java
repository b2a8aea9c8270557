/*
 * Shows a titled alert with a message and a single OK button. Either factory writes the title,
 * message and optional View.OnClickListener straight into fields, and onCreateDialog builds the
 * AlertDialog from them. Pressing OK runs the listener, if there is one, and then dismisses the
 * fragment.
 */
package com.lanmeren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

import com.lanmeren.R;

public class AlertDialogFragment extends DialogFragment
{
	private View.OnClickListener clickListener;

	private String title;

	private String message;

	View view;

	/**
	 * Resolves both string resources through the given context when the fragment is created, so
	 * the text is fixed in the locale that is active at that moment.
	 */
	public static AlertDialogFragment newInstance(@StringRes int title,
			@StringRes int message, @Nullable View.OnClickListener listener, Context context)
	{
		AlertDialogFragment dialogFragment = new AlertDialogFragment();
		dialogFragment.title = context.getString(title);
		dialogFragment.message = context.getString(message);
		dialogFragment.clickListener = listener;
		return dialogFragment;
	}

	public static AlertDialogFragment newInstance(String title,
			String message, View.OnClickListener listener)
	{
		AlertDialogFragment dialogFragment = new AlertDialogFragment();
		dialogFragment.title = title;
		dialogFragment.message = message;
		dialogFragment.clickListener = listener;
		return dialogFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity()).setTitle(title)
				.setMessage(message).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
								int which)
							{
								if (clickListener != null)
								{
									// The listener receives null as its View, so it must not use
									// its argument.
									clickListener.onClick(null);
								}
								dismiss();
							}
						}).create();
	}
}
