// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.InventoryScreen, used only by this headless build.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

// The player's inventory; here it has no slots, only the widgets mods add.
public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) {
        super(Component.translatable("container.crafting"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
