// Stand-in for the Maps API's GoogleMap: keeps the camera's target and zoom and the markers, draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private LatLng _target = new LatLng(0, 0);
    private float _zoom = MIN_ZOOM;
    private final UiSettings _uiSettings = new UiSettings();
    private final List<Marker> _markers = new ArrayList<Marker>();
    private Runnable _onChange;

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            _target = update.target;
        // The zoom is clamped to a fixed 2–21 here, while the Maps API's bounds vary with map type
        // and place.
        _zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        changed();
    }

    public UiSettings getUiSettings() {
        return _uiSettings;
    }

    /**
     * A marker with no position is accepted here, while the Maps API throws for one.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        _markers.add(marker);
        changed();
        return marker;
    }

    public LatLng getCameraTarget() {
        return _target;
    }

    public float getCameraZoom() {
        return _zoom;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(_markers));
    }

    /** One line describing the camera and markers, as the fragment's plain view shows it. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        text.append(String.format(java.util.Locale.US, "Map %.5f, %.5f zoom %.0f", _target.latitude, _target.longitude, _zoom));
        for (Marker marker : _markers)
            text.append('\n').append(marker.getTitle() == null ? "marker" : marker.getTitle());
        return text.toString();
    }

    void setOnChange(Runnable onChange) {
        _onChange = onChange;
    }

    private void changed() {
        if (_onChange != null)
            _onChange.run();
    }
}
