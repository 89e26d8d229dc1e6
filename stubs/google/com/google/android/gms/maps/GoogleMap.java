/*
 * Stand-in for GoogleMap of the Google Maps API (com.google.android.gms.maps), written for this
 * app, with only the members it calls. No tiles are drawn: the map keeps its markers, camera,
 * map type and listeners in memory, fires the camera and load callbacks, and shows a marker's
 * info window (the view the InfoWindowAdapter gives) in the map fragment's FrameLayout, where a
 * click on it reaches the OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final SupportMapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private OnMapLoadedCallback mapLoadedCallback;
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private FrameLayout frame;
	private boolean laidOut;
	private Marker shownMarker;
	private View shownWindow;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	/** Called by SupportMapFragment when its view is made; the first time, the map loads. */
	void attach(FrameLayout frame) {
		this.frame = frame;
		if (shownWindow != null) {
			addToFrame(shownWindow);
		}
		if (!laidOut) {
			laidOut = true;
			// The load and first camera-change callbacks are posted once to the main looper, with
			// no tiles to wait for as a real map has.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (cameraChangeListener != null) {
						cameraChangeListener.onCameraChange(camera);
					}
					if (mapLoadedCallback != null) {
						mapLoadedCallback.onMapLoaded();
					}
				}
			});
		}
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** The device's last known location while the my-location layer is on, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) fragment.getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Sets the camera at once and tells the OnCameraChangeListener. */
	public void animateCamera(CameraUpdate update) {
		camera = update.position;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	public Projection getProjection() {
		int width = frame != null ? frame.getWidth() : 0;
		int height = frame != null ? frame.getHeight() : 0;
		return new Projection(camera, width, height,
				fragment.getActivity().getResources().getDisplayMetrics().density);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options) {
			@Override
			public void showInfoWindow() {
				showWindow(this);
			}

			@Override
			public void hideInfoWindow() {
				if (shownMarker == this) {
					hideWindow();
				}
			}

			@Override
			public boolean isInfoWindowShown() {
				return shownMarker == this;
			}
		};
		markers.add(marker);
		return marker;
	}

	public void clear() {
		hideWindow();
		markers.clear();
	}

	private void showWindow(final Marker marker) {
		hideWindow();
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		// With no adapter view, only the marker title is shown in a TextView, while the real
		// default window also shows the snippet.
		if (window == null) {
			TextView title = new TextView(fragment.getActivity());
			title.setText(marker.getTitle());
			window = title;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		shownMarker = marker;
		shownWindow = window;
		// The window stays a live view centred in the frame and takes clicks, whereas the real map
		// renders info windows as an image over the marker.
		addToFrame(window);
	}

	private void hideWindow() {
		if (shownWindow != null && shownWindow.getParent() != null) {
			((ViewGroup) shownWindow.getParent()).removeView(shownWindow);
		}
		shownMarker = null;
		shownWindow = null;
	}

	private void addToFrame(View window) {
		if (frame == null) {
			return;
		}
		if (window.getParent() != null) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		frame.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
