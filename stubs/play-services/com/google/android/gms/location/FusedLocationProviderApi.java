// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Location updates for a connected client. */
public interface FusedLocationProviderApi {
	/**
	 * Both methods return nothing here; Play services returns a PendingResult.
	 */
	void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			LocationListener listener);

	void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
