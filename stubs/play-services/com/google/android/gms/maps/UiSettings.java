// Stand-in for Google Play services, which needs a host program (the Google Play services app)
// that no machine here has. Only the members the app calls, under their real names.
package com.google.android.gms.maps;

/** The map's own controls. */
public final class UiSettings {

	boolean zoomControlsEnabled;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
