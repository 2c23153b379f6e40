// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions, used only by this headless build.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
