/*
 * Handles player deaths in war. When a player is killed by a player from an opposing team, in an
 * active war with no ceasefire that involves the victim's team, the victim loses one life in that
 * war's lives map. The killer's team is awarded warscorePerKill through WarscoreService, and the
 * war data is marked dirty. A victim who reaches zero lives is added to that war's incapacitated
 * set. Only the first matching war is charged.
 */
package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

//take one life from the victim on a war player kill and award warscore to the killer's team
//at zero, player can respawn and play in world normally (including enemy lands)
//but is marked incapacitated for that war.
public final class LivesManager {
    private LivesManager() {}

    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        DamageSource source = event.getSource();
        if (!(source.getEntity() instanceof ServerPlayer killer)) return;
        // Self-inflicted kills cost no life and award no score.
        if (killer.getUUID().equals(victim.getUUID())) return;

        MinecraftServer server = victim.getServer();
        if (server == null) return;

        Optional<Team> victimTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(victim);
        Optional<Team> killerTeamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(killer);
        // Both players must belong to an FTB team, or the death is ignored.
        if (victimTeamOpt.isEmpty() || killerTeamOpt.isEmpty()) return;

        UUID victimTeamId = victimTeamOpt.get().getTeamId();
        UUID killerTeamId = killerTeamOpt.get().getTeamId();

        for (War war : WarManager.warsInvolving(server, victimTeamId)) {
            if (war.state != WarState.ACTIVE) continue;
            if (war.isCeasefireActive(System.currentTimeMillis())) continue;
            if (!war.opposes(victimTeamId, killerTeamId)) continue;

            UUID victimId = victim.getUUID();
            // A player with no entry starts from livesPerPlayer. With a config of 3, the first
            // death leaves 2.
            int remaining = war.lives.getOrDefault(victimId, CapitalAndWarConfig.CONFIG.livesPerPlayer.get())  ;
            // The count is clamped at 0. Later deaths stay at 0 but still award warscore and add
            // the victim to incapacitated again.
            remaining = Math.max(0, remaining - 1);
            war.lives.put(victimId, remaining);

            double swing = CapitalAndWarConfig.CONFIG.warscorePerKill.get();
            WarscoreService.award(war, killerTeamId, swing);
            // The war is marked dirty once, after both the lives change and the score change.
            WarManager.markDirty(server);

            if (remaining <= 0) {
                war.incapacitated.add(victimId);
                victim.sendSystemMessage(Component.literal("You have run out of lives for this war and can no longer fight in it (you can still respawn and play normally elsewhere)."));
            } else {
                victim.sendSystemMessage(Component.literal("You have " + remaining + " life/lives remaining in this war."));
            }

            // At most one war is charged per death, even if several active wars oppose these two
            // teams.
            break;
        }
    }
}
