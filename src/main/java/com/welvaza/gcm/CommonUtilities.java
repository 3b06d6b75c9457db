package com.welvaza.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers for push notifications.
 */
public final class CommonUtilities {

	// Google project id
	public static final String SENDER_ID = "997188849417";

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "CommonUtilities";

	/**
	 * Receivers must register for this exact action string to get what displayMessage sends.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.educast.pushnotifications.DISPLAY_MESSAGE";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(final Context context, final String message) {
		// The text travels as the EXTRA_MESSAGE extra, so every receiver registered for the action
		// gets it.
		final Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
