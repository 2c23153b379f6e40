// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.markers.MarkerSet, used only by this headless build.
package de.bluecolored.bluemap.api.markers;

import java.util.LinkedHashMap;
import java.util.Map;

public class MarkerSet {
    private final String label;
    private final Map<String, Marker> markers = new LinkedHashMap<>();

    public MarkerSet(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, Marker> getMarkers() {
        return markers;
    }

    public void put(String key, Marker marker) {
        markers.put(key, marker);
    }
}
