// Stand-in for Minecraft's net.minecraft.world.BossEvent, used only by this headless build.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    protected Component name;

    /**
     * Drops id, color and overlay, which the game's class stores.
     */
    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public void setProgress(float progress) {
    }

    public void setColor(BossBarColor color) {
    }

    public enum BossBarColor {
        BLUE, GREEN, YELLOW, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
