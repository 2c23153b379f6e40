package dev.velbenor.capitalandwar.nation;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;

/**
 * Grows a nation's claim cap over time via FTB Chunks' per-player {@code extraClaimChunks} stat.
 * The owner acts as a proxy for the whole team.
 *
 * <p>Formula, derived from the team's age and the configured rates:
 *
 * <pre>
 * desired = min(baseTeamChunks + floor(ageWeeks) * weeklyBonusChunksPerTeam, maxClaimCapLimit)
 * target extra = max(0, desired - (owner max claim chunks - owner extra claim chunks))
 * </pre>
 */
public final class ClaimLimitService {

    private ClaimLimitService() {
    }

    /**
     * Initializes the creation timestamp if missing and applies the current cap.
     */
    public static void initializeIfNeeded(Team team) {
        if (!team.isPartyTeam()) return;
        // A value of zero or less means "never set"; the first call stamps now as the start of the
        // team's age.
        if (NationData.getCreatedAt(team) <= 0L) {
            NationData.setCreatedAt(team, System.currentTimeMillis());
        }
        recalculate(team);
    }

    /**
     * Recompute the team's target claim area from its age and apply it to the owner's
     * {@code extraClaimChunks} stat. Idempotent - safe to call every server tick.
     */
    public static void recalculate(Team team) {
        if (!team.isPartyTeam() || !FTBChunksAPI.api().isManagerLoaded()) return;

        ChunkTeamData ownerData = FTBChunksAPI.api().getManager().getPersonalData(team.getOwner());
        if (ownerData == null) return;

        CapitalAndWarConfig cfg = CapitalAndWarConfig.CONFIG;

        long createdAt = NationData.getCreatedAt(team);
        // Integer division floors the age, so a team 13 days old has ageWeeks 1; a createdAt in
        // the future clamps to 0.
        long ageWeeks = createdAt <= 0L ? 0 : Math.max(0, (System.currentTimeMillis() - createdAt) / (7L * 24 * 60 * 60 * 1000));

        long desired = cfg.baseTeamChunks.get() + ageWeeks * cfg.weeklyBonusChunksPerTeam.get();
        desired = Math.min(desired, cfg.maxClaimCapLimit.get());

        // The baseline is the owner's cap without any bonus, so desired acts as the total cap.
        // Example: max 30, extra 10 gives baseline 20; desired 25 then gives extra 5.
        int currentBaseline = ownerData.getMaxClaimChunks() - ownerData.getExtraClaimChunks();
        int newExtra = (int) Math.max(0, desired - currentBaseline);

        // Writes only on a change, so the call made every tick leaves the stat alone when nothing
        // has moved.
        if (newExtra != ownerData.getExtraClaimChunks()) {
            ownerData.setExtraClaimChunks(newExtra);
        }
    }

    /**
     * Returns the epoch-millis time at which the team's cap will next increase, or {@code -1} if
     * the creation time was never set.
     */
    public static long nextExpansionAt(Team team) {
        long createdAt = NationData.getCreatedAt(team);
        if (createdAt <= 0L) return -1L;
        long weekMs = 7L * 24 * 60 * 60 * 1000;
        long elapsed = System.currentTimeMillis() - createdAt;
        // Example: 10 days elapsed is 3 days into the current week, so the next increase is 4 days
        // from now.
        long intoWeek = elapsed % weekMs;
        return System.currentTimeMillis() + (weekMs - intoWeek);
    }

    /**
     * Server tick hook. Recalculates every party team's claim area.
     */
    public static void tick() {
        if (!FTBTeamsAPI.api().isManagerLoaded() || !FTBChunksAPI.api().isManagerLoaded()) return;
        for (Team team : FTBTeamsAPI.api().getManager().getTeams()) {
            if (team.isPartyTeam()) {
                initializeIfNeeded(team);
            }
        }
    }
}
