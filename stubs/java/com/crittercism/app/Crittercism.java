/*
 * Stand-in for the crash-reporting SDK's com.crittercism.app.Crittercism (the served SDK throws on
 * the placeholder app id the app passes). Not the vendor's code: written from the app's call, it
 * sends nothing and only logs that crash reporting is off.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {

	private static final String TAG = "Crittercism";

	public static void initialize(Context context, String appId) {
		// This only logs, whereas the real SDK starts crash reporting here.
		Log.i(TAG, "Crash reporting is off on this build; app id " + appId + " of " + context.getPackageName() + " is not used");
	}
}
