// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource, used only by this headless build.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** A hit caused by {@code entity}, or by nothing when it is null. */
    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
