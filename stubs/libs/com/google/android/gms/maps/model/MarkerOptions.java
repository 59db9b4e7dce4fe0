// Stand-in for the Maps API's MarkerOptions: what a marker shows and where.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng _position;
    private String _title;
    private String _snippet;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        _title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        _snippet = snippet;
        return this;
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
