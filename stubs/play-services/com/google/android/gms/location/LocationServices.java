// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The location API. FusedLocationApi hands on the fixes of Android's LocationManager: a request
 * listens to every enabled provider but the passive one, on the main looper.
 */
public final class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

		/** The LocationManager listener that hands fixes on to each app listener. */
		private final Map<LocationListener, android.location.LocationListener> relays =
				new HashMap<>();

		@Override
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			// No connection check here; Play services throws IllegalStateException for an
			// unconnected client.
			removeLocationUpdates(client, listener);
			android.location.LocationListener relay = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			relays.put(listener, relay);
			LocationManager manager = (LocationManager) client.getContext()
					.getSystemService(Context.LOCATION_SERVICE);
			// Platform providers stand in for the fused provider; fixes arrive on the main looper,
			// not the caller's, with fastestInterval as minimum time.
			for (String provider : manager.getProviders(true))
				if (!provider.equals(LocationManager.PASSIVE_PROVIDER))
					manager.requestLocationUpdates(provider, request.fastestInterval, 0, relay,
							Looper.getMainLooper());
		}

		@Override
		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener relay = relays.remove(listener);
			if (relay != null)
				((LocationManager) client.getContext().getSystemService(
						Context.LOCATION_SERVICE)).removeUpdates(relay);
		}
	};

	private LocationServices() {
	}
}
