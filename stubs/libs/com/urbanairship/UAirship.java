// Stand-in for the Urban Airship SDK's UAirship: take-off state, the application context and the analytics records.
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.urbanairship.analytics.Analytics;

public class UAirship {
    static final String TAG = "UAirship";

    private static final UAirship INSTANCE = new UAirship();

    private Context _applicationContext;
    private AirshipConfigOptions _options;
    private boolean _flying;
    private final Analytics _analytics = new Analytics();

    private UAirship() {
    }

    public static UAirship shared() {
        return INSTANCE;
    }

    /** Keeps the application and options; push can be enabled afterwards. A second take-off is ignored. */
    public static synchronized void takeOff(Application application, AirshipConfigOptions options) {
        if (application == null)
            throw new IllegalArgumentException("Application must not be null");
        if (INSTANCE._flying) {
            Log.w(TAG, "takeOff called more than once; ignored");
            return;
        }
        // Null options become empty defaults here, while the SDK loads them from the app's
        // airshipconfig.properties.
        if (options == null)
            options = new AirshipConfigOptions();
        if (!options.isValid())
            Log.w(TAG, "takeOff with no app key/secret for " + (options.inProduction ? "production" : "development"));
        INSTANCE._applicationContext = application.getApplicationContext();
        INSTANCE._options = options;
        INSTANCE._flying = true;
        Log.i(TAG, "takeOff: key=" + options.getAppKey() + " transport=" + options.transport + " production=" + options.inProduction);
    }

    /** Back to the state before take-off (for tests). */
    public static synchronized void land() {
        INSTANCE._flying = false;
        INSTANCE._options = null;
        INSTANCE._applicationContext = null;
        INSTANCE._analytics.clear();
    }

    public boolean isFlying() {
        return _flying;
    }

    public Context getApplicationContext() {
        return _applicationContext;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return _options;
    }

    public Analytics getAnalytics() {
        return _analytics;
    }
}
