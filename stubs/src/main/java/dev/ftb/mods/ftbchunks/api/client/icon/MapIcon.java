// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.client.icon.MapIcon, used only by this headless build.
package dev.ftb.mods.ftbchunks.api.client.icon;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;

public interface MapIcon {
    Vec3 getPos(float partialTick);

    default boolean isZoomDependant(MapType mapType) {
        return false;
    }

    default int getPriority() {
        return 0;
    }

    default void addTooltip(TooltipList list) {
    }

    default boolean onMousePressed(BaseScreen screen, MouseButton button) {
        return false;
    }

    default boolean onKeyPressed(BaseScreen screen, Key key) {
        return false;
    }

    default void draw(MapType mapType, GuiGraphics graphics, int x, int y, int w, int h, boolean outsideVisibleArea,
            int iconAlpha) {
    }
}
