// Stand-in for Google Analytics v3's Tracker: each hit is logged and kept in memory, never sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String TAG = "GAv3";
    private static final int MAX_KEPT_HITS = 500;

    /** Every hit of every tracker, oldest first, as logged. */
    private static final List<String> HITS = new ArrayList<String>();

    private final String _trackingId;

    Tracker(String trackingId) {
        _trackingId = trackingId;
    }

    public String getTrackingId() {
        return _trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>();
        if (params != null)
            hit.putAll(params);
        hit.put("&tid", _trackingId);
        String line = hit.toString();
        Log.i(TAG, "hit " + line);
        synchronized (HITS) {
            HITS.add(line);
            if (HITS.size() > MAX_KEPT_HITS)
                HITS.remove(0);
        }
    }

    /** The hits logged so far (each a sorted "{&key=value, ...}" line). */
    public static List<String> getLoggedHits() {
        synchronized (HITS) {
            return Collections.unmodifiableList(new ArrayList<String>(HITS));
        }
    }

    public static void clearLoggedHits() {
        synchronized (HITS) {
            HITS.clear();
        }
    }
}
