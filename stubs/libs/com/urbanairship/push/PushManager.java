// Stand-in for the Urban Airship SDK's PushManager: push enabling, APID registration, alias, and delivery of pushes to the app's receiver.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.urbanairship.UAirship;

import java.util.UUID;

/**
 * Pushes come from whoever plays the push service: deliverPush and deliverNotificationOpened send
 * them to the intent receiver class as broadcasts, the way the SDK hands them to an app.
 */
public class PushManager {
    private static final String TAG = "UAirship";
    private static final String PREFS = "com.urbanairship.push";
    private static final String KEY_ENABLED = "push_enabled";
    private static final String KEY_APID = "apid";
    private static final String KEY_ALIAS = "alias";

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";

    public static final String EXTRA_APID = "com.urbanairship.push.APID";
    public static final String EXTRA_REGISTRATION_VALID = "com.urbanairship.push.REGISTRATION_VALID";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private static final PushManager INSTANCE = new PushManager();

    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private Class<? extends BroadcastReceiver> _intentReceiver;
    private int _lastNotificationId = 1000;

    private PushManager() {
    }

    public static PushManager shared() {
        return INSTANCE;
    }

    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        _intentReceiver = receiver;
    }

    public Class<? extends BroadcastReceiver> getIntentReceiver() {
        return _intentReceiver;
    }

    /** Turns push on and registers: the APID (kept from an earlier start, or a new one) is reported to the receiver. */
    public void enablePush() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            Log.e(TAG, "enablePush before takeOff; ignored");
            return;
        }
        String apid = prefs.getString(KEY_APID, null);
        if (apid == null)
            apid = UUID.randomUUID().toString();
        prefs.edit().putBoolean(KEY_ENABLED, true).putString(KEY_APID, apid).commit();
        Log.i(TAG, "push enabled, APID " + apid);

        // Reported once the caller's set-up has run, so a receiver set after enablePush hears it.
        final Intent intent = new Intent(ACTION_REGISTRATION_FINISHED);
        intent.putExtra(EXTRA_APID, apid);
        intent.putExtra(EXTRA_REGISTRATION_VALID, true);
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendToReceiver(intent);
            }
        });
    }

    public void disablePush() {
        SharedPreferences prefs = prefs();
        if (prefs != null)
            prefs.edit().putBoolean(KEY_ENABLED, false).commit();
    }

    public boolean isPushEnabled() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_ENABLED, false);
    }

    /** The registration id, or null before the first registration. */
    public String getAPID() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_APID, null);
    }

    public void setAlias(String alias) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            Log.e(TAG, "setAlias before takeOff; ignored");
            return;
        }
        prefs.edit().putString(KEY_ALIAS, alias).commit();
        Log.i(TAG, "alias " + alias);
    }

    public String getAlias() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_ALIAS, null);
    }

    /**
     * Plays the push service: a push with these extras (e.g. "t", "tid", "notification_group_id")
     * and alert text reaches the intent receiver as ACTION_PUSH_RECEIVED. Returns false, delivering
     * nothing, when push is not enabled or no receiver is set.
     */
    public boolean deliverPush(Bundle extras, String alert) {
        return deliver(ACTION_PUSH_RECEIVED, extras, alert);
    }

    /** Plays the user tapping that push's notification: ACTION_NOTIFICATION_OPENED with the same extras. */
    public boolean deliverNotificationOpened(Bundle extras, String alert) {
        return deliver(ACTION_NOTIFICATION_OPENED, extras, alert);
    }

    private boolean deliver(String action, Bundle extras, String alert) {
        if (!isPushEnabled() || _intentReceiver == null) {
            Log.w(TAG, action + " dropped: push " + (isPushEnabled() ? "has no intent receiver" : "is not enabled"));
            return false;
        }
        Intent intent = new Intent(action);
        if (extras != null)
            intent.putExtras(extras);
        intent.putExtra(EXTRA_ALERT, alert);
        intent.putExtra(EXTRA_PUSH_ID, UUID.randomUUID().toString());
        synchronized (this) {
            intent.putExtra(EXTRA_NOTIFICATION_ID, ++_lastNotificationId);
        }
        sendToReceiver(intent);
        return true;
    }

    /**
     * Sends the intent to the receiver class as an explicit broadcast. A receiver the package
     * manager does not list (not declared in the manifest) is called directly on the main thread.
     */
    private void sendToReceiver(final Intent intent) {
        final Class<? extends BroadcastReceiver> receiver = _intentReceiver;
        final Context context = UAirship.shared().getApplicationContext();
        if (receiver == null || context == null) {
            Log.w(TAG, intent.getAction() + " not sent: no intent receiver");
            return;
        }
        intent.setClass(context, receiver);
        intent.setPackage(context.getPackageName());
        if (!context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            context.sendBroadcast(intent);
            return;
        }
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    receiver.getDeclaredConstructor().newInstance().onReceive(context, intent);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "cannot make " + receiver.getName() + ": " + e);
                }
            }
        });
    }

    private SharedPreferences prefs() {
        Context context = UAirship.shared().getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
