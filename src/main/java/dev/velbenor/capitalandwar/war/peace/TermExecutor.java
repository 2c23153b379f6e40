/*
 * Applies one signed treaty clause between two FTB teams. execute resolves both team IDs, files
 * the clause through record into TreatySavedData, then switches on the term type to a helper. The
 * helpers move chunk claims, shift treasury money, set tariffs, tributes, easements or
 * overlordship, or hand an item obligation to TreatyObligationService. Every chunk move goes
 * through transferChunk, which unclaims from one team and claims for the other. Most outcomes are
 * reported by sending one literal message to both teams through notify. Timed clauses derive their
 * day count from TreatyEffectsService.durationDays with a config default, both in record and in
 * the helper that applies them.
 */
package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.diplomacy.AllianceService;
import dev.velbenor.capitalandwar.economy.EconomyManager;
import dev.velbenor.capitalandwar.economy.SanctionService;
import dev.velbenor.capitalandwar.economy.TariffService;
import dev.velbenor.capitalandwar.nation.CapitalSyncService;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.resource.ResourceNodeService;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.War;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Executes the agreed terms of a treaty. Terms that move land or take nations
 * are applied directly via the FTB APIs, terms with ongoing effects are
 * recorded through {@link TreatyEffectsService}, and terms that impose an
 * item transfer are recorded as deliveries ({@link TreatyObligationService}).
 * Timed effects take their duration from the clause, falling back to the
 * configured default.
 */
public final class TermExecutor {

    /**
     * No instances: every entry point is static.
     */
    private TermExecutor() {
    }

    /** Executes a term that was not mutually agreed. */
    public static void execute(MinecraftServer server, War war, TreatyTerm term) {
        // Delegates with mutual set to false, so the stored SignedClause is flagged as not mutual.
        execute(server, war, term, false);
    }

    /**
     * The mutual flag only reaches the SignedClause written by record; how the term is applied
     * does not depend on it.
     */
    public static void execute(MinecraftServer server, War war, TreatyTerm term, boolean mutual) {
        Optional<Team> claimantOpt = FTBTeamsAPI.api().getManager().getTeamByID(term.claimantTeamId);
        Optional<Team> targetOpt = FTBTeamsAPI.api().getManager().getTeamByID(term.targetTeamId);
        // If either team ID no longer resolves, nothing is recorded or applied.
        if (claimantOpt.isEmpty() || targetOpt.isEmpty()) {
            return;
        }
        Team claimant = claimantOpt.get();
        Team target = targetOpt.get();

        // Record the signed clause before applying it.
        record(server, term, mutual);

        // A term type without an arm here is still recorded above but has no further effect.
        switch (term.type) {
            case ANNEX_CHUNKS -> annex(server, claimant, target, term.chunks, "annexed");
            // The border is computed once, before any chunk moves, so only target chunks touching
            // the claimant right now are taken, not those newly exposed by the annexation.
            case ANNEX_BORDER -> annex(server, claimant, target, borderChunks(claimant, target), "annexed the border of");
            case ANNEX_RESOURCE_NODES -> annex(server, claimant, target, resourceNodeChunks(server, target), "seized the resource nodes of");
            case ANNEX_CAPITAL -> annexCapital(server, claimant, target);
            case ANNEX_NATION -> annexNation(server, claimant, target);
            case LIBERATE_CHUNKS -> liberate(server, claimant, target, term.chunks);
            // An empty chunk list makes the easement cover the target's whole claim; term.amount
            // is its length in days, with 0 meaning until revoked.
            case GRANT_ACCESS -> grantAccess(server, claimant, target, List.of(), term.amount);
            case GRANT_CHUNK_ACCESS -> grantAccess(server, claimant, target, term.chunks, term.amount);
            // Applied exactly like SEIZE_MATERIEL below: an item obligation of term.amount of
            // term.itemId.
            case DEMAND_GOODS -> TreatyObligationService.impose(server, claimant, target, term.itemId, term.amount);
            case REPARATIONS -> reparations(claimant, target);
            // term.amount serves as the clause's day count, with the configured free-trade
            // duration passed as the fallback.
            case IMPOSE_TARIFF -> imposeTariff(server, claimant, target, term.percent,
                    TreatyEffectsService.durationDays(term.amount,
                            CapitalAndWarConfig.CONFIG.freeTradeDurationDays.get()));
            case IMPOSE_TRIBUTE -> imposeTribute(server, claimant, target, term.percent,
                    TreatyEffectsService.durationDays(term.amount,
                            CapitalAndWarConfig.CONFIG.tributeDurationDays.get()));
            case SEIZE_RESOURCE_RIGHTS -> {
                int days = TreatyEffectsService.durationDays(term.amount,
                        CapitalAndWarConfig.CONFIG.resourceRightsDurationDays.get());
                // Argument order is loser first, then beneficiary.
                TreatyEffectsService.seizeResourceRights(server, target.getTeamId(), claimant.getTeamId(), days);
                notify(claimant, target, NationNames.displayName(claimant) + " has seized "
                        + NationNames.displayName(target) + "'s Resource Node income for " + days + " days.");
            }
            case DEMILITARIZE -> demilitarize(server, claimant, target, term.chunks);
            case SEIZE_MATERIEL -> TreatyObligationService.impose(server, claimant, target, term.itemId, term.amount);
            case VASSALIZE -> {
                // The overlord is stored on the target as the claimant's team ID.
                NationData.setOverlord(target, claimant.getTeamId());
                notify(claimant, target, NationNames.displayName(target) + " is now a vassal of "
                        + NationNames.displayName(claimant) + ".");
            }
            case REGIME_CHANGE -> regimeChange(server, claimant, target);
            case DISSOLVE_ALLIANCES -> dissolveAlliances(server, claimant, target);
        }
    }

