/*
 * Each time an inventory screen initialises, adds a vertical column of icon buttons just left of
 * the inventory panel, each opening a mod screen with a click sound. Economy always appears. War
 * and Nation appear only when the client economy state marks the player as an officer. Forts
 * appears only for officers while the client war state lists at least one war. Positions come from
 * the vanilla inventory size centred on the screen, and a running row counter sets each button's
 * y, so hidden buttons leave no gaps.
 */
package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.client.gui.EconomyScreen;
import dev.velbenor.capitalandwar.client.gui.FortsSupplyLinesScreen;
import dev.velbenor.capitalandwar.client.gui.IconButton;
import dev.velbenor.capitalandwar.client.gui.NationScreen;
import dev.velbenor.capitalandwar.client.gui.UISoundManager;
import dev.velbenor.capitalandwar.client.gui.WarScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Adds the economy, war, forts and nation buttons to the left of the player inventory,
 * stacked vertically.
 */
@EventBusSubscriber(modid = "capital_and_war", value = Dist.CLIENT)
public final class InventoryButtonHandler {

    private static final int SIZE = 20;
    /** Spacing between stacked buttons. */
    private static final int BUTTON_SPACING = 4;

    /**
     * Vanilla inventory panel size in pixels; the panel is centred, so its top-left is the screen
     * size minus these, halved.
     */
    private static final int INV_WIDTH = 176;
    private static final int INV_HEIGHT = 166;

    private InventoryButtonHandler() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof InventoryScreen screen)) return;
        int guiLeft = (screen.width - INV_WIDTH) / 2;
        int guiTop = (screen.height - INV_HEIGHT) / 2;
        // Column left of the GUI, starting near its top edge
        int x = guiLeft - SIZE - 4;
        // On a 427x240 scaled screen, guiLeft = (427 - 176) / 2 = 125 and guiTop = (240 - 166) / 2
        // = 37, so the column starts at x 101, y 41.
        int y = guiTop + 4;

        x = findNonOverlappingXPosition(screen, x, y);

        boolean officer = ClientEconomyGuiState.data().isOfficer();
        // Index of the next button slot; each added button bumps it, so the next lands SIZE +
        // BUTTON_SPACING = 24 pixels lower.
        int row = 0;

        event.addListener(new IconButton(x, y + row * (SIZE + BUTTON_SPACING), SIZE,
                new ItemStack(Items.GOLD_INGOT), false, Component.literal("Economy"), b -> {
            UISoundManager.playButtonClick();
            Minecraft.getInstance().setScreen(new EconomyScreen());
        }));
        row++;

        if (officer) {
            event.addListener(new IconButton(x, y + row * (SIZE + BUTTON_SPACING), SIZE,
                    new ItemStack(Items.IRON_SWORD), false, Component.literal("War"), b -> {
                UISoundManager.playButtonClick();
                Minecraft.getInstance().setScreen(new WarScreen());
            }));
            row++;
            // Both the officer flag and the war list are read only at init, so buttons appear or
            // vanish only when the inventory screen is built again.
            if (!ClientWarGuiState.wars().isEmpty()) {
                event.addListener(new IconButton(x, y + row * (SIZE + BUTTON_SPACING), SIZE,
                        new ItemStack(Items.SHIELD), false, Component.literal("Forts"), b -> {
                    UISoundManager.playButtonClick();
                    Minecraft.getInstance().setScreen(new FortsSupplyLinesScreen());
                }));
                row++;
            }
        }

        // Nation button, officers only
        if (officer) {
            event.addListener(new IconButton(x, y + row * (SIZE + BUTTON_SPACING), SIZE,
                    new ItemStack(Items.FILLED_MAP), false, Component.literal("Nation"), b -> {
                UISoundManager.playButtonClick();
                Minecraft.getInstance().setScreen(new NationScreen());
            }));
        }
    }

    /**
     * Returns the X position for the button column; currently the preferred position unchanged.
     */
    private static int findNonOverlappingXPosition(InventoryScreen screen, int preferredX, int y) {
        return preferredX;
    }
}
