/*
 * Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which no
 * registry serves. Not the vendor's code: written from the app's manifest. It hands each push
 * intent (REGISTRATION or RECEIVE) to the app's service <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "GCMBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String className = context.getPackageName() + ".GCMIntentService";
		Log.v(TAG, "onReceive: " + intent.getAction() + ", handing on to " + className);

		Intent service = new Intent(intent.getAction());
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		service.setClassName(context, className);
		// No wake lock is taken here, unlike the GCM library's receiver, which holds one until the
		// service runs.
		context.startService(service);
	}
}
