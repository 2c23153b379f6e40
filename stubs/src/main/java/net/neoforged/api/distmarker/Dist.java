// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist, used only by this headless build.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
