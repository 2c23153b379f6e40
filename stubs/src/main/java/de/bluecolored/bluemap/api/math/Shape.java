// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.math.Shape, used only by this headless build.
package de.bluecolored.bluemap.api.math;

import com.flowpowered.math.vector.Vector2d;

import java.util.List;
import java.util.stream.Collectors;

/** A polygon on the x/z plane. */
public class Shape {
    private final List<Vector2d> points;

    public Shape(List<Vector2d> points) {
        this.points = List.copyOf(points);
    }

    public static Shape createRect(double x1, double z1, double x2, double z2) {
        return new Shape(List.of(new Vector2d(x1, z1), new Vector2d(x2, z1), new Vector2d(x2, z2), new Vector2d(x1, z2)));
    }

    @Override
    public String toString() {
        return points.stream().map(p -> "(" + p.getX() + "," + p.getY() + ")").collect(Collectors.joining(" ", "[", "]"));
    }
}
