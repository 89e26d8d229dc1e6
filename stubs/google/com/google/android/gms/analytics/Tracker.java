/*
 * Stand-in for Tracker of Google Play services (com.google.android.gms.analytics), written for
 * this app. It holds only the members the app calls and records nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
