// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent, used only by this headless build.
package dev.ftb.mods.ftbchunks.api.client.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

// Fired when a map gathers the icons to draw for one dimension: the large map and the minimap each have their own.
public class MapIconEvent {
    public static final Event<Consumer<MapIconEvent>> LARGE_MAP = EventFactory.createLoop();
    public static final Event<Consumer<MapIconEvent>> MINIMAP = EventFactory.createLoop();

    private final ResourceKey<Level> dimension;
    private final List<MapIcon> icons;
    private final MapType mapType;

    public MapIconEvent(ResourceKey<Level> dimension, List<MapIcon> icons, MapType mapType) {
        this.dimension = dimension;
        this.icons = icons;
        this.mapType = mapType;
    }

    public MapIconEvent(ResourceKey<Level> dimension, MapType mapType) {
        this(dimension, new ArrayList<>(), mapType);
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public MapType getMapType() {
        return mapType;
    }

    public void add(MapIcon icon) {
        icons.add(icon);
    }

    public List<MapIcon> getIcons() {
        return icons;
    }
}
