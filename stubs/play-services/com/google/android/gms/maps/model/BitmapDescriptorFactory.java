// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		// Unlike Play services, needs no initialized map.
		return new BitmapDescriptor(resourceId);
	}

	private BitmapDescriptorFactory() {
	}
}
