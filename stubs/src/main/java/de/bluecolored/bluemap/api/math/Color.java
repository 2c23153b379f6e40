// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.math.Color, used only by this headless build.
package de.bluecolored.bluemap.api.math;

import java.util.Locale;

public class Color {
    private final int r;
    private final int g;
    private final int b;
    private final float a;

    /** rgb as 0xRRGGBB. */
    public Color(int rgb, float alpha) {
        this((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha);
    }

    public Color(int r, int g, int b, float alpha) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = alpha;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "#%02x%02x%02x/%.2f", r, g, b, a);
    }
}
