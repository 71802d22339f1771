// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.maps.model;

import java.util.List;

/** A marker on a map, made by GoogleMap.addMarker; remove() takes it off that map. */
public final class Marker {

	private final MarkerOptions options;
	private final List<Marker> map;
	private Object tag;

	/** Not in Play services' public API: GoogleMap makes markers onto its list. */
	public Marker(MarkerOptions options, List<Marker> map) {
		this.options = options;
		this.map = map;
	}

	public void remove() {
		map.remove(this);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	/** Not in Play services: lets a test see the marker's icon. */
	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}
}
