// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.ui.BaseScreen, used only by this headless build.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.client.Minecraft;

public abstract class BaseScreen {
    // Closes the screen this GUI is shown in.
    public void closeGui(boolean openPrevScreen) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof IScreenWrapper wrapper && wrapper.getGui() == this) {
            mc.setScreen(null);
        }
    }
}
