// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions, used only by this headless build.
package net.minecraft.core.particles;

import org.joml.Vector3f;

// Inert: particles are not shown headless.
public class DustParticleOptions implements ParticleOptions {
    public DustParticleOptions(Vector3f color, float scale) {
    }
}
