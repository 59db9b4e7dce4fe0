// Stand-in for the Estimote SDK's Utils: distance and proximity estimated from a beacon's signal.
package com.estimote.sdk;

public class Utils {

    public enum Proximity {
        UNKNOWN, IMMEDIATE, NEAR, FAR
    }

    private Utils() {
    }

    /**
     * Distance in metres from the log-distance path-loss model (exponent 2): the signal drops
     * 20 dB per tenfold distance from the 1 m measured power. Negative when the RSSI is unknown (0).
     */
    public static double computeAccuracy(Beacon beacon) {
        if (beacon.getRssi() == 0)
            return -1.0;
        return Math.pow(10.0, (beacon.getMeasuredPower() - beacon.getRssi()) / 20.0);
    }

    public static Proximity computeProximity(Beacon beacon) {
        double metres = computeAccuracy(beacon);
        if (metres < 0)
            return Proximity.UNKNOWN;
        if (metres < 0.5)
            return Proximity.IMMEDIATE;
        if (metres <= 3.0)
            return Proximity.NEAR;
        return Proximity.FAR;
    }
}
