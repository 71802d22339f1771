// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * The place picker. No picker screen exists here: whoever stands in for the user answers the
 * Intent from IntentBuilder.build with a result Intent carrying the place in the extras
 * "place_name" (String), "place_latitude" and "place_longitude" (double) and "place_address"
 * (String), and getPlace reads them back.
 */
public class PlacePicker {

	public static class IntentBuilder {

		public Intent build(Activity activity) throws GooglePlayServicesRepairableException,
				GooglePlayServicesNotAvailableException {
			return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
		}
	}

	public static Place getPlace(Intent intent, Context context) {
		final String name = intent.getStringExtra("place_name");
		final LatLng latLng = new LatLng(intent.getDoubleExtra("place_latitude", 0.0),
				intent.getDoubleExtra("place_longitude", 0.0));
		final String address = intent.getStringExtra("place_address");
		return new Place() {
			@Override
			public CharSequence getName() {
				return name;
			}

			@Override
			public LatLng getLatLng() {
				return latLng;
			}

			@Override
			public CharSequence getAddress() {
				return address;
			}
		};
	}
}
