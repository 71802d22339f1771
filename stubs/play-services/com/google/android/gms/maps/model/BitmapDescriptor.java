// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.maps.model;

/** A marker icon; the stand-in keeps the drawable resource it was made from. */
public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** Not in Play services: lets a test see which icon a marker shows. */
	public int getResourceId() {
		return resourceId;
	}
}
