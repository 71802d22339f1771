// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.common;

/** Why a connection to Play services failed. The stand-in's connections never fail. */
public final class ConnectionResult {

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrorMessage() {
		return null;
	}
}
