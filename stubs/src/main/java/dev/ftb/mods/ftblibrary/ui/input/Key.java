// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.ui.input.Key, used only by this headless build.
package dev.ftb.mods.ftblibrary.ui.input;

public class Key {
    public final int keyCode;
    public final int scanCode;
    public final int modifiers;

    public Key(int keyCode, int scanCode, int modifiers) {
        this.keyCode = keyCode;
        this.scanCode = scanCode;
        this.modifiers = modifiers;
    }
}
