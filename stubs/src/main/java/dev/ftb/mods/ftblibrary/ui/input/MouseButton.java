// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.ui.input.MouseButton, used only by this headless build.
package dev.ftb.mods.ftblibrary.ui.input;

public class MouseButton {
    public static final MouseButton LEFT = new MouseButton(0);

    private MouseButton(int id) {
    }
}
