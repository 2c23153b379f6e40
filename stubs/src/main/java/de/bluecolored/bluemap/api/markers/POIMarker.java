// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.markers.POIMarker, used only by this headless build.
package de.bluecolored.bluemap.api.markers;

import com.flowpowered.math.vector.Vector3d;

public class POIMarker extends Marker {
    private final Vector3d position;

    public POIMarker(String label, Vector3d position) {
        super(label);
        this.position = position;
    }

    @Override
    public String toString() {
        return "poi \"" + getLabel() + "\" at " + position.getX() + " " + position.getY() + " " + position.getZ();
    }
}
