/*
 * Stand-in for LatLng of the Google Maps API (com.google.android.gms.maps.model), written for
 * this app: a point in degrees, with only the members the app uses.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
