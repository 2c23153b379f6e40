// Stand-in for NeoForge's net.neoforged.fml.config.IConfigSpec, used only by this headless build.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
