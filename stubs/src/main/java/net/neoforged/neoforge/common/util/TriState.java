// Stand-in for NeoForge's net.neoforged.neoforge.common.util.TriState, used only by this headless build.
package net.neoforged.neoforge.common.util;

public enum TriState {
    DEFAULT
}
