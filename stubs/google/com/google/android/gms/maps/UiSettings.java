/*
 * Stand-in for UiSettings of the Google Maps API (com.google.android.gms.maps), written for this
 * app. The map here draws no controls, so the settings are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	boolean myLocationButtonEnabled = true;
	boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
