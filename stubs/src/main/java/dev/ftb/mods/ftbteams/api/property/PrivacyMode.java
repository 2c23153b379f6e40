// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.property.PrivacyMode, used only by this headless build.
package dev.ftb.mods.ftbteams.api.property;

public enum PrivacyMode {
    ALLIES,
    PRIVATE,
    PUBLIC
}
