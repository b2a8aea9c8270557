package com.lanmeren.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.lanmeren.R;

/**
 * Support-library twin of AlertDialogFragment: a title, a message and a single OK button. It gets
 * no Context, so the strings are resolved when the dialog is built.
 */
public class AlertDialogSupportFragment extends DialogFragment
{
	private View.OnClickListener clickListener;

	private int title;

	private int message;

	public static AlertDialogSupportFragment newInstance(@StringRes int title,
			@StringRes int message, @Nullable View.OnClickListener listener)
	{
		AlertDialogSupportFragment dialogFragment = new AlertDialogSupportFragment();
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
								// The listener is optional and gets a null view, as in
								// AlertDialogFragment.
								if (clickListener != null)
								{
									clickListener.onClick(null);
								}
								dismiss();
							}
						}).create();
	}
}
