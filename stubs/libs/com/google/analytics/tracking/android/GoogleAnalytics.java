// Stand-in for Google Analytics v3's GoogleAnalytics: hands out one Tracker per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics _instance;

    private final Map<String, Tracker> _trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    /**
     * This stub ignores the context, which the library uses to set up sending hits.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (_instance == null)
            _instance = new GoogleAnalytics();
        return _instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = _trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            _trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
