// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.ui.input.Key, used only by this headless build.
package dev.ftb.mods.ftblibrary.ui.input;

public class Key {
}
