/*
 * Stand-in for Projection of the Google Maps API (com.google.android.gms.maps), written for this
 * app. It turns a point of the map view into a LatLng, with the Web Mercator projection centred
 * on the camera target (256 dp tiles at the camera zoom).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final CameraPosition camera;
	private final int width;
	private final int height;
	private final double worldSize;

	Projection(CameraPosition camera, int width, int height, float density) {
		this.camera = camera;
		this.width = width;
		this.height = height;
		this.worldSize = 256.0 * Math.pow(2, camera.zoom) * density;
	}

	public LatLng fromScreenLocation(Point point) {
		double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
		double centerX = (camera.target.longitude + 180.0) / 360.0 * worldSize;
		double centerY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
		double x = centerX + point.x - width / 2.0;
		double y = centerY + point.y - height / 2.0;
		double longitude = x / worldSize * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, longitude);
	}
}
