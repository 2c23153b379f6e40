/*
 * Draws nation territory on BlueMap. refresh first empties every marker set whose id starts with
 * capital_and_war_, then rebuilds one set per party team and finally a shared set of resource-node
 * POIs. Each team set holds one shape marker per claimed chunk, styled as capital, fort or plain
 * claim, plus a capital POI. init defers the first refresh until BlueMap reports it is enabled,
 * and refresh returns early while BlueMap or either FTB manager is unavailable, so it can be
 * called at any time. Chunk coordinates are turned into block coordinates by multiplying by 16.
 */
package dev.velbenor.capitalandwar.bluemap;

import com.flowpowered.math.vector.Vector3d;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.POIMarker;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.resource.ResourceNodeSavedData;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.FortNames;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * All BlueMap-touching code. Only loaded when mod "bluemap" is present.
 *
 * <p>Renders one coloured chunk overlay per claimed chunk of every party team (nation)
 * on every map of every dimension the team has claims in, plus a capital marker.</p>
 */
final class Impl {
    private Impl() {}

    static void init(MinecraftServer server) {
        // The callback only runs once BlueMap has enabled its API, so the first markers appear as
        // soon as the API becomes available.
        BlueMapAPI.onEnable(api -> refresh(server));
    }

    static void refresh(MinecraftServer server) {
        Optional<BlueMapAPI> apiOpt = BlueMapAPI.getInstance();
        // Before BlueMap has enabled there is no instance; the onEnable hook in init performs the
        // refresh later.
        if (apiOpt.isEmpty()) return;
        // Teams and claims come from the FTB managers, so nothing is drawn until both report
        // loaded.
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return;

        BlueMapAPI api = apiOpt.get();
        // Every set of this mod is emptied first, so land lost in a dimension, deleted nations and
        // removed nodes leave no markers behind.
        for (ServerLevel level : server.getAllLevels()) {
            api.getWorld(level).ifPresent(world -> world.getMaps().forEach(map -> map.getMarkerSets().forEach((id, set) -> {
                // The prefix matches both the resource-node set and every team set, such as
                // capital_and_war_ followed by a team UUID. Sets from other sources are left
                // untouched, and matching sets stay on the map but are emptied.
                if (id.startsWith("capital_and_war_")) set.getMarkers().clear();
            })));
        }
        for (Team team : FTBTeamsAPI.api().getManager().getTeams()) {
            // Only party teams count as nations; player and server teams get no markers.
            if (!team.isPartyTeam()) continue;
            refreshTeam(api, server, team);
        }
        // Runs after the team loop. Its set id shares the prefix, so it was also emptied by the
        // sweep above.
        refreshResourceNodes(api, server);
    }

    /** Adds a POI marker at every resource node in the world. */
    private static void refreshResourceNodes(BlueMapAPI api, MinecraftServer server) {
        // Nodes are read from the overworld's saved data but each carries its own dimension, so
        // they are grouped by that dimension first.
        Map<ResourceKey<Level>, List<ChunkDimPos>> byDimension = new HashMap<>();
        for (ChunkDimPos pos : ResourceNodeSavedData.get(server.overworld()).nodes) {
            byDimension.computeIfAbsent(pos.dimension(), k -> new ArrayList<>()).add(pos);
        }

        for (Map.Entry<ResourceKey<Level>, List<ChunkDimPos>> entry : byDimension.entrySet()) {
            ServerLevel level = server.getLevel(entry.getKey());
            // Nodes in a dimension that is not currently loaded are skipped.
            if (level == null) continue;
            Optional<BlueMapWorld> worldOpt = api.getWorld(level);
            if (worldOpt.isEmpty()) continue;

            for (BlueMapMap map : worldOpt.get().getMaps()) {
                MarkerSet set = map.getMarkerSets().computeIfAbsent(
                        "capital_and_war_resource_nodes",
                        id -> new MarkerSet("Resource Nodes"));
                set.getMarkers().clear();

                // Ids are positional (node_0, node_1, ...). The counter restarts for each map,
                // which is enough because ids only need to be unique within one map's set.
                int i = 0;
                for (ChunkDimPos pos : entry.getValue()) {
                    // This is the chunk centre at a fixed height of 64. For chunk (2, -3) it gives
                    // (40, 64, -40).
                    Vector3d pos3d = new Vector3d(
                            pos.x() * 16.0 + 8.0,
                            64.0,
                            pos.z() * 16.0 + 8.0
                    );
                    POIMarker poi = new POIMarker("Resource Node", pos3d);
                    set.put("node_" + i++, poi);
                }
            }
        }
    }

