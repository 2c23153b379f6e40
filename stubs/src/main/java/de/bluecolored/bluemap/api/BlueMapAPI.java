// Stand-in for the BlueMap API's de.bluecolored.bluemap.api.BlueMapAPI, used only by this headless build.
package de.bluecolored.bluemap.api;

import de.bluecolored.bluemap.api.markers.Marker;
import de.bluecolored.bluemap.api.markers.MarkerSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class BlueMapAPI {
    private static final List<Consumer<BlueMapAPI>> ENABLE_LISTENERS = new CopyOnWriteArrayList<>();
    private static BlueMapAPI instance;

    /** The world of a level (or of a ResourceKey of a level); one map per world. */
    public abstract Optional<BlueMapWorld> getWorld(Object world);

    public static Optional<BlueMapAPI> getInstance() {
        return Optional.ofNullable(instance);
    }

    /** Runs the consumer on every enable, and now if BlueMap is already enabled. */
    public static void onEnable(Consumer<BlueMapAPI> consumer) {
        ENABLE_LISTENERS.add(consumer);
        if (instance != null) {
            consumer.accept(instance);
        }
    }

    /** BlueMap starts (with no markers) and tells every onEnable consumer. */
    public static void enable() {
        // BlueMap has no public enable. Each call makes a fresh instance, which drops every marker
        // set made before.
        instance = new InMemory();
        for (Consumer<BlueMapAPI> consumer : ENABLE_LISTENERS) {
            consumer.accept(instance);
        }
    }

    /** Every map's marker sets and markers, one line each. */
    public static List<String> describe() {
        List<String> lines = new ArrayList<>();
        if (!(instance instanceof InMemory api)) {
            lines.add("BlueMap is not enabled");
            return lines;
        }
        for (World world : api.worlds.values()) {
            for (BlueMapMap map : world.getMaps()) {
                lines.add("map " + map.getId() + ": " + map.getMarkerSets().size() + " marker set(s)");
                for (Map.Entry<String, MarkerSet> set : map.getMarkerSets().entrySet()) {
                    lines.add("  set " + set.getKey() + " \"" + set.getValue().getLabel() + "\": "
                            + set.getValue().getMarkers().size() + " marker(s)");
                    for (Map.Entry<String, Marker> marker : set.getValue().getMarkers().entrySet()) {
                        lines.add("    " + marker.getKey() + " " + marker.getValue());
                    }
                }
            }
        }
        if (lines.isEmpty()) {
            lines.add("no maps yet");
        }
        return lines;
    }

    private static final class InMemory extends BlueMapAPI {
        private final Map<ResourceKey<Level>, World> worlds = new ConcurrentHashMap<>();

        @Override
        @SuppressWarnings("unchecked")
        public Optional<BlueMapWorld> getWorld(Object world) {
            ResourceKey<Level> key;
            if (world instanceof Level level) {
                key = level.dimension();
            } else if (world instanceof ResourceKey<?> resourceKey) {
                key = (ResourceKey<Level>) resourceKey;
            } else {
                return Optional.empty();
            }
            // Makes a world for any level key the first time it is asked for one, where BlueMap
            // gives empty for a world it has not loaded.
            return Optional.of(worlds.computeIfAbsent(key, World::new));
        }
    }

    private static final class World implements BlueMapWorld {
        private final List<BlueMapMap> maps = new ArrayList<>();

        World(ResourceKey<Level> key) {
            // Exactly one map per world, with its id taken from the key's path (for example
            // the_nether). BlueMap may hold several maps per world.
            maps.add(new MapImpl(key.location().getPath()));
        }

        @Override
        public Collection<BlueMapMap> getMaps() {
            return maps;
        }
    }

    private static final class MapImpl implements BlueMapMap {
        private final String id;
        private final Map<String, MarkerSet> markerSets = new LinkedHashMap<>();

        MapImpl(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Map<String, MarkerSet> getMarkerSets() {
            return markerSets;
        }
    }
}
