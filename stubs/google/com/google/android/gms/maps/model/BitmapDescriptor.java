/*
 * Stand-in for BitmapDescriptor of the Google Maps API (com.google.android.gms.maps.model),
 * written for this app: names the drawable resource of a marker icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
