// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent, used only by this headless build.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

// Collects the HUD layers in drawing order (bottom first). Vanilla layers draw nothing here.
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private record Named(ResourceLocation id, LayeredDraw.Layer layer) {}

    private final List<Named> layers = new ArrayList<>();

    public RegisterGuiLayersEvent() {
        layers.add(new Named(VanillaGuiLayers.BOSS_OVERLAY, (graphics, delta) -> {}));
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        layers.add(indexOf(other) + 1, new Named(id, layer));
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Layer " + id + " is not registered");
    }

    // The registered layers as one LayeredDraw, for the console's HUD.
    public LayeredDraw toLayeredDraw() {
        LayeredDraw draw = new LayeredDraw();
        for (Named named : layers) {
            draw.add(named.layer());
        }
        return draw;
    }
}
