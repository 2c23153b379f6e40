// Stand-in for Minecraft's net.minecraft.world.level.Explosion, used only by this headless build.
package net.minecraft.world.level;

public class Explosion {
    public Explosion(Level level, double x, double y, double z, float radius) {
    }
}
