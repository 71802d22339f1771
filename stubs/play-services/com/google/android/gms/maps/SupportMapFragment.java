// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A map in a support-library fragment. One GoogleMap lives as long as the fragment, and
 * getMapAsync hands it to the callback on the next turn of the main looper.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mapView(inflater.getContext());
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	/**
	 * A plain surface holding the map's buttons, views 1 and 4, side by side in a RelativeLayout
	 * as apps that move those buttons expect.
	 */
	static View mapView(Context context) {
		RelativeLayout surface = new RelativeLayout(context);
		surface.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		for (int id : new int[] { 1, 4 }) {
			View button = new View(context);
			button.setId(id);
			surface.addView(button, new RelativeLayout.LayoutParams(0, 0));
		}
		return surface;
	}
}
