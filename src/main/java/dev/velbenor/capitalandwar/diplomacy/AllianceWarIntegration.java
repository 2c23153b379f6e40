/*
 * Connects war events to alliance membership. When a war is declared and the config allows it,
 * each ally of the defender is sent a Call to Arms through WarManager, plus a chat prompt. If a
 * call expires or is declined, that ally is removed from its alliance and the remaining members
 * are told. WarManager records the responses; this class only acts on the DECLINED outcome and on
 * expiry.
 */
package dev.velbenor.capitalandwar.diplomacy;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.AllySide;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Bridges alliances and wars — issues Call to Arms when a member nation is attacked,
 * and removes members from the alliance for refusing or ignoring one.
 */
public final class AllianceWarIntegration {
    private AllianceWarIntegration() {
    }

    /** Issues Call to Arms to the defender's allies, excluding the attacker. */
    public static void onWarDeclared(MinecraftServer server, War war) {
        // With this option off, declaring a war sends no calls and so cannot lead to any removal
        // through this class.
        if (!CapitalAndWarConfig.CONFIG.allowCallToArms.get()) {
            return;
        }
        Optional<Alliance> allianceOpt = AllianceService.allianceOf(server, war.defenderTeamId);
        if (allianceOpt.isEmpty()) {
            return;
        }
        Alliance alliance = allianceOpt.get();
        Optional<Team> defender = FTBTeamsAPI.api().getManager().getTeamByID(war.defenderTeamId);
        // Fallback name used when the defender's team cannot be found.
        String defenderName = defender.map(NationNames::displayName).orElse("Your ally");
        for (UUID memberId : alliance.memberTeamIds) {
            // Skips the defender itself and an attacker in the same alliance, so a member
            // attacking an ally is never called to defend against itself.
            if (memberId.equals(war.defenderTeamId) || memberId.equals(war.attackerTeamId)) {
                continue;
            }
            // The call is registered with WarManager before the prompt is sent, so the ally can
            // answer as soon as it reads the message.
            WarManager.issueCallToArms(server, war, memberId);
            FTBTeamsAPI.api().getManager().getTeamByID(memberId).ifPresent(ally ->
                    ally.sendMessage(Util.NIL_UUID, Component.literal(
                            "CALL TO ARMS: " + defenderName + " has been attacked! Answer it on the Alliance tab of your Nation screen, "
                                    + "or run /alliance callarms accept to join the defensive war (/alliance callarms decline to sit it out).")));
        }
    }

    /** Called when a pending Call to Arms expires without an answer. */
    public static void onCallToArmsExpired(MinecraftServer server, War war, UUID allyTeamId) {
        applyRefusalPenalty(server, war, allyTeamId, "failed to respond to");
    }

    /** A member explicitly declines a Call to Arms. */
    public static WarManager.CallToArmsResult decline(MinecraftServer server, War war, UUID allyTeamId) {
        // Passed as a refusal on the defender side. Only a DECLINED result triggers the penalty,
        // so any other result leaves membership unchanged.
        WarManager.CallToArmsResult result = WarManager.respondCallToArms(server, war, allyTeamId, false, AllySide.DEFENDER);
        if (result == WarManager.CallToArmsResult.DECLINED) {
            applyRefusalPenalty(server, war, allyTeamId, "declined");
        }
        return result;
    }

    private static void applyRefusalPenalty(MinecraftServer server, War war, UUID allyTeamId, String verb) {
        // The name is resolved first, falling back to generic text when the team no longer exists.
        String allyName = FTBTeamsAPI.api().getManager().getTeamByID(allyTeamId)
                .map(NationNames::displayName).orElse("A nation");
        // The alliance is captured before removal so the notice can still reach it. The refusing
        // nation is no longer a member by then and does not receive it, and removeMemberForRefusal
        // has already announced the departure once. If the nation was the last member, the
        // alliance is dropped and this notice reaches no one.
        AllianceService.allianceOf(server, allyTeamId).ifPresent(alliance -> {
            AllianceService.removeMemberForRefusal(server, allyTeamId);
            AllianceService.announceToAlliance(server, alliance,
                    allyName + " " + verb + " the Call to Arms and has been removed from the alliance.");
        });
    }
}
