/*
 * Shows an untitled dialog with a result image, a message and an OK button. newInstance stores the
 * drawable id, the text and an optional listener in fields, and onCreateView inflates the layout
 * and fills it from them. The fragment handles the OK click itself: it forwards the click and then
 * dismisses.
 */
package com.lanmeren.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeren.R;

public class PayBillDialogFragment extends DialogFragment
	implements View.OnClickListener
{
	private int imageRes;

	private String message;

	private ImageView image;

	private TextView messageView;

	private View.OnClickListener clickListener;

	/**
	 * imageRes is passed to setImageResource, so it must be a drawable resource id, not a status
	 * code.
	 */
	public static PayBillDialogFragment newInstance(int imageRes,
			String message, View.OnClickListener listener)
	{
		PayBillDialogFragment dialogFragment = new PayBillDialogFragment();
		dialogFragment.imageRes = imageRes;
		dialogFragment.message = message;
		dialogFragment.clickListener = listener;
		return dialogFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.paybill_dialog_layout,
				container, false);
		image = layout.findViewById(R.id.show_bill_result);
		image.setImageResource(imageRes);
		messageView = layout.findViewById(R.id.paybill_message);
		messageView.setText(message);
		layout.findViewById(R.id.ok).setOnClickListener(this);
		// This works here because the framework DialogFragment sets the dialog's content only
		// after onCreateView returns, and a window feature must be requested before any content is
		// set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return layout;
	}

	@Override
	public void onClick(View v)
	{
		if (clickListener != null)
		{
			// Null is passed as the View argument.
			clickListener.onClick(null);
		}
		dismiss();
	}
}
