/*
 * Reports whether the device is online by asking the ConnectivityManager of the context given at
 * construction.
 */
package com.dranerio.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

	Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	/**
	 * True when the device has an active network that is connected.
	 */
	public boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both give false rather than throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
