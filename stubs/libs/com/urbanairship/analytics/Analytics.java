// Stand-in for the Urban Airship SDK's analytics: keeps the activity start/stop records.
package com.urbanairship.analytics;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Analytics {

    private final List<String> _records = new ArrayList<String>();
    private int _startedActivities;

    public synchronized void activityStarted(Activity activity) {
        _startedActivities++;
        record("started " + activity.getClass().getSimpleName());
    }

    public synchronized void activityStopped(Activity activity) {
        if (_startedActivities > 0)
            _startedActivities--;
        record("stopped " + activity.getClass().getSimpleName());
    }

    /** True while at least one activity is started (the app is in the foreground). */
    public synchronized boolean isAppInForeground() {
        return _startedActivities > 0;
    }

    /** The records in order, e.g. "started MainActivity", "stopped SplashActivity". */
    public synchronized List<String> getRecords() {
        return Collections.unmodifiableList(new ArrayList<String>(_records));
    }

    public synchronized void clear() {
        _records.clear();
        _startedActivities = 0;
    }

    private void record(String record) {
        _records.add(record);
        Log.i("UAirship", "analytics " + record);
    }
}
