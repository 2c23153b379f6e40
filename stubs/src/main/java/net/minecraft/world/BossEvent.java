// Stand-in for Minecraft's net.minecraft.world.BossEvent, used only by this headless build.
package net.minecraft.world;

import java.util.UUID;
import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0f;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setColor(BossBarColor color) {
        this.color = color;
    }

    public enum BossBarColor {
        BLUE, GREEN, YELLOW, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS
    }
}
