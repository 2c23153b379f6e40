/*
 * Builds one list of every party team that has a capital, each entry being the team's display
 * name, a pipe, and the encoded capital chunk, then pushes it to every connected player in a
 * single payload.
 */
package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.network.payload.SyncCapitalsS2CPayload;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Server-to-client capital-map sync. */
public final class CapitalSyncService {

    private CapitalSyncService() {
    }

    public static void broadcastToAll(MinecraftServer server) {
        // Returns before touching teams while the team manager is not loaded, so nothing is sent
        // at all rather than a partial list.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;

        List<String> entries = new ArrayList<>();
        for (Team team : FTBTeamsAPI.api().getManager().getTeams()) {
            // Personal and server teams are left out, matching the capital rules elsewhere that
            // apply to party teams only.
            if (!team.isPartyTeam()) continue;
            ChunkDimPos capital = NationData.getCapital(team);
            if (capital == null) continue;
            entries.add(NationNames.displayName(team) + "|" + PosCodec.encode(capital));
        }

        // The list is sent even when empty.
        PacketDistributor.sendToAllPlayers(new SyncCapitalsS2CPayload(entries));
    }
}
