// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig, used only by this headless build.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        SERVER
    }
}
