/*
 * Callback pair for a confirm or a cancel choice; confirm carries a message string.
 */
package com.lanmeren.dialog;

public interface OnClickListener
{
	void onOkClick(String message);

	void onCancelClick();
}
