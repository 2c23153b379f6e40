// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.BlueMapMap, used only by this headless build.
package de.bluecolored.bluemap.api;

import de.bluecolored.bluemap.api.markers.MarkerSet;

import java.util.Map;

public interface BlueMapMap {
    String getId();

    /** The map's marker sets by id; changes show on the map. */
    Map<String, MarkerSet> getMarkerSets();
}