    /**
     * The reported count is only the chunks whose new claim took. Example: 5 positions listed, 2
     * no longer held by the target and 3 moved, reports "3 chunk(s)". An empty list sends a
     * separate message and moves nothing.
     */
    private static void annex(MinecraftServer server, Team claimant, Team target, List<ChunkDimPos> chunks, String verb) {
        if (chunks.isEmpty()) {
            notify(claimant, target, NationNames.displayName(claimant) + " found nothing left to annex from "
                    + NationNames.displayName(target) + ".");
            return;
        }
        int moved = 0;
        for (ChunkDimPos pos : chunks) {
            if (transferChunk(server, target, claimant, pos)) {
                moved++;
            }
        }
        notify(claimant, target, NationNames.displayName(claimant) + " " + verb + " "
                + moved + " chunk(s) from " + NationNames.displayName(target) + ".");
    }

    /** Target chunks that edge the claimant's territory: what a border-drawing peace treaty cedes. */
    private static List<ChunkDimPos> borderChunks(Team claimant, Team target) {
        // A hash set makes each neighbour check a constant-time lookup instead of a scan over the
        // claimant's claims.
        Set<ChunkDimPos> claimantOwned = new LinkedHashSet<>();
        for (ClaimedChunk chunk : FTBChunksAPI.api().getManager().getOrCreateData(claimant).getClaimedChunks()) {
            claimantOwned.add(chunk.getPos());
        }
        List<ChunkDimPos> result = new ArrayList<>();
        for (ClaimedChunk chunk : FTBChunksAPI.api().getManager().getOrCreateData(target).getClaimedChunks()) {
            ChunkDimPos pos = chunk.getPos();
            // Only the four edge neighbours count, not diagonals. The break adds each target chunk
            // at most once even if several sides touch claimant land. Example: a target chunk at
            // (5, 3) qualifies if the claimant holds (6, 3).
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                if (claimantOwned.contains(pos.offset(d[0], d[1]))) {
                    result.add(pos);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only target-owned chunks that ResourceNodeService reports as nodes are returned, so nodes in
     * unclaimed or third-party land are never annexed.
     */
    private static List<ChunkDimPos> resourceNodeChunks(MinecraftServer server, Team target) {
        List<ChunkDimPos> result = new ArrayList<>();
        for (ClaimedChunk chunk : FTBChunksAPI.api().getManager().getOrCreateData(target).getClaimedChunks()) {
            if (ResourceNodeService.isNode(server, chunk.getPos())) {
                result.add(chunk.getPos());
            }
        }
        return result;
    }

    /** Decapitation: the loser's capital chunk becomes the victor's, and must be re-founded. */
    private static void annexCapital(MinecraftServer server, Team claimant, Team target) {
        // A null capital means the target has none to lose; only a message is sent.
        ChunkDimPos capital = NationData.getCapital(target);
        if (capital == null) {
            notify(claimant, target, NationNames.displayName(target) + " has no capital left to annex.");
            return;
        }
        transferChunk(server, target, claimant, capital);
        NationData.clearCapital(target);
        // Broadcast after clearing, so the sync carries the capital's removal.
        CapitalSyncService.broadcastToAll(server);
        notify(claimant, target, NationNames.displayName(claimant) + " has annexed the capital of "
                + NationNames.displayName(target) + ". They must found a new one.");
    }

    /** Full subjugation: all land annexed, the treasury seized, the capital cleared. */
    private static void annexNation(MinecraftServer server, Team claimant, Team target) {
        // Positions are copied first, so the unclaims inside annex do not run while this loop
        // walks the target's claim collection.
        List<ChunkDimPos> all = new ArrayList<>();
        for (ClaimedChunk chunk : FTBChunksAPI.api().getManager().getOrCreateData(target).getClaimedChunks()) {
            all.add(chunk.getPos());
        }
        annex(server, claimant, target, all, "conquered the entirety of");
        // Order: land first, then money, then the capital is cleared and the change is broadcast.
        seizeTreasury(claimant, target);
        NationData.clearCapital(target);
        CapitalSyncService.broadcastToAll(server);
    }

    private static void seizeTreasury(Team claimant, Team target) {
        double seized = EconomyManager.getTreasury(target);
        // A treasury of zero or less moves nothing and sends no message.
        if (seized <= 0) {
            return;
        }
        // Debit and credit use addTreasury directly, so unlike reparations there is no transfer
        // result that could refuse the move.
        EconomyManager.addTreasury(target, -seized);
        EconomyManager.addTreasury(claimant, seized);
        notify(claimant, target, String.format("%s seized $%.2f from the treasury of %s.",
                NationNames.displayName(claimant), seized, NationNames.displayName(target)));
    }

    /** Hand conquered ground back: unclaim, never grant to a third party. */
    private static void liberate(MinecraftServer server, Team claimant, Team target, List<ChunkDimPos> chunks) {
        // Each chunk is unclaimed from whichever of the two teams holds it, checking the target
        // first. Nobody claims it afterwards. A chunk held by neither team is skipped and not
        // counted.
        ChunkTeamData targetData = FTBChunksAPI.api().getManager().getOrCreateData(target);
        ChunkTeamData claimantData = FTBChunksAPI.api().getManager().getOrCreateData(claimant);
        CommandSourceStack console = server.createCommandSourceStack();
        int freed = 0;
        for (ChunkDimPos pos : chunks) {
            if (targetData.getClaimedChunks().stream().anyMatch(c -> c.getPos().equals(pos))) {
                targetData.unclaim(console, pos, false, true);
                freed++;
            } else if (claimantData.getClaimedChunks().stream().anyMatch(c -> c.getPos().equals(pos))) {
                claimantData.unclaim(console, pos, false, true);
                freed++;
            }
        }
        notify(claimant, target, freed + " chunk(s) have been liberated from "
                + NationNames.displayName(target) + " and are now unclaimed.");
    }

    private static boolean transferChunk(MinecraftServer server, Team from, Team to, ChunkDimPos pos) {
        ChunkTeamData fromData = FTBChunksAPI.api().getManager().getOrCreateData(from);
        ChunkTeamData toData = FTBChunksAPI.api().getManager().getOrCreateData(to);
        // Only a chunk the source team actually holds is moved. The result is whether the new
        // owner's claim took.
        if (fromData.getClaimedChunks().stream().noneMatch(c -> c.getPos().equals(pos))) {
            return false;
        }
        CommandSourceStack console = server.createCommandSourceStack();
        fromData.unclaim(console, pos, false, true);
        ClaimResult result = toData.claim(console, pos, false);
        // Out of claim room, the owner gets one extra claim chunk and claims again, as captures do.
        ChunkTeamData ownerData = FTBChunksAPI.api().getManager().getPersonalData(to.getOwner());
        // Only a NOT_ENOUGH_POWER result triggers the bonus, and only when the new owner has
        // personal chunk data. The bonus is one chunk with one retry, and it is kept even if the
        // retry fails.
        if (ownerData != null && result == ClaimResult.StandardProblem.NOT_ENOUGH_POWER) {
            ownerData.setExtraClaimChunks(ownerData.getExtraClaimChunks() + 1);
            result = toData.claim(console, pos, false);
        }
        // A null result counts as success. Because the source claim was already removed, a failed
        // claim leaves the chunk unclaimed and returns false.
        return result == null || result.isSuccess();
    }

    private static void reparations(Team claimant, Team target) {
        // The reparations amount is a fraction of the target's current treasury. Example: treasury
        // 1000 with reparationsFraction 0.25 gives 250.
        double amount = EconomyManager.getTreasury(target)
                * CapitalAndWarConfig.CONFIG.reparationsFraction.get();
        if (amount <= 0) {
            notify(claimant, target, NationNames.displayName(target) + " had nothing left to pay in reparations.");
            return;
        }
        // Any result other than SUCCESS sends the refusal message and moves no money.
        if (EconomyManager.transferTreasuryToTreasury(target, claimant, amount) != EconomyManager.TransferResult.SUCCESS) {
            notify(claimant, target, NationNames.displayName(target) + " could not pay reparations to "
                    + NationNames.displayName(claimant) + " - the transfer was refused.");
            return;
        }
        notify(claimant, target, String.format("%s paid $%.2f in war reparations to %s.",
                NationNames.displayName(target), amount, NationNames.displayName(claimant)));
    }

    private static void imposeTariff(MinecraftServer server, Team claimant, Team target, double percent, int days) {
        // Forced free trade: the target may not tariff or sanction back for
        // the agreed period.
        TariffService.setTariffRate(claimant, target.getTeamId(), percent);
        TariffService.setTariffRate(target, claimant.getTeamId(), 0.0);
        SanctionService.setSanctioned(target, claimant, false);
        TreatyEffectsService.imposeFreeTrade(server, target.getTeamId(), claimant.getTeamId(), days);
        notify(claimant, target, String.format("%s has imposed a %.0f%% tariff on %s, who may not retaliate for %d days.",
                NationNames.displayName(claimant), percent, NationNames.displayName(target), days));
    }

    private static void imposeTribute(MinecraftServer server, Team claimant, Team target, double percent, int days) {
        // A non-positive percent falls back to the configured tribute share.
        if (percent <= 0) {
            percent = CapitalAndWarConfig.CONFIG.tributeSharePercent.get();
        }
        var data = TreatySavedData.get(server.overworld());
        // Casting to long before multiplying avoids int overflow: 30 days is 2,592,000,000 ms,
        // above the int maximum of 2,147,483,647.
        long expiresAt = System.currentTimeMillis() + (long) days * 24 * 60 * 60 * 1000;
        data.tributes.add(new TreatySavedData.Tribute(target.getTeamId(), claimant.getTeamId(), percent, expiresAt));
        // The tribute is stored directly in TreatySavedData, and setDirty marks it for saving.
        data.setDirty();
        notify(claimant, target, String.format("%s will pay %.0f%% of their tax income to %s for %d days.",
                NationNames.displayName(target), percent, NationNames.displayName(claimant), days));
    }

    private static void demilitarize(MinecraftServer server, Team claimant, Team target, List<ChunkDimPos> chunks) {
        if (chunks.isEmpty()) {
            return;
        }
        // The first chunk goes in as its own argument along with the full list. No duration is
        // passed; the message reports dmzDurationDays, which record also uses. An empty list is
        // recorded as a clause but applies nothing and sends no message.
        TreatyEffectsService.imposeDmz(server, chunks.get(0), chunks, target.getTeamId(), claimant.getTeamId());
        notify(claimant, target, chunks.size() + " chunk(s) of " + NationNames.displayName(target)
                + " have been demilitarised for " + CapitalAndWarConfig.CONFIG.dmzDurationDays.get() + " days.");
    }

    private static void regimeChange(MinecraftServer server, Team claimant, Team target) {
        // Symbolic regime change: the loser's alliances are wiped.
        AllianceService.removeMemberForRefusal(server, target.getTeamId());
        notify(claimant, target, NationNames.displayName(target) + " has undergone a forced regime change - their alliances are dissolved.");
    }

    private static void dissolveAlliances(MinecraftServer server, Team claimant, Team target) {
        // Performs the same alliance removal as regimeChange; only the message differs.
        AllianceService.removeMemberForRefusal(server, target.getTeamId());
        notify(claimant, target, NationNames.displayName(target) + "'s alliances have been dissolved by treaty.");
    }

    /** Files the signed clause into the treaty record as the terms execute. */
    private static void record(MinecraftServer server, TreatyTerm term, boolean mutual) {
        var cfg = CapitalAndWarConfig.CONFIG;
        long now = System.currentTimeMillis();
        // One day in milliseconds, as a long, so multiplying by an int day count cannot overflow.
        long day = 24L * 60 * 60 * 1000;
        // An expiresAt of 0 marks a clause with no expiry; every type not listed below stores 0.
        long expiresAt = switch (term.type) {
            // Example: if durationDays returns 14, expiresAt is now plus 14 × 86,400,000 =
            // 1,209,600,000 ms.
            case IMPOSE_TARIFF -> now + TreatyEffectsService.durationDays(term.amount, cfg.freeTradeDurationDays.get()) * day;
            case IMPOSE_TRIBUTE -> now + TreatyEffectsService.durationDays(term.amount, cfg.tributeDurationDays.get()) * day;
            case SEIZE_RESOURCE_RIGHTS -> now + TreatyEffectsService.durationDays(term.amount, cfg.resourceRightsDurationDays.get()) * day;
            case DEMILITARIZE -> now + cfg.dmzDurationDays.get() * day;
            // Easements run for term.amount days, or until revoked when that is 0.
            case GRANT_ACCESS, GRANT_CHUNK_ACCESS -> term.amount > 0 ? now + term.amount * day : 0L;
            default -> 0L;
        };
        var data = TreatySavedData.get(server.overworld());
        // The stored clause keeps both team IDs, the type name, the summary, the signing time, the
        // expiry and the mutual flag. setDirty marks it for saving.
        data.signedClauses.add(new TreatySavedData.SignedClause(
                term.claimantTeamId, term.targetTeamId, term.type.name(), term.summary(),
                now, expiresAt, mutual));
        data.setDirty();
    }

    private static void grantAccess(MinecraftServer server, Team claimant, Team target, List<ChunkDimPos> chunks, int days) {
        // Follows the same convention as record: 0 means no expiry.
        long expiresAt = days > 0 ? System.currentTimeMillis() + (long) days * 24 * 60 * 60 * 1000 : 0L;
        // The target is the grantor and the claimant the grantee. grant drops any earlier easement
        // for the same pair before adding this one, so a new clause replaces the old one.
        TreatyEasementService.grant(server, target.getTeamId(), claimant.getTeamId(), chunks, expiresAt);
        // An empty list is worded as the whole claim, matching the coversWholeClaim check in
        // allows.
        String where = chunks.isEmpty() ? "anywhere in their claims" : chunks.size() + " chunk(s) of their land";
        String howLong = days > 0 ? " for " + days + " days" : " until revoked";
        notify(claimant, target, NationNames.displayName(target) + " has granted "
                + NationNames.displayName(claimant) + "'s players the right to build " + where + howLong + ".");
    }

    /**
     * One Component is sent to both teams with the nil UUID as sender.
     */
    private static void notify(Team a, Team b, String message) {
        Component c = Component.literal(message);
        a.sendMessage(Util.NIL_UUID, c);
        b.sendMessage(Util.NIL_UUID, c);
    }
}
