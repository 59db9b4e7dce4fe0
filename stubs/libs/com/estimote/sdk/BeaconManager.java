// Stand-in for the Estimote SDK's BeaconManager: the service connection and the monitored/ranged regions; beacons come from whoever plays the device.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Callbacks reach the listeners on the main thread. The device is played through the static
 * enterRegion / exitRegion / rangeBeacons methods, which reach every connected manager.
 */
public class BeaconManager {
    private static final String TAG = "BeaconManager";

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    private static final List<BeaconManager> CONNECTED = new ArrayList<BeaconManager>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Region> _monitored = new ArrayList<Region>();
    private final List<Region> _ranged = new ArrayList<Region>();
    private final List<Region> _inside = new ArrayList<Region>();
    private MonitoringListener _monitoringListener;
    private RangingListener _rangingListener;
    private boolean _connected;

    public BeaconManager(Context context) {
    }

    public void setMonitoringListener(MonitoringListener listener) {
        _monitoringListener = listener;
    }

    public void setRangingListener(RangingListener listener) {
        _rangingListener = listener;
    }

    /** Binds to the (played) beacon service; the callback hears that it is ready. */
    public void connect(final ServiceReadyCallback callback) {
        synchronized (CONNECTED) {
            _connected = true;
            if (!CONNECTED.contains(this))
                CONNECTED.add(this);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (_connected && callback != null)
                    callback.onServiceReady();
            }
        });
    }

    /** Unbinds; monitoring and ranging stop. */
    public void disconnect() {
        synchronized (CONNECTED) {
            _connected = false;
            CONNECTED.remove(this);
            _monitored.clear();
            _ranged.clear();
            _inside.clear();
        }
    }

    public void startMonitoring(Region region) throws RemoteException {
        synchronized (CONNECTED) {
            checkConnected();
            if (!_monitored.contains(region))
                _monitored.add(region);
        }
        Log.i(TAG, "monitoring " + region);
    }

    public void stopMonitoring(Region region) throws RemoteException {
        synchronized (CONNECTED) {
            checkConnected();
            _monitored.remove(region);
            _inside.remove(region);
        }
    }

    public void startRanging(Region region) throws RemoteException {
        synchronized (CONNECTED) {
            checkConnected();
            if (!_ranged.contains(region))
                _ranged.add(region);
        }
        Log.i(TAG, "ranging " + region);
    }

    public void stopRanging(Region region) throws RemoteException {
        synchronized (CONNECTED) {
            checkConnected();
            _ranged.remove(region);
        }
    }

    public boolean isConnected() {
        return _connected;
    }

    public List<Region> getMonitoredRegions() {
        synchronized (CONNECTED) {
            return Collections.unmodifiableList(new ArrayList<Region>(_monitored));
        }
    }

    public List<Region> getRangedRegions() {
        synchronized (CONNECTED) {
            return Collections.unmodifiableList(new ArrayList<Region>(_ranged));
        }
    }

    // Playing the device.

    /**
     * The device sees these beacons: every monitored region of a connected manager that one of
     * them matches, and that was not already entered, is entered with its matching beacons.
     * Returns how many regions were entered.
     */
    public static int enterRegion(List<Beacon> beacons) {
        int entered = 0;
        for (final BeaconManager manager : connectedManagers()) {
            for (final Region region : manager.getMonitoredRegions()) {
                final List<Beacon> matching = matching(region, beacons);
                synchronized (CONNECTED) {
                    if (matching.isEmpty() || manager._inside.contains(region))
                        continue;
                    manager._inside.add(region);
                }
                entered++;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (manager._monitoringListener != null)
                            manager._monitoringListener.onEnteredRegion(region, matching);
                    }
                });
            }
        }
        return entered;
    }

    /**
     * The device no longer sees these beacons: every entered region they match is exited.
     * Returns how many regions were exited.
     */
    public static int exitRegion(List<Beacon> beacons) {
        int exited = 0;
        for (final BeaconManager manager : connectedManagers()) {
            for (final Region region : manager.getMonitoredRegions()) {
                synchronized (CONNECTED) {
                    if (matching(region, beacons).isEmpty() || !manager._inside.remove(region))
                        continue;
                }
                exited++;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (manager._monitoringListener != null)
                            manager._monitoringListener.onExitedRegion(region);
                    }
                });
            }
        }
        return exited;
    }

    /**
     * One ranging cycle: every ranged region of a connected manager with a ranging listener hears
     * the beacons of this list that it matches (possibly none). Returns how many regions heard it.
     */
    public static int rangeBeacons(List<Beacon> beacons) {
        int reported = 0;
        for (final BeaconManager manager : connectedManagers()) {
            for (final Region region : manager.getRangedRegions()) {
                final RangingListener listener = manager._rangingListener;
                if (listener == null)
                    continue;
                final List<Beacon> matching = matching(region, beacons);
                reported++;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBeaconsDiscovered(region, matching);
                    }
                });
            }
        }
        return reported;
    }

    public static List<BeaconManager> connectedManagers() {
        synchronized (CONNECTED) {
            return new ArrayList<BeaconManager>(CONNECTED);
        }
    }

    private static List<Beacon> matching(Region region, List<Beacon> beacons) {
        List<Beacon> matching = new ArrayList<Beacon>();
        for (Beacon beacon : beacons) {
            if (region.matches(beacon))
                matching.add(beacon);
        }
        return matching;
    }

    private void checkConnected() throws RemoteException {
        if (!_connected)
            throw new RemoteException("Beacon service is not connected");
    }
}
