// Stand-in for the Maps API's Marker: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng _position;
    private final String _title;
    private final String _snippet;

    public Marker(MarkerOptions options) {
        _position = options.getPosition();
        _title = options.getTitle();
        _snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return _position;
    }

    public String getTitle() {
        return _title;
    }

    public String getSnippet() {
        return _snippet;
    }
}
