/*
 * Registers a low-priority placement listener that reacts only when a player places a military
 * block inside a DMZ imposed on that player's own team. That player gets a message and the casus
 * belli is granted. The placement itself is not cancelled, so the block stays.
 */
package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.war.CasusBelliService;
import dev.velbenor.capitalandwar.war.WarGoal;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Placing military blocks inside a DMZ breaks the treaty, giving the
 * beneficiary an instant conquest casus belli against the offender.
 */
public final class DmzEnforcement {
    private DmzEnforcement() {
    }

    public static void register() {
        // LOW priority lets higher-priority listeners cancel the placement first, and onPlace then
        // skips cancelled events.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, BlockEvent.EntityPlaceEvent.class, DmzEnforcement::onPlace);
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Blocks placed by non-player entities never count.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The cheap block check comes before the DMZ and team lookups.
        if (!isMilitary(event.getPlacedBlock())) return;

        ChunkDimPos pos = new ChunkDimPos(level, event.getPos());
        Optional<TreatySavedData.Dmz> dmzOpt = TreatyEffectsService.dmzAt(level.getServer(), pos);
        if (dmzOpt.isEmpty()) return;
        TreatySavedData.Dmz dmz = dmzOpt.get();

        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        Optional<Team> placerTeam = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        // Players without a team or from any other team, including the beneficiary, can place
        // military blocks in the zone without consequence.
        if (placerTeam.isEmpty() || !placerTeam.get().getTeamId().equals(dmz.imposedOnTeamId())) return;

        Optional<Team> beneficiary = FTBTeamsAPI.api().getManager().getTeamByID(dmz.beneficiaryTeamId());
        Optional<Team> violator = FTBTeamsAPI.api().getManager().getTeamByID(dmz.imposedOnTeamId());
        // If either team no longer exists, nothing is granted and the player gets no message.
        if (beneficiary.isEmpty() || violator.isEmpty()) return;

        player.sendSystemMessage(Component.literal("You placed military equipment inside a Demilitarized Zone - your nation has broken its treaty."));
        CasusBelliService.grantInstant(level.getServer(), beneficiary.get(), violator.get(), WarGoal.CONQUEST);
    }

    private static boolean isMilitary(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return false;
        // Every block from the createbigcannons namespace counts; from vanilla, only tnt and
        // dispenser do.
        if (id.getNamespace().equals("createbigcannons")) return true;

        String path = id.getPath();
        return id.getNamespace().equals("minecraft")
            && (path.equals("tnt") || path.equals("dispenser"));
    }
}
