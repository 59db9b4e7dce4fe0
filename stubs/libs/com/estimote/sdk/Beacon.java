// Stand-in for the Estimote SDK's Beacon: one advertising beacon as the device reports it, with its battery and broadcasting power.
package com.estimote.sdk;

public class Beacon {

    private final String _proximityUUID;
    private final String _name;
    private final String _macAddress;
    private final int _major;
    private final int _minor;
    private final int _measuredPower;
    private final int _rssi;
    private final int _batteryPercent;
    private int _broadcastingPower;

    /**
     * measuredPower is the RSSI expected at 1 m and rssi the signal now received (both dBm);
     * batteryPercent and broadcastingPower (dBm) are what a connection to the beacon reads.
     */
    public Beacon(String proximityUUID, String name, String macAddress, int major, int minor,
            int measuredPower, int rssi, int batteryPercent, int broadcastingPower) {
        _proximityUUID = proximityUUID;
        _name = name;
        _macAddress = macAddress;
        _major = major;
        _minor = minor;
        _measuredPower = measuredPower;
        _rssi = rssi;
        _batteryPercent = batteryPercent;
        _broadcastingPower = broadcastingPower;
    }

    public String getProximityUUID() {
        return _proximityUUID;
    }

    public String getName() {
        return _name;
    }

    public String getMacAddress() {
        return _macAddress;
    }

    public int getMajor() {
        return _major;
    }

    public int getMinor() {
        return _minor;
    }

    public int getMeasuredPower() {
        return _measuredPower;
    }

    public int getRssi() {
        return _rssi;
    }

    public int getBatteryPercent() {
        return _batteryPercent;
    }

    public synchronized int getBroadcastingPower() {
        return _broadcastingPower;
    }

    /** Written by a BeaconConnection. */
    public synchronized void setBroadcastingPower(int broadcastingPower) {
        _broadcastingPower = broadcastingPower;
    }

    @Override
    public String toString() {
        return "Beacon{" + _macAddress + " " + _proximityUUID + " " + _major + "/" + _minor + " rssi " + _rssi + "}";
    }
}
