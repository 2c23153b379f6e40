// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent, used only by this headless build.
package net.neoforged.fml.event;

// Marks events posted on a mod's own bus.
public interface IModBusEvent {
}
