/*
 * Application subclass that creates one Google Analytics Tracker per TrackerName only on first
 * request and caches it in a map. Later calls with the same name return that same instance.
 */
package com.quasatia;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application {
    // Google Analytics property id
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static int GENERAL_TRACKER = 0;


    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public HashMap mTrackers = new HashMap();

    /**
     * Synchronized so that two threads asking for a missing tracker cannot both create one.
     * APP_TRACKER uses the property id, GLOBAL_TRACKER the global_tracker XML, and
     * ECOMMERCE_TRACKER the ecommerce XML.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
                    : analytics.newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(trackerId, t);

        }
        return (Tracker)mTrackers.get(trackerId);
    }
}
