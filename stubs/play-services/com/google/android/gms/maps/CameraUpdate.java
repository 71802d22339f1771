// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of the camera, made by CameraUpdateFactory. */
public final class CameraUpdate {

	interface Change {
		CameraPosition apply(CameraPosition camera);
	}

	final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}
}
