/*
 * Runs peace talks between nations, keeping every treaty table in the overworld's saved data. A
 * convener opens a table and invites nations. Invitees accept or refuse the talks. While a table
 * is open, any participant may write mechanical terms or recorded-only clauses, and then each
 * participant signs. Every change calls setDirty so the table list is saved. A new clause wipes
 * all signatures, so signing has to come after the last edit. Once the final signature lands, sign
 * executes the terms, records the custom clauses, deletes the table and resyncs obligations for
 * online players.
 */
package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.network.WarNetworking;
import dev.velbenor.capitalandwar.util.NationNames;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PeacetimeTreatyService {
    private PeacetimeTreatyService() {}

    /**
     * Outcome codes returned to callers. Every non-SUCCESS result is returned before any table or
     * saved data is touched, so a failed call changes nothing.
     */
    public enum Result {
        SUCCESS, NO_TREATY, NOT_A_PARTICIPANT, NOT_OPEN, ALREADY_OPEN, EMPTY,
        UNKNOWN_NATION, SAME_NATION, CHUNK_CLAUSE_UNSUPPORTED, ALREADY_AT_TABLE
    }

    /**
     * Every TreatyTermType constant in declaration order, as an unmodifiable list.
     */
    public static List<TreatyTermType> availableTypes() {
        return List.of(TreatyTermType.values());
    }

    /**
     * Tables always come from the overworld's saved data, so each method sees one shared list
     * whatever dimension the caller is in.
     */
    private static TreatySavedData data(MinecraftServer server) {
        return TreatySavedData.get(server.overworld());
    }

    /**
     * On login, tells an officer of a party team how many treaty invitations
     * are unanswered and how many open treaties still need their nation's signature.
     */
    public static void notifyPendingOnLogin(MinecraftServer server, ServerPlayer player) {
        // The teams manager may not be loaded yet, and getManager is only called after this check.
        if (!FTBTeamsAPI.api().isManagerLoaded()) return;
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        // Only officers or higher of a party team get the reminders; other players return
        // silently.
        if (teamOpt.isEmpty() || !teamOpt.get().isPartyTeam()
                || !teamOpt.get().getRankForPlayer(player.getUUID()).isOfficerOrBetter()) {
            return;
        }
        UUID teamId = teamOpt.get().getTeamId();
        int invitations = 0;
        int awaitingSignature = 0;
        // The two branches exclude each other, so a table counts once at most. Example: one table
        // not yet accepted, one accepted, open, with clauses and unsigned, and one already signed
        // gives invitations 1 and awaitingSignature 1.
        for (TreatySavedData.TreatyTable table : tablesFor(server, teamId)) {
            if (!table.acceptedTalks.contains(teamId)) {
                invitations++;   // invited to negotiate, not answered yet -- this is a to-do
            } else if (table.isOpen() && table.hasClauses() && !table.signed.contains(teamId)) {
                awaitingSignature++;   // written and open, just waiting on your signature
            }
        }
        if (invitations > 0) {
            player.sendSystemMessage(Component.literal("[Capital & War] Your nation has "
                    + invitations + " treaty invitation(s) waiting. Answer them on the Nation screen's New Treaty tab."));
        }
        if (awaitingSignature > 0) {
            player.sendSystemMessage(Component.literal("[Capital & War] " + awaitingSignature
                    + " treaty(s) at your tables are written and waiting on your nation's signature."));
        }
    }

    /**
     * Tables the team convened are included too, because convene puts the convener in invited.
     * Returns a fresh list on each call.
     */
    public static List<TreatySavedData.TreatyTable> tablesFor(MinecraftServer server, UUID teamId) {
        List<TreatySavedData.TreatyTable> result = new ArrayList<>();
        for (TreatySavedData.TreatyTable table : data(server).treatyTables) {
            if (table.invited.contains(teamId)) {
                result.add(table);
            }
        }
        return result;
    }

    /**
     * Linear scan by id. The result is empty once a table has been signed into force, refused,
     * left or replaced.
     */
    public static Optional<TreatySavedData.TreatyTable> byId(MinecraftServer server, UUID id) {
        for (TreatySavedData.TreatyTable table : data(server).treatyTables) {
            if (table.id.equals(id)) {
                return Optional.of(table);
            }
        }
        return Optional.empty();
    }

    /** Convene a new table. {@code nationNames} is a comma-separated list. */
    public static Result convene(MinecraftServer server, UUID convenerTeamId, String nationNames, String name) {
        List<UUID> invitees = new ArrayList<>();
        // Blank entries from doubled or trailing commas are skipped, and repeated names collapse
        // to one invitee, so "A, ,A" yields a single invitee. One unknown name aborts the whole
        // call before anything is stored.
        for (String raw : nationNames.split(",")) {
            String trimmed = raw.trim();
            if (trimmed.isEmpty()) continue;
            Optional<Team> teamOpt = NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), trimmed);
            if (teamOpt.isEmpty()) return Result.UNKNOWN_NATION;
            UUID id = teamOpt.get().getTeamId();
            if (id.equals(convenerTeamId)) return Result.SAME_NATION;
            if (!invitees.contains(id)) invitees.add(id);
        }
        // Reached when the list held only blanks.
        if (invitees.isEmpty()) return Result.EMPTY;

        TreatySavedData d = data(server);
        // Only one unsigned table per convening nation at a time; a new one
        // silently replaces the old.
        d.treatyTables.removeIf(t -> t.convenerTeamId.equals(convenerTeamId) && !t.isFullySigned());
        TreatySavedData.TreatyTable table = new TreatySavedData.TreatyTable(
                UUID.randomUUID(), convenerTeamId, NationNames.normalize(name), System.currentTimeMillis());
        table.invited.add(convenerTeamId);
        table.invited.addAll(invitees);
        // The convener steps to the table already -- only the INVITEES need to
        // agree to negotiate before anything opens.
        table.acceptedTalks.add(convenerTeamId);
        d.treatyTables.add(table);
        d.setDirty();

        Team convener = teamOf(convenerTeamId);
        String label = table.name.isEmpty() ? "a treaty" : "\"" + table.name + "\"";
        // An invitee is only messaged and toasted when both it and the convener resolve to teams;
        // the table is stored either way.
        for (UUID invitee : invitees) {
            Team team = teamOf(invitee);
            if (team != null && convener != null) {
                team.sendMessage(Util.NIL_UUID, Component.literal(
                        NationNames.displayName(convener) + " has invited your nation to negotiate " + label
                                + ". Agreeing only opens the talks - you sign, or don't, at the end."));
                WarNetworking.sendToastToOfficers(team, "Treaty Talks",
                        NationNames.displayName(convener) + " wants to negotiate. Answer on the Nation screen.");
            }
        }
        return Result.SUCCESS;
    }

    /** An invited nation answers the invitation to negotiate. {@code accept=false}
     *  refuses outright and ends the talks. */
    public static Result respondToTalks(MinecraftServer server, UUID teamId, UUID tableId, boolean accept) {
        Optional<TreatySavedData.TreatyTable> tableOpt = byId(server, tableId);
        if (tableOpt.isEmpty()) return Result.NO_TREATY;
        TreatySavedData.TreatyTable table = tableOpt.get();
        if (!table.invited.contains(teamId)) return Result.NOT_A_PARTICIPANT;
        // The convener always lands here, since convene pre-accepts it.
        if (table.acceptedTalks.contains(teamId)) return Result.ALREADY_AT_TABLE;

        TreatySavedData d = data(server);
        // A refusal from any single invitee deletes the table for everyone.
        if (!accept) {
            announce(table, NationNames.displayName(teamOf(teamId)) + " has refused to negotiate. The talks are off.");
            d.treatyTables.remove(table);
            d.setDirty();
            return Result.SUCCESS;
        }
        table.acceptedTalks.add(teamId);
        d.setDirty();
        announce(table, NationNames.displayName(teamOf(teamId)) + " has agreed to negotiate"
                + (table.isOpen() ? " - the table is now open, and clauses can be written."
                : ". Waiting on " + (table.invited.size() - table.acceptedTalks.size()) + " more."));
        return Result.SUCCESS;
    }

    /** Any participant can add a clause -- adding one clears all existing
     *  signatures so nobody is bound by text they didn't see land. */
    public static Result addTerm(MinecraftServer server, UUID teamId, UUID tableId,
                                   TreatyTermType type, String targetNation, String itemId,
                                   int amount, double percent, List<ChunkDimPos> chunks) {
        // Checked first, before any table or nation lookup.
        if (type.needsChunks() && chunks.isEmpty()) return Result.CHUNK_CLAUSE_UNSUPPORTED;
        Optional<TreatySavedData.TreatyTable> tableOpt = byId(server, tableId);
        if (tableOpt.isEmpty()) return Result.NO_TREATY;
        TreatySavedData.TreatyTable table = tableOpt.get();
        if (!table.invited.contains(teamId)) return Result.NOT_A_PARTICIPANT;
        if (!table.isOpen()) return Result.NOT_OPEN;

        Optional<Team> targetOpt = NationNames.findByDisplayName(FTBTeamsAPI.api().getManager(), targetNation);
        // The target must itself sit at this table, and it may be the convener. Naming an outsider
        // is reported as UNKNOWN_NATION.
        if (targetOpt.isEmpty() || !table.invited.contains(targetOpt.get().getTeamId())) return Result.UNKNOWN_NATION;
        if (targetOpt.get().getTeamId().equals(teamId)) return Result.SAME_NATION;

        TreatyTerm term = new TreatyTerm(type, teamId, targetOpt.get().getTeamId());
        term.chunks.addAll(chunks);
        term.itemId = itemId;
        term.amount = amount;
        term.percent = percent;
        term.cost = 0;   // treaty clauses are free
        table.terms.add(term);
        // Any signatures gathered so far are discarded, and the participants are told so.
        clearSignatures(table, "a new clause was added");
        data(server).setDirty();
        return Result.SUCCESS;
    }

    /** A non-binding recorded clause -- this system only records that it was agreed. */
    public static Result addCustomClause(MinecraftServer server, UUID teamId, UUID tableId, String text) {
        String cleaned = text == null ? "" : text.trim();
        if (cleaned.isEmpty()) return Result.EMPTY;
        Optional<TreatySavedData.TreatyTable> tableOpt = byId(server, tableId);
        if (tableOpt.isEmpty()) return Result.NO_TREATY;
        TreatySavedData.TreatyTable table = tableOpt.get();
        if (!table.invited.contains(teamId)) return Result.NOT_A_PARTICIPANT;
        if (!table.isOpen()) return Result.NOT_OPEN;

        // Cap the stored clause at 200 characters.
        table.customClauses.add(cleaned.length() > 200 ? cleaned.substring(0, 200) : cleaned);
        clearSignatures(table, "a new clause was added");
        data(server).setDirty();
        return Result.SUCCESS;
    }

    public static Result sign(MinecraftServer server, UUID teamId, UUID tableId) {
        Optional<TreatySavedData.TreatyTable> tableOpt = byId(server, tableId);
        if (tableOpt.isEmpty()) return Result.NO_TREATY;
        TreatySavedData.TreatyTable table = tableOpt.get();
        if (!table.invited.contains(teamId)) return Result.NOT_A_PARTICIPANT;
        if (!table.isOpen()) return Result.NOT_OPEN;
        // Refuses signing while hasClauses reports nothing written.
        if (!table.hasClauses()) return Result.EMPTY;

        table.signed.add(teamId);
        TreatySavedData d = data(server);
        d.setDirty();
        if (!table.isFullySigned()) {
            announce(table, NationNames.displayName(teamOf(teamId)) + " has signed. Waiting on "
                    + (table.invited.size() - table.signed.size()) + " more.");
            return Result.SUCCESS;
        }

        // Every participant signed -- execute every clause.
        for (TreatyTerm term : new ArrayList<>(table.terms)) {
            TermExecutor.execute(server, null, term, true);
        }
        // Recorded-only clauses have no mechanical effect, but they still become
        // a standing record -- one row per clause for every (convener -> other)
        // direction.
        long now = System.currentTimeMillis();
        // Example: 2 custom clauses at a three-nation table give 4 rows, one per clause for each
        // of the two non-convener participants.
        for (String clause : table.customClauses) {
            for (UUID participant : table.invited) {
                if (!participant.equals(table.convenerTeamId)) {
                    d.signedClauses.add(new TreatySavedData.SignedClause(table.convenerTeamId,
                            participant, "CUSTOM", clause, now, 0L, true));
                }
            }
        }
        announce(table, "The treaty" + (table.name.isEmpty() ? "" : " \"" + table.name + "\"")
                + " has been signed by every party and is now in force.");
        // Removed only after every term has run, so byId no longer finds a treaty that is in
        // force.
        d.treatyTables.remove(table);
        d.setDirty();
        // Resync obligations for every online player.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            WarNetworking.syncObligations(player);
        }
        return Result.SUCCESS;
    }

    /** A nation that has signed only withdraws its signature; one that hasn't
     *  signed leaves the table, which ends the talks for everyone. */
    public static Result withdraw(MinecraftServer server, UUID teamId, UUID tableId) {
        Optional<TreatySavedData.TreatyTable> tableOpt = byId(server, tableId);
        if (tableOpt.isEmpty()) return Result.NO_TREATY;
        TreatySavedData.TreatyTable table = tableOpt.get();
        if (!table.invited.contains(teamId)) return Result.NOT_A_PARTICIPANT;

        TreatySavedData d = data(server);
        // remove returns true only if the team had signed. Any participant that had not signed,
        // the convener included, ends the talks instead.
        if (table.signed.remove(teamId)) {
            announce(table, NationNames.displayName(teamOf(teamId)) + " has withdrawn their signature.");
        } else {
            announce(table, NationNames.displayName(teamOf(teamId)) + " has left the table. The talks are off.");
            d.treatyTables.remove(table);
        }
        d.setDirty();
        return Result.SUCCESS;
    }

    /**
     * Nobody is messaged when there were no signatures to clear.
     */
    private static void clearSignatures(TreatySavedData.TreatyTable table, String reason) {
        if (table.signed.isEmpty()) return;
        table.signed.clear();
        announce(table, "All signatures were cleared because " + reason + " - everyone must sign again.");
    }

    /**
     * Returns null when the id matches no team.
     */
    private static Team teamOf(UUID id) {
        return FTBTeamsAPI.api().getManager().getTeamByID(id).orElse(null);
    }

    /**
     * Messages every invited team, whether or not it has accepted the talks, and skips ids that no
     * longer resolve to a team.
     */
    private static void announce(TreatySavedData.TreatyTable table, String message) {
        Component component = Component.literal(message);
        for (UUID participant : table.invited) {
            Team team = teamOf(participant);
            if (team != null) {
                team.sendMessage(Util.NIL_UUID, component);
            }
        }
    }
}
