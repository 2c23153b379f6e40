// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen, used only by this headless build.
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.IScreenWrapper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

// The large map; its icons are gathered and clicked by the console's map verb.
public class LargeMapScreen extends BaseScreen {
    // Opens the large map, shown in a screen wrapper as FTB Library shows its GUIs.
    public static void openMap() {
        Minecraft.getInstance().setScreen(new Wrapper(new LargeMapScreen()));
    }

    public static final class Wrapper extends Screen implements IScreenWrapper {
        private final BaseScreen gui;

        Wrapper(BaseScreen gui) {
            super(Component.literal("Map"));
            this.gui = gui;
        }

        @Override
        public BaseScreen getGui() {
            return gui;
        }
    }
}
