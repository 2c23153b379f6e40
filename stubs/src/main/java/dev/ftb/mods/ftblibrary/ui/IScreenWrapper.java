// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.ui.IScreenWrapper, used only by this headless build.
package dev.ftb.mods.ftblibrary.ui;

public interface IScreenWrapper {
    BaseScreen getGui();
}
