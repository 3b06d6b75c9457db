/*
 * Asks the ConnectivityManager for the active network and returns true only when one exists and is
 * connected.
 */
package com.welvaza.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkConnectionHandler {

	private Context context;

	public NetworkConnectionHandler(Context context) {
		this.context = context;
	}

	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when no network is active, so the null check returns false instead of
		// throwing.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
