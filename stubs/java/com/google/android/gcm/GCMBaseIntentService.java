/*
 * Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), which no
 * registry serves. Not the vendor's code: written from the app's GCMIntentService. It takes the
 * push intents that GCMBroadcastReceiver hands on and calls the matching callback.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String TAG = "GCMBaseIntentService";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Called for the error SERVICE_NOT_AVAILABLE; returning true registers again.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();

		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String error = extras.getString("error");
			if (extras.getString("registration_id") != null) {
				onRegistered(context, extras.getString("registration_id"));
			} else if (extras.getString("unregistered") != null) {
				onUnregistered(context, extras.getString("unregistered"));
			} else if (error != null) {
				if (!"SERVICE_NOT_AVAILABLE".equals(error)) {
					onError(context, error);
				} else if (onRecoverableError(context, error)) {
					// Registers again immediately, with no delay. The GCM client library's own
					// service instead schedules the retry with a growing backoff.
					GCMRegistrar.register(context, mSenderIds);
				}
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if ("deleted_messages".equals(extras.getString("message_type"))) {
				int total = 0;
				try {
					total = Integer.parseInt(String.valueOf(extras.get("total_deleted")));
				} catch (NumberFormatException e) {
					Log.w(TAG, "total_deleted is not a number: " + extras.get("total_deleted"));
				}
				onDeletedMessages(context, total);
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(TAG, "Unknown push intent: " + action);
		}
	}
}
