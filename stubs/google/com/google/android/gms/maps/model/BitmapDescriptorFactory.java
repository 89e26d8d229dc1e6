/*
 * Stand-in for BitmapDescriptorFactory of the Google Maps API
 * (com.google.android.gms.maps.model), written for this app, with only the factory it calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
