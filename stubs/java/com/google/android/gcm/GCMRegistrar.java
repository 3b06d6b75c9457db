/*
 * Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which no registry
 * serves. Not the vendor's code: written from the app's calls. It plays Google's push service on
 * this one device: register assigns a random registration id, keeps it in the stand-in's own
 * preferences and delivers it to the app in a REGISTRATION broadcast, as the service would;
 * unregister clears it and delivers the unregistration the same way.
 */
package com.google.android.gcm;

import java.math.BigInteger;
import java.security.SecureRandom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private static final SecureRandom random = new SecureRandom();

	private GCMRegistrar() {
	}

	/**
	 * Push needs API level 8 or later; the push service itself is played by this stand-in.
	 */
	public static void checkDevice(Context context) {
		// Only the API level is checked here. The GCM library also fails when the Google Services
		// Framework package is missing.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Fails when the package manager lists the app's receivers and GCMBroadcastReceiver is not
	 * among them; passes when the list cannot be read.
	 */
	public static void checkManifest(Context context) {
		String receiverName = GCMBroadcastReceiver.class.getName();
		ActivityInfo[] receivers = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
			receivers = info.receivers;
		} catch (Exception e) {
			Log.w(TAG, "Could not read the receivers of " + context.getPackageName(), e);
		}
		// An unreadable receiver list passes here, but the GCM library throws. The library also
		// checks the C2D_MESSAGE permission, which this stub skips.
		if (receivers == null) {
			return;
		}
		for (ActivityInfo receiver : receivers) {
			if (receiverName.equals(receiver.name)) {
				return;
			}
		}
		throw new IllegalStateException("No receiver allowed to receive " + ACTION_REGISTRATION + ": declare " + receiverName);
	}

	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = new BigInteger(256, random).toString(32);
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Log.i(TAG, "Registered " + context.getPackageName() + " with id " + regId);
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", regId));
	}

	public static void unregister(Context context) {
		String oldRegId = getRegistrationId(context);
		getPreferences(context).edit().remove(PROPERTY_REG_ID).putBoolean(PROPERTY_ON_SERVER, false).commit();
		Log.i(TAG, "Unregistered " + context.getPackageName());
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", oldRegId));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	/**
	 * The registrar registers no receiver of its own, so there is nothing to release.
	 */
	public static void onDestroy(Context context) {
		Log.v(TAG, "onDestroy: no receiver to unregister");
	}

	/**
	 * Sends the intent to the app's own package, in the app's category, as the push service does.
	 */
	private static void deliver(Context context, Intent intent) {
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
