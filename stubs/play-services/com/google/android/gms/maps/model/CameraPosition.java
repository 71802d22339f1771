// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.maps.model;

/** Where the camera looks and how far it is zoomed in. */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom;

		public Builder() {
		}

		public Builder(CameraPosition previous) {
			target = previous.target;
			zoom = previous.zoom;
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			// A null target is kept here; Play services rejects it with a NullPointerException.
			return new CameraPosition(target, zoom);
		}
	}
}