    private static void refreshTeam(BlueMapAPI api, MinecraftServer server, Team team) {
        // A team with no claims yields an empty grouping below and therefore no markers.
        ChunkTeamData data = FTBChunksAPI.api().getManager().getOrCreateData(team);
        // This may be null. In that case no chunk equals it, and the capital POI check further
        // down skips it.
        ChunkDimPos capital = NationData.getCapital(team);

        // Stable colour per team derived from its UUID.
        Color fill = colorFor(team.getTeamId(), 0.28f);
        // Uses the same hue as the fill but is more opaque, so the capital chunk stands out from
        // the rest of the territory.
        Color capitalFill = colorFor(team.getTeamId(), 0.6f);

        // One id per team is used in every dimension, so a nation that claims land in two worlds
        // gets a set with the same id on each world's maps.
        String setId = "capital_and_war_" + team.getTeamId();
        String label = NationNames.displayName(team) + " Territory";

        // Maps each fort chunk on a front this team defends to its fort name. A chunk listed in
        // several wars keeps the name from the last war processed, because put overwrites.
        Map<ChunkDimPos, String> forts = new HashMap<>();
        for (War war : WarManager.warsInvolving(server, team.getTeamId())) {
            // Both fronts are checked, since the team can be the defenderTeamId of either one;
            // forts only count on fronts it defends.
            if (war.attackerFront.defenderTeamId.equals(team.getTeamId())) {
                for (ChunkDimPos p : war.attackerFront.forts)
                    forts.put(p, FortNames.fortName(war.attackerFront.forts, p));
            }
            if (war.defenderFront.defenderTeamId.equals(team.getTeamId())) {
                for (ChunkDimPos p : war.defenderFront.forts)
                    forts.put(p, FortNames.fortName(war.defenderFront.forts, p));
            }
        }

        // Group claims by dimension so we can emit one MarkerSet per world/map.
        Map<ResourceKey<Level>, List<ClaimedChunk>> byDimension = new HashMap<>();
        for (ClaimedChunk chunk : data.getClaimedChunks()) {
            byDimension.computeIfAbsent(chunk.getPos().dimension(), k -> new ArrayList<>()).add(chunk);
        }

        for (Map.Entry<ResourceKey<Level>, List<ClaimedChunk>> entry : byDimension.entrySet()) {
            ServerLevel level = server.getLevel(entry.getKey());
            // Claims in dimensions that are not loaded are not drawn.
            if (level == null) continue;
            Optional<BlueMapWorld> worldOpt = api.getWorld(level);
            if (worldOpt.isEmpty()) continue;

            for (BlueMapMap map : worldOpt.get().getMaps()) {
                MarkerSet set = map.getMarkerSets()
                        .computeIfAbsent(setId, id -> new MarkerSet(label));
                // Emptied again for each map before refilling, so the chunk_ counter below
                // restarts at chunk_0 with no stale ids.
                set.getMarkers().clear();

                int i = 0;
                for (ClaimedChunk chunk : entry.getValue()) {
                    ChunkDimPos pos = chunk.getPos();
                    boolean isCapital = pos.equals(capital);
                    boolean isFort = forts.containsKey(pos);

                    // A rectangle in block x/z covering the whole chunk. Chunk (2, -3) spans x 32
                    // to 48 and z -48 to -32.
                    Shape shape = Shape.createRect(
                            pos.x() * 16.0,
                            pos.z() * 16.0,
                            pos.x() * 16.0 + 16.0,
                            pos.z() * 16.0 + 16.0
                    );

                    // Precedence is capital over fort over plain claim. A capital chunk that is
                    // also a fort is labelled and coloured only as the capital.
                    String markerLabel = isCapital ? "Capital chunk" : (isFort ? NationNames.displayName(team) + " - " + forts.get(pos) : "Claimed chunk");
                    // The shape is placed at y = 64, the same height used for the POI markers.
                    ShapeMarker marker = new ShapeMarker(markerLabel, shape, 64f);
                    if (isCapital) {
                        marker.setLineColor(colorFor(team.getTeamId(), 0.9f));
                        marker.setFillColor(capitalFill);
                        marker.setLineWidth(2);
                    } else if (isFort) {
                        marker.setLineColor(new Color(0x8B4513, 0.95f));
                        marker.setFillColor(new Color(0x8B4513, 0.45f));
                        marker.setLineWidth(2);
                    } else {
                        // A fully transparent, zero-width outline lets adjacent plain claims read
                        // as one filled area.
                        marker.setLineColor(new Color(0, 0, 0, 0f));
                        marker.setFillColor(fill);
                        marker.setLineWidth(0);
                    }
                    set.put("chunk_" + (i++), marker);
                }

                // Capital POI marker at the centre of the capital chunk.
                if (capital != null && capital.dimension().equals(entry.getKey())) {
                    Vector3d pos = new Vector3d(
                            capital.x() * 16.0 + 8.0,
                            64.0,
                            capital.z() * 16.0 + 8.0
                    );
                    POIMarker poi = new POIMarker(NationNames.displayName(team) + " (Capital)", pos);
                    set.put("capital", poi);
                }
            }
        }
    }

    /** Deterministic colour derived from a team's UUID. */
    private static Color colorFor(UUID teamId, float alpha) {
        // Masking keeps the low 24 bits of the UUID hash as an RGB value, and alpha is passed
        // separately. The same UUID always gives the same colour, but different teams can share
        // one.
        int rgb = teamId.hashCode() & 0x00FFFFFF;
        return new Color(rgb, alpha);
    }
}
