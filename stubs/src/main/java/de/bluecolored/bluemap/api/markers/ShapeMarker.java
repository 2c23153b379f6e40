// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.markers.ShapeMarker, used only by this headless build.
package de.bluecolored.bluemap.api.markers;

import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

public class ShapeMarker extends Marker {
    private final Shape shape;
    private final float shapeY;
    private Color lineColor = new Color(255, 0, 0, 1f);
    private Color fillColor = new Color(200, 0, 0, 0.3f);
    private int lineWidth = 2;

    public ShapeMarker(String label, Shape shape, float shapeY) {
        super(label);
        this.shape = shape;
        this.shapeY = shapeY;
    }

    public void setLineColor(Color color) {
        lineColor = color;
    }

    public void setFillColor(Color color) {
        fillColor = color;
    }

    public void setLineWidth(int width) {
        lineWidth = width;
    }

    @Override
    public String toString() {
        return "shape \"" + getLabel() + "\" " + shape + " y " + shapeY + " fill " + fillColor
                + " line " + lineColor + " width " + lineWidth;
    }
}
