package com.welvaza.utility;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows an alert with the given title and message and a button that closes it.
 */
public class ExceptionHandler {

	/**
	 * The alert is shown from the constructor, and the object holds nothing. The context must be
	 * able to show a window, such as an activity.
	 */
	public ExceptionHandler(String message, String title, Context context) {
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
}
