/*
 * Stand-in for SupportMapFragment of the Google Maps API (com.google.android.gms.maps), written
 * for this app: a support Fragment whose view is a plain FrameLayout and whose getMap() gives
 * the one GoogleMap bound to it (at once, before the view is made).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		getMap().attach(frame);
		return frame;
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}
}
