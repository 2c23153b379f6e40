// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.client.FTBChunksClientAPI, used only by this headless build.
package dev.ftb.mods.ftbchunks.api.client;

import dev.ftb.mods.ftbchunks.api.client.minimap.MinimapInfoComponent;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftbchunks.api.client.waypoint.WaypointManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public interface FTBChunksClientAPI {
    // The one client API of this headless build (FTBChunksAPI.clientApi() returns it).
    FTBChunksClientAPI INSTANCE = new Headless();

    List<MinimapInfoComponent> getMinimapComponents();

    void setMinimapComponentEnabled(MinimapInfoComponent component, boolean enabled);

    Optional<WaypointManager> getWaypointManager(ResourceKey<Level> dimension);

    void requestMinimapIconRefresh();

    // In-memory client side: waypoints per world and dimension, a minimap with its zone label.
    final class Headless implements FTBChunksClientAPI {
        private final List<MinimapInfoComponent> components = new ArrayList<>();
        private final Set<ResourceLocation> disabled = new HashSet<>();
        // FTB Chunks saves the waypoints with its map of each world, so they outlast leaving, restarts of the
        // server and of the client; a world here is the saved data of the server the local player is on.
        private final Map<Object, Map<ResourceKey<Level>, Waypoints>> waypoints = new IdentityHashMap<>();

        Headless() {
            ResourceLocation zone = ResourceLocation.fromNamespaceAndPath("ftbchunks", "zone");
            components.add(() -> zone);
        }

        @Override
        public List<MinimapInfoComponent> getMinimapComponents() {
            return List.copyOf(components);
        }

        @Override
        public void setMinimapComponentEnabled(MinimapInfoComponent component, boolean enabled) {
            if (enabled) {
                disabled.remove(component.id());
            } else {
                disabled.add(component.id());
            }
        }

        @Override
        public Optional<WaypointManager> getWaypointManager(ResourceKey<Level> dimension) {
            LocalPlayer player = Minecraft.getInstance().player;
            Object world = player == null ? null : player.level().getServer().savedData;
            // This stub always returns a manager. With no local player, every call shares the
            // waypoints kept under a null world. FTB Chunks returns an empty Optional while its
            // map data is not loaded.
            return Optional.of(waypoints.computeIfAbsent(world, w -> new HashMap<>())
                    .computeIfAbsent(dimension, d -> new Waypoints()));
        }

        // Nothing is cached here: icons are gathered afresh each time the map event fires.
        @Override
        public void requestMinimapIconRefresh() {
        }
    }

    final class Waypoints implements WaypointManager {
        private final List<Waypoint> all = new ArrayList<>();

        @Override
        public Waypoint addWaypointAt(BlockPos pos, String name) {
            Waypoint waypoint = new Point(pos, name, false);
            all.add(waypoint);
            return waypoint;
        }

        @Override
        public Waypoint addTransientWaypointAt(BlockPos pos, String name) {
            Waypoint waypoint = new Point(pos, name, true);
            all.add(waypoint);
            return waypoint;
        }

        @Override
        public boolean removeWaypointAt(BlockPos pos) {
            return all.removeIf(w -> w.getPos().equals(pos));
        }

        @Override
        public boolean removeWaypoint(Waypoint waypoint) {
            return all.remove(waypoint);
        }

        @Override
        public Collection<Waypoint> getAllWaypoints() {
            return List.copyOf(all);
        }
    }

    final class Point implements Waypoint {
        private final BlockPos pos;
        private final String name;
        private final boolean transientPoint;
        private int color = 0xFFFFFF;

        Point(BlockPos pos, String name, boolean transientPoint) {
            this.pos = pos;
            this.name = name;
            this.transientPoint = transientPoint;
        }

        @Override
        public BlockPos getPos() {
            return pos;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getColor() {
            return color;
        }

        @Override
        public Waypoint setColor(int color) {
            this.color = color;
            return this;
        }

        @Override
        public boolean isTransient() {
            return transientPoint;
        }
    }
}
