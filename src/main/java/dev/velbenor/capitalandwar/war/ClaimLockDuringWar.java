/*
 * Vetoes land claims made by players before they happen. register hooks onBeforeClaim into the FTB
 * Chunks before-claim event. The handler runs its checks in a fixed order: spawn protection, then
 * that the claiming team is a party team, then whether that team is in any war. Claims whose
 * source is not a player pass untouched. Each refusal messages the player and returns a custom
 * problem key naming the reason.
 */
package dev.velbenor.capitalandwar.war;

import dev.architectury.event.CompoundEventResult;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.nation.SpawnProtectionService;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

//this forces anyone to be in a team (the team are the nation)
public final class ClaimLockDuringWar {
    private ClaimLockDuringWar() {}

    public static void register() {
        // No claim is vetoed until this has run.
        ClaimedChunkEvent.BEFORE_CLAIM.register(ClaimLockDuringWar::onBeforeClaim);
    }

    private static CompoundEventResult<ClaimResult> onBeforeClaim(CommandSourceStack source, ClaimedChunk chunk) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return CompoundEventResult.pass(); // console/admin claims are unaffected
        }
        MinecraftServer server = source.getServer();

        // Spawn-protection radius check applies to everyone — even players with no nation.
        if (SpawnProtectionService.isProtected(server, chunk.getPos())) {
            player.sendSystemMessage(Component.literal("[Capital & War] This chunk is within the protected spawn radius and cannot be claimed."));
            // interruptFalse stops the claim and hands FTB Chunks the custom problem, whose key
            // identifies the reason for the refusal.
            return CompoundEventResult.interruptFalse(ClaimResult.customProblem("capital_and_war.claim.spawn_protected"));
        }

        // The team comes from the chunk's team data, so this checks the team that would own the
        // claim.
        Team team = chunk.getTeamData().getTeam();
        //cannot claim without party/nation
        if (team == null || !team.isPartyTeam()) {
            player.sendSystemMessage(Component.literal("[Capital & War] Only nations can claim land. Create or join a party in FTB Teams first."));
            return CompoundEventResult.interruptFalse(ClaimResult.customProblem("capital_and_war.claim.no_nation"));
        }
        //cannot claim during war or peace conference
        List<War> wars = WarManager.warsInvolving(server, team.getTeamId());
        // A team with no wars passes here, so peacetime claiming is limited only by the two checks
        // above.
        if (wars.isEmpty()) {
            return CompoundEventResult.pass();
        }
        // The conference check runs before the plain war refusal. For example, if one war has a
        // conference and another does not, the player gets the conference message.
        boolean inConference = wars.stream().anyMatch(w -> w.conference != null);
        if (inConference) {
            player.sendSystemMessage(Component.literal("[Capital & War] Your nation cannot claim new territory during an active Peace Conference."));
            return CompoundEventResult.interruptFalse(ClaimResult.customProblem("capital_and_war.claim.peace_conference"));
        }
        player.sendSystemMessage(Component.literal("[Capital & War] Your nation cannot claim new territory while it's at war."));
        return CompoundEventResult.interruptFalse(ClaimResult.customProblem("capital_and_war.claim.at_war"));
    }

}
