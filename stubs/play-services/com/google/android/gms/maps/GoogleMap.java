// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a map fragment. It keeps its markers, camera and listeners; nothing is drawn. The
 * camera moves at once, animated or not.
 */
public final class GoogleMap {

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public static final int MAP_TYPE_NORMAL = 1;

	private final List<Marker> markers = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0))
			.zoom(2).build();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.change.apply(camera);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.change.apply(camera);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Stored only; Play services throws SecurityException here when the app lacks location
		// permission.
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		// Never called here, as no button can be clicked; Play services calls it when the user
		// taps the my-location button.
		myLocationButtonClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** Not in Play services: the markers on the map, as a user would see them. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	/** Not in Play services: a user's tap on a marker's info window. */
	public void clickInfoWindow(Marker marker) {
		if (infoWindowClickListener != null)
			infoWindowClickListener.onInfoWindowClick(marker);
	}
}
