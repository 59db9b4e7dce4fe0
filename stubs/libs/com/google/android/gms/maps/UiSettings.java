// Stand-in for the Maps API's UiSettings: the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean _compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        _compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return _compassEnabled;
    }
}
