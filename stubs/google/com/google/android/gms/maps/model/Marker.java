/*
 * Stand-in for Marker of the Google Maps API (com.google.android.gms.maps.model), written for
 * this app. A marker keeps what its options gave it; the map that made it shows and hides its
 * info window.
 */
package com.google.android.gms.maps.model;

public abstract class Marker {

	private final String title;
	private final LatLng position;
	private final BitmapDescriptor icon;

	protected Marker(MarkerOptions options) {
		title = options.title;
		position = options.position;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public abstract void showInfoWindow();

	public abstract void hideInfoWindow();

	public abstract boolean isInfoWindowShown();
}
