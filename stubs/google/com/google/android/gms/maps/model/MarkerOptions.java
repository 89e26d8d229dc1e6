/*
 * Stand-in for MarkerOptions of the Google Maps API (com.google.android.gms.maps.model),
 * written for this app, with only the builder setters it calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	String title;
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
