// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place the user picked. */
public interface Place {
	CharSequence getName();

	LatLng getLatLng();

	CharSequence getAddress();
}
