// Stand-in for Google Analytics v3's EasyTracker: the app-wide tracker (id from R.string.ga_trackingId) with activity start/stop hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.bellalor.wil.R;

public class EasyTracker extends Tracker {

    private static EasyTracker _instance;

    private EasyTracker(String trackingId) {
        super(trackingId);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (_instance == null)
            _instance = new EasyTracker(trackingId(context));
        return _instance;
    }

    /** Logs an app view named after the activity. */
    public void activityStart(Activity activity) {
        send(MapBuilder.createAppView().set("&cd", activity.getClass().getCanonicalName()).build());
    }

    /** Logs nothing to send; the stop is only recorded in the log. */
    public void activityStop(Activity activity) {
        android.util.Log.i("GAv3", "activityStop " + activity.getClass().getCanonicalName());
    }

    private static String trackingId(Context context) {
        try {
            return context.getResources().getString(R.string.ga_trackingId);
        } catch (Resources.NotFoundException e) {
            return "UA-UNSET";
        }
    }
}
