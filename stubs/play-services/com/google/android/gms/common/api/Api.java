// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.common.api;

/** An API that a GoogleApiClient is built with; the stand-in keeps only its name. */
public final class Api {

	final String name;

	public Api(String name) {
		this.name = name;
	}
}
