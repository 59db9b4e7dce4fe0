// Stand-in for the Estimote SDK's BeaconConnection: authenticates with a beacon, reads its battery and power, and writes a new broadcasting power to it.
package com.estimote.sdk.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.estimote.sdk.Beacon;

/** Callbacks reach the caller on the main thread. */
public class BeaconConnection {
    private static final String TAG = "BeaconConnection";

    /** Broadcasting powers (dBm) a beacon accepts. */
    private static final int[] POWER_LEVELS = { -30, -20, -16, -12, -8, -4, 0, 4 };

    public interface ConnectionCallback {
        void onAuthenticated(BeaconCharacteristics beaconChars);

        void onAuthenticationError();

        void onDisconnected();
    }

    public interface WriteCallback {
        void onSuccess();

        void onError();
    }

    public static class BeaconCharacteristics {
        private final int _batteryPercent;
        private final byte _broadcastingPower;

        public BeaconCharacteristics(int batteryPercent, byte broadcastingPower) {
            _batteryPercent = batteryPercent;
            _broadcastingPower = broadcastingPower;
        }

        public int getBatteryPercent() {
            return _batteryPercent;
        }

        public byte getBroadcastingPower() {
            return _broadcastingPower;
        }
    }

    private final Beacon _beacon;
    private final ConnectionCallback _callback;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private boolean _authenticated;
    private boolean _closed;

    public BeaconConnection(Context context, Beacon beacon, ConnectionCallback callback) {
        _beacon = beacon;
        _callback = callback;
    }

    /** Connects and reads the beacon's own battery and broadcasting power. */
    public void authenticate() {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_closed || _beacon == null) {
                    _callback.onAuthenticationError();
                    return;
                }
                _authenticated = true;
                Log.i(TAG, "authenticated " + _beacon.getMacAddress());
                _callback.onAuthenticated(new BeaconCharacteristics(_beacon.getBatteryPercent(), (byte) _beacon.getBroadcastingPower()));
            }
        });
    }

    /** Writes the power to the beacon; fails when not authenticated or the power is not one a beacon accepts. */
    public void writeBroadcastingPower(final int power, final WriteCallback callback) {
        _mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!_authenticated || _closed || !isPowerLevel(power)) {
                    Log.w(TAG, "write of power " + power + " refused");
                    callback.onError();
                    return;
                }
                _beacon.setBroadcastingPower(power);
                Log.i(TAG, "power of " + _beacon.getMacAddress() + " now " + power);
                callback.onSuccess();
            }
        });
    }

    public boolean isConnected() {
        return _authenticated && !_closed;
    }

    /** Closes the connection the caller asked for (no onDisconnected: that is for a beacon that drops). */
    public void close() {
        _closed = true;
        _authenticated = false;
    }

    private static boolean isPowerLevel(int power) {
        for (int level : POWER_LEVELS) {
            if (level == power)
                return true;
        }
        return false;
    }
}
