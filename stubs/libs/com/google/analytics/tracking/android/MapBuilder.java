// Stand-in for Google Analytics v3's MapBuilder: builds the parameter map of one hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> _params = new LinkedHashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("&t", "event");
        builder.set("&ec", category);
        builder.set("&ea", action);
        builder.set("&el", label);
        builder.set("&ev", value == null ? null : value.toString());
        return builder;
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    /** A null value leaves the parameter out. */
    public MapBuilder set(String name, String value) {
        if (value == null)
            _params.remove(name);
        else
            _params.put(name, value);
        return this;
    }

    public String get(String name) {
        return _params.get(name);
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(_params);
    }
}
