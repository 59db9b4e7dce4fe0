// Stand-in for the Estimote SDK's Region: beacons matched by proximity UUID and optionally major and minor (null matches any).
package com.estimote.sdk;

public class Region {

    private final String _identifier;
    private final String _proximityUUID;
    private final Integer _major;
    private final Integer _minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        _identifier = identifier;
        _proximityUUID = proximityUUID;
        _major = major;
        _minor = minor;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getProximityUUID() {
        return _proximityUUID;
    }

    public Integer getMajor() {
        return _major;
    }

    public Integer getMinor() {
        return _minor;
    }

    public boolean matches(Beacon beacon) {
        if (_proximityUUID != null && !_proximityUUID.equalsIgnoreCase(beacon.getProximityUUID()))
            return false;
        if (_major != null && _major != beacon.getMajor())
            return false;
        return _minor == null || _minor == beacon.getMinor();
    }

    @Override
    public String toString() {
        return "Region{" + _identifier + " " + _proximityUUID + " " + _major + "/" + _minor + "}";
    }
}
