/*
 * Runs before each command and cancels FTB Teams commands that would dissolve the player's party
 * team while that team is in a war or owes a treaty obligation. onCommand matches the command
 * text, dissolutionBlocker looks up the war and obligation state and returns a reason, and refuse
 * tells the player that reason and cancels the event. Leave commands only count when the player is
 * the sole member.
 */
package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.peace.TreatyObligationService;
import dev.velbenor.capitalandwar.war.peace.TreatySavedData;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.CommandEvent;

/**
 * Stops a player from disbanding, or (being the last member) leaving, their nation while it is
 * involved in a war or still owes a treaty obligation.
 *
 * <p>Catches the FTB Teams command before it runs and cancels it. Operators are exempt.
 */
public final class NationDisbandGuard {

    private NationDisbandGuard() {
    }

    public static void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        // Sources with permission level 2 or higher skip every check, and non-player sources such
        // as the console also pass.
        if (source.hasPermission(2)) return; // operators are exempt
        if (!(source.getEntity() instanceof ServerPlayer player)) return;

        // The raw input is lowercased and trimmed so the match ignores case and surrounding
        // spaces, and it accepts the text with or without a leading slash.
        String command = event.getParseResults().getReader().getString()
                .toLowerCase(Locale.ROOT).trim();
        if (!command.startsWith("/ftbteams") && !command.startsWith("ftbteams")) return;

        // Matching is by substring anywhere in the command text.
        boolean disbanding = command.contains("disband");
        // Leaving as the last member dissolves the team.
        boolean dissolvingByLeaving = command.contains("leave") && isLastMember(player);

        if (!disbanding && !dissolvingByLeaving) return;

        String blocker = dissolutionBlocker(player);
        if (blocker == null) return;

        refuse(event, player, (disbanding
                ? "Your nation can't be disbanded right now: "
                : "You are the last member, so leaving would dissolve your nation, and it can't be right now: ")
                + blocker + " Ask a server operator if this needs overriding.");
    }

    /** Why the player's nation cannot be dissolved right now, or null if it can. */
    private static String dissolutionBlocker(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // A null result means no blocker, so a missing server, an unloaded team manager, or a
        // non-party team lets the command through.
        if (server == null || !FTBTeamsAPI.api().isManagerLoaded()) return null;
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(player);
        if (teamOpt.isEmpty() || !teamOpt.get().isPartyTeam()) return null;
        UUID teamId = teamOpt.get().getTeamId();
        if (!WarManager.warsInvolving(server, teamId).isEmpty()) {
            return "it is involved in an ongoing war.";
        }
        // Only the first obligation is described in detail. For example, with three owed entries
        // the message names the first one and adds "(and 2 other treaty obligation(s))."
        List<TreatySavedData.Obligation> owed = TreatyObligationService.owedBy(server, teamId);
        if (!owed.isEmpty()) {
            TreatySavedData.Obligation oldest = owed.get(0);
            return "it still owes " + oldest.remaining() + "x "
                    + TreatyObligationService.displayName(oldest.itemId)
                    + (owed.size() > 1 ? " (and " + (owed.size() - 1) + " other treaty obligation(s))." : ".");
        }
        return null;
    }

    private static boolean isLastMember(ServerPlayer player) {
        if (!FTBTeamsAPI.api().isManagerLoaded()) return false;
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayer(player);
        if (teamOpt.isEmpty()) return false;
        Team team = teamOpt.get();
        // A size of one or fewer counts as last, so leaving a one-member party is treated as
        // dissolving it. Non-party teams never count.
        return team.isPartyTeam() && team.getMembers().size() <= 1;
    }

    private static void refuse(CommandEvent event, ServerPlayer player, String reason) {
        player.sendSystemMessage(Component.literal("[Capital & War] " + reason));
        // Cancelling the event stops the command from executing. The message has already been sent
        // at this point.
        event.setCanceled(true);
    }
}
