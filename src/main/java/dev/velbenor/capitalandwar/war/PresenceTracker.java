package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.economy.UpkeepBankruptcyService;
import dev.velbenor.capitalandwar.nation.NationData;
import dev.velbenor.capitalandwar.nation.SpawnProtectionService;
import dev.velbenor.capitalandwar.network.payload.ActiveAttackInfo;
import dev.velbenor.capitalandwar.network.payload.ShowToastS2CPayload;
import dev.velbenor.capitalandwar.network.payload.SyncActiveAttacksS2CPayload;
import dev.velbenor.capitalandwar.util.NationNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Scans online players on each war front, runs region-based capture progression and keeps the
 * capture boss bars and the defenders' attack overlay up to date.
 */
public final class PresenceTracker {
    private PresenceTracker() {}

    /** Players who currently see a capture bar; tracked across cycles so we can dismiss stale ones. */
    private static final Set<UUID> notifiedThisCycle = new HashSet<>();
    private static final Set<UUID> notifiedLastCycle = new HashSet<>();
    /** Throttle: player UUID -> last time (ms) a "why can't I claim" warning was sent to them. */
    private static final Map<UUID, Long> lastInvalidWarningAt = new HashMap<>();
    /** war id -> capture targets that currently have attackers on them. */
    private static final Map<UUID, Set<ChunkDimPos>> territoryAlerted = new HashMap<>();

    /**
     * Must run once before the cycle's ticks, with endCycle once after them. Without this clear,
     * notifiedThisCycle would keep every player ever notified and no stale bar would be cleared.
     * The attack overlay is reset in flushAttackOverlay, not here.
     */
    public static void beginCycle() {
        notifiedThisCycle.clear();
        underSiegeThisCycle.clear();
    }

    /** Clear bars for anyone who was within capture range last cycle but is no longer fighting. */
    public static void endCycle(MinecraftServer server) {
        for (UUID id : notifiedLastCycle) {
            if (notifiedThisCycle.contains(id)) continue;
            ServerPlayer player = server.getPlayerList().getPlayer(id);
            if (player != null) CaptureBossBarService.clear(player);
        }
        // Replace the previous set only after the loop, which needs last cycle's members to find
        // who dropped out.
        notifiedLastCycle.clear();
        notifiedLastCycle.addAll(notifiedThisCycle);

        // Publish this cycle's "under siege" set with a single volatile swap.
        underSiegeCurrent = Set.copyOf(underSiegeThisCycle);

        // Push the staged overlay to each defending team.
        flushAttackOverlay(server);
    }

    public static void tick(MinecraftServer server, War war, double dtSeconds) {
        long now = System.currentTimeMillis();
        // Ceasefire: captures are paused outright — no progress, no bars.
        if (war.isCeasefireActive(now)) {
            // Returning here leaves front.progress untouched, so capture state is frozen. No
            // player is marked this tick, so unless another front marks them, endCycle clears
            // their bars and the flush sends an empty list to defenders who had an overlay.
            return;
        }
        // Diplomatic conference: sieges and captures are frozen until talks end.
        if (war.conference != null) {
            return;
        }
        tickFront(server, war, war.attackerFront, dtSeconds);
        tickFront(server, war, war.defenderFront, dtSeconds);
    }

    private static void tickFront(MinecraftServer server, War war, WarFront front, double dtSeconds) {
        // Retry any pending claim transfers for this front before deciding this tick's targets.
        ClaimTransferService.retryPending(server, front.invaderTeamId, front);

        Optional<Team> invaderOpt = FTBTeamsAPI.api().getManager().getTeamByID(front.invaderTeamId);
        Optional<Team> defenderOpt = FTBTeamsAPI.api().getManager().getTeamByID(front.defenderTeamId);
        // A front whose invader or defender team no longer resolves is skipped entirely.
        if (invaderOpt.isEmpty() || defenderOpt.isEmpty()) return;

        Team invader = invaderOpt.get();
        Team defender = defenderOpt.get();
        ChunkTeamData invaderData = FTBChunksAPI.api().getManager().getOrCreateData(invader);
        ChunkTeamData defenderData = FTBChunksAPI.api().getManager().getOrCreateData(defender);
        ChunkDimPos capital = NationData.getCapital(defender);

        // Snapshot defender's currently-owned chunks.
        Set<ChunkDimPos> defenderOwned = new HashSet<>();
        for (ClaimedChunk c : defenderData.getClaimedChunks()) {
            defenderOwned.add(c.getPos());
        }

        // Group attackable chunks into capture targets.
        Map<ChunkDimPos, RegionCaptureService.CaptureTarget> targets =
                RegionCaptureService.computeCaptureTargets(server, invaderData, defenderData, front, capital);
        // With no targets, nobody on this front is counted, staged for the overlay or given a bar
        // this tick.
        if (targets.isEmpty()) return; // nothing left to take

        Set<UUID> attackerSide = eligiblePlayers(war, invader);
        Set<UUID> defenderSide = eligiblePlayers(war, defender);

        // Reverse index: region keys map to themselves, every member of a non-region target maps to that target.
        Map<ChunkDimPos, ChunkDimPos> chunkToTarget = new HashMap<>();
        for (var e : targets.entrySet()) {
            // Only a region's key chunk is indexed, so an attacker marks a region as attacked only
            // by standing on that key. Once it is attacked, players on any of its member chunks
            // are counted below.
            if (e.getValue().kind() != RegionCaptureService.TargetKind.REGION) continue;
            chunkToTarget.put(e.getKey(), e.getKey());
        }
        // Runs after the region pass, so a chunk that is both a region key and a member of a fort
        // or capital target maps to the fort or capital.
        for (var e : targets.entrySet()) {
            if (e.getValue().kind() == RegionCaptureService.TargetKind.REGION) continue;
            for (ChunkDimPos member : e.getValue().members()) {
                chunkToTarget.put(member, e.getKey());
            }
        }

        // Tally who is standing on each target and who is standing somewhere worth explaining.
        Map<ChunkDimPos, Integer> attackerCount = new HashMap<>();
        Map<ChunkDimPos, Integer> defenderCount = new HashMap<>();
        Map<ChunkDimPos, List<ServerPlayer>> occupants = new HashMap<>();
        Set<ChunkDimPos> attackedTargets = new HashSet<>();
        List<ServerPlayer> combatants = new ArrayList<>();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Dead or spectating players count for neither side, so they neither capture nor
            // block.
            if (!contributesToCapture(player)) continue;
            UUID playerId = player.getUUID();
            boolean isAttacker = attackerSide.contains(playerId);
            boolean isDefender = defenderSide.contains(playerId);
            if (!isAttacker && !isDefender) continue;

            // Defenders anywhere are kept as combatants so they can be counted on attacked
            // targets; only attackers decide which targets are attacked.
            combatants.add(player);
            if (!isAttacker) continue;

            ChunkDimPos pos = new ChunkDimPos(player.level(), player.blockPosition());
            ChunkDimPos targetKey = chunkToTarget.get(pos);
            if (targetKey == null) {
                // Warn only on ground the defender owns, or on its capital, that this front has
                // not already captured; other untargetable chunks pass silently.
                boolean worthExplaining = defenderOwned.contains(pos) || pos.equals(capital);
                if (worthExplaining && !front.capturedChunks.contains(pos)) {
                    warnInvalidAttempt(server, player, front, capital, pos, invaderData);
                }
                continue;
            }
            attackedTargets.add(targetKey);
        }

        for (var target : targets.entrySet()) {
            ChunkDimPos key = target.getKey();
            if (!attackedTargets.contains(key)) continue;
            RegionCaptureService.CaptureTarget regionTarget = target.getValue();
            for (ServerPlayer player : combatants) {
                ChunkDimPos pos = new ChunkDimPos(player.level(), player.blockPosition());
                // A player inside several attacked targets is counted, and gets a bar update, for
                // each of them.
                if (!regionTarget.members().contains(pos) && !key.equals(pos)) continue;
                // A player on both sides' lists counts as an attacker.
                if (attackerSide.contains(player.getUUID())) {
                    attackerCount.merge(key, 1, Integer::sum);
                } else {
                    defenderCount.merge(key, 1, Integer::sum);
                }
                occupants.computeIfAbsent(key, ignored -> new ArrayList<>()).add(player);
                RegionBorderParticles.show(player, pos, regionTarget.members());
            }
        }

        List<ChunkDimPos> captured = new ArrayList<>();
        Map<ChunkDimPos, Double> currentProgress = new HashMap<>();
        Map<ChunkDimPos, Double> captureSecondsByTarget = new HashMap<>();
        Set<ChunkDimPos> alerted = territoryAlerted.computeIfAbsent(war.id, ignored -> new HashSet<>());

        // Progress every target, contested or not.
        for (var e : targets.entrySet()) {
            ChunkDimPos key = e.getKey();
            RegionCaptureService.CaptureTarget target = e.getValue();
            double captureSeconds = captureSecondsFor(target.kind(), defender);
            captureSecondsByTarget.put(key, captureSeconds);
            int attackers = attackerCount.getOrDefault(key, 0);
            int defenders = defenderCount.getOrDefault(key, 0);
            double current = front.progress.getOrDefault(key, 0.0);
            boolean attackersOutnumber = attackers > defenders;

            // Attackers must strictly outnumber defenders to advance. A tie or a defender majority
            // holds progress where it is, and only a target with no attackers resets. With a 60 s
            // target at 59.5 s and a 1.0 s step, progress caps at 60 and the target is captured.
            if (attackersOutnumber) {
                current = Math.min(captureSeconds, current + dtSeconds);
            } else if (attackers == 0) {
                current = 0.0;
                // Target abandoned by the attackers — progress resets.
                alerted.remove(key);
            }
            currentProgress.put(key, current);
            // A captured target's progress is not written back to front.progress; only targets
            // still short of their total store a value.
            if (current >= captureSeconds) {
                captured.add(key);
            } else {
                front.progress.put(key, current);
            }
            // Any attacker presence keeps the target in the alert set, even when progress is held
            // by defenders.
            if (attackers > 0) {
                alerted.add(key);
            }
        }

        // Publish this tick's attacks to the defender HUD overlay before captured targets are processed.
        publishActiveAttacks(server, war, front, defender, targets, attackerCount, currentProgress, captureSecondsByTarget);

        // Show / update the capture bar for everyone now inside an attacked target.
        for (var entry : occupants.entrySet()) {
            ChunkDimPos key = entry.getKey();
            int attackers = attackerCount.getOrDefault(key, 0);
            int defenders = defenderCount.getOrDefault(key, 0);
            double progress = currentProgress.getOrDefault(key, 0.0);
            // Never null: every key in occupants came from targets, and the loop above stored a
            // time for every target.
            double total = captureSecondsByTarget.get(key);
            RegionCaptureService.CaptureTarget target = targets.get(key);
            String label = bossBarLabel(war, front, target, key);
            // With both sides present, everyone on the target sees CONTESTED, whichever side is
            // ahead.
            boolean contested = attackers > 0 && defenders > 0;
            for (ServerPlayer player : entry.getValue()) {
                boolean isAttackerSide = attackerSide.contains(player.getUUID());
                CaptureBossBarService.Status status = contested
                        ? CaptureBossBarService.Status.CONTESTED
                        : (isAttackerSide
                                ? CaptureBossBarService.Status.CAPTURING
                                : CaptureBossBarService.Status.DEFENDING);
                // +8 centers the marker in the chunk, since chunkX*16 is its corner.
                CaptureBossBarService.update(player, label, status, progress, total,
                        key.x() * 16 + 8, key.z() * 16 + 8);
                // Keeps this player's bar from being cleared in endCycle.
                notifiedThisCycle.add(player.getUUID());
            }
        }

        // Every member chunk is transferred, so a fort, capital or region falls as a whole.
        for (ChunkDimPos key : captured) {
            alerted.remove(key);
            RegionCaptureService.CaptureTarget target = targets.get(key);
            for (ChunkDimPos member : target.members()) {
                ClaimTransferService.captureChunk(server, war, front, member);
            }
            // Warscore goes to the invader's side, and the captured capital is recorded on this
            // front.
            if (target.kind() == RegionCaptureService.TargetKind.CAPITAL) {
                WarscoreService.awardToSide(war, war.sideOf(front.invaderTeamId),
                        CapitalAndWarConfig.CONFIG.warscoreCapitalCapture.get());
                front.capturedCapital = capital;
            }
            String what = captureNoun(war, front, target, key);
            // Center the message marker in the captured chunk (chunkX*16+8), same as the bar.
            notifyBoth(invader, defender,
                    capitalize(what) + " near block " + (key.x() * 16 + 8) + ", " + (key.z() * 16 + 8)
                            + " has fallen to " + NationNames.displayName(invader) + "!");
        }
    }

    /**
     * Targets being captured right now, per defending team. Staged during the cycle and flushed
     * once per cycle in {@link #flushAttackOverlay}.
     */
    private static final Map<UUID, List<ActiveAttackInfo>> pendingAttackOverlay = new HashMap<>();

    /**
     * Stage this front's per-target capture state for the defender's HUD overlay — only targets
     * with at least one attacker on them. Members of those targets are marked as under siege.
     */
    private static void publishActiveAttacks(MinecraftServer server, War war, WarFront front, Team defender,
            Map<ChunkDimPos, RegionCaptureService.CaptureTarget> targets,
            Map<ChunkDimPos, Integer> attackerCount, Map<ChunkDimPos, Double> currentProgress,
            Map<ChunkDimPos, Double> captureSecondsByTarget) {
        // Called before captured targets are handed over, so a target that falls this tick is
        // still listed with progress equal to its total. Keyed by defending team, so a team
        // defending several fronts in one cycle collects all their attacks into one list before
        // the flush.
        List<ActiveAttackInfo> list = pendingAttackOverlay.computeIfAbsent(defender.getTeamId(), ignored -> new ArrayList<>());
        for (var entry : targets.entrySet()) {
            ChunkDimPos key = entry.getKey();
            int attackers = attackerCount.getOrDefault(key, 0);
            if (attackers <= 0) continue;
            double progress = currentProgress.getOrDefault(key, 0.0);
            double total = captureSecondsByTarget.getOrDefault(key, 1.0);
            String label = bossBarLabel(war, front, entry.getValue(), key);
            // Same centred marker as the bar: chunk x = -3 gives block -40 (-48 + 8).
            list.add(new ActiveAttackInfo(label,
                    key.x() * 16 + 8, key.z() * 16 + 8, progress, total, false));
            // Every member chunk of an attacked target is marked, not only the chunks attackers
            // stand on.
            underSiegeThisCycle.addAll(entry.getValue().members());
        }
    }

    /** Chunks of targets with attackers on them, collected this cycle and republished every cycle. */
    private static final Set<ChunkDimPos> underSiegeThisCycle = new HashSet<>();
    /**
     * Readers get an immutable snapshot that endCycle replaces whole, so they never see a set
     * mid-build. It is empty before the first cycle ends.
     */
    private static volatile Set<ChunkDimPos> underSiegeCurrent = Set.of();

    /** Current set of chunks under siege, as of the most recent cycle. */
    public static Set<ChunkDimPos> chunksUnderSiege() {
        return underSiegeCurrent;
    }

    /**
     * Push each defending team's accumulated attack list to its online members, and send an empty
     * list to teams that no longer have attacks (so their overlay drops).
     */
    private static void flushAttackOverlay(MinecraftServer server) {
        for (var entry : pendingAttackOverlay.entrySet()) {
            FTBTeamsAPI.api().getManager().getTeamByID(entry.getKey()).ifPresent(team -> {
                SyncActiveAttacksS2CPayload payload = new SyncActiveAttacksS2CPayload(entry.getValue());
                for (ServerPlayer member : team.getOnlineMembers()) {
                    PacketDistributor.sendToPlayer(member, payload);
                }
            });
        }
        // Clear overlays from teams that no longer have attacks this cycle.
        for (UUID teamId : new HashSet<>(overlayLastCycle)) {
            if (!pendingAttackOverlay.containsKey(teamId)) {
                FTBTeamsAPI.api().getManager().getTeamByID(teamId).ifPresent(team -> {
                    SyncActiveAttacksS2CPayload empty = new SyncActiveAttacksS2CPayload(List.of());
                    for (ServerPlayer member : team.getOnlineMembers()) {
                        PacketDistributor.sendToPlayer(member, empty);
                    }
                });
            }
        }
        // Rebuilt from this cycle's keys before the pending map is cleared; clearing first would
        // lose which teams need an empty list next cycle.
        overlayLastCycle.clear();
        overlayLastCycle.addAll(pendingAttackOverlay.keySet());
        pendingAttackOverlay.clear();
    }

    /** Teams that had an overlay last cycle — need to be cleared even if no new attacks this cycle. */
    private static final Set<UUID> overlayLastCycle = new HashSet<>();

    /** Seconds of attacker presence to capture a target, reduced if the defender is bankrupt. */
    private static double captureSecondsFor(RegionCaptureService.TargetKind kind, Team defender) {
        CapitalAndWarConfig cfg = CapitalAndWarConfig.CONFIG;
        // The switch covers every TargetKind, so adding a kind fails to compile until it is given
        // a time.
        double seconds = switch (kind) {
            case FORT -> cfg.fortCaptureTimeSeconds.get();
            case CAPITAL -> cfg.capitalCaptureTimeSeconds.get();
            case REGION -> cfg.chunkCaptureTimeSeconds.get();
        };
        if (UpkeepBankruptcyService.captureTimeReduced(defender)) {
            // A 100 s fort with a 25 percent reduction takes 75 s.
            seconds *= 1D - cfg.bankruptCaptureReductionPercent.get() / 100D;
        }
        return seconds;
    }

    /** A player whose presence can contribute to a chunk's capture (alive, not in spectator). */
    private static boolean contributesToCapture(ServerPlayer player) {
        return player.isAlive() && player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR;
    }

    /** Non-incapacitated members of the team and of every ally team fighting on its side. */
    private static Set<UUID> eligiblePlayers(War war, Team side) {
        Set<UUID> result = new HashSet<>();
        for (UUID member : side.getMembers()) {
            // Incapacitated players are dropped, so they neither capture nor block a capture.
            if (!war.incapacitated.contains(member)) {
                result.add(member);
            }
        }

        AllySide sideMarker = war.sideOf(side.getTeamId());
        // A team with no side in this war contributes only its own members.
        if (sideMarker != null) {
            for (var entry : war.allyParticipants.entrySet()) {
                if (entry.getValue() != sideMarker) continue;
                FTBTeamsAPI.api().getManager().getTeamByID(entry.getKey()).ifPresent(allyTeam -> {
                    for (UUID member : allyTeam.getMembers()) {
                        if (!war.incapacitated.contains(member)) {
                            result.add(member);
                        }
                    }
                });
            }
        }
        return result;
    }

    /** Send a chat line to both teams. */
    private static void notifyBoth(Team a, Team b, String message) {
        Component c = Component.literal(message);
        a.sendMessage(Util.NIL_UUID, c);
        b.sendMessage(Util.NIL_UUID, c);
    }

    /** Drop this war's tracked attacked targets. */
    public static void onWarEnded(UUID warId) {
        territoryAlerted.remove(warId);
    }

    /** Display name of a fort on its front. */
    private static String fortName(WarFront front, ChunkDimPos fortPos) {
        return FortNames.fortName(front.forts, fortPos);
    }

    private static String bossBarLabel(War war, WarFront front, RegionCaptureService.CaptureTarget target, ChunkDimPos key) {
        return switch (target.kind()) {
            case FORT -> fortName(front, key);
            case CAPITAL -> "Capital";
            case REGION -> "3x3 Border Chunks";
        };
    }

    private static String captureNoun(War war, WarFront front, RegionCaptureService.CaptureTarget target, ChunkDimPos key) {
        return switch (target.kind()) {
            case FORT -> fortName(front, key);
            case CAPITAL -> "the Capital";
            case REGION -> "a 3x3 border area";
        };
    }

    private static String capitalize(String text) {
        // Empty text is returned as is, so charAt is never called on an empty string.
        if (text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Tell {@code player} (throttled) why their invader team can't claim this chunk. */
    private static void warnInvalidAttempt(MinecraftServer server, ServerPlayer player, WarFront front, ChunkDimPos capital, ChunkDimPos pos, ChunkTeamData invaderData) {
        long now = System.currentTimeMillis();
        // Seconds from config become milliseconds, e.g. 2.5 s gives 2500 ms. The first warning to
        // a player always goes out.
        long throttleMs = (long) (CapitalAndWarConfig.CONFIG.cannotClaimThrottleSeconds.get() * 1000D);
        Long last = lastInvalidWarningAt.get(player.getUUID());
        // The throttle is per player across all fronts and wars, not per chunk.
        if (last != null && now - last < throttleMs) return;
        lastInvalidWarningAt.put(player.getUUID(), now);

        String reason = describeWhyNotTargetable(server, front, capital, pos, invaderData);
        player.sendSystemMessage(Component.literal("[Capital & War] " + reason));
        PacketDistributor.sendToPlayer(player, new ShowToastS2CPayload("Cannot Claim", reason));
    }

    /** Human-readable reason a defender chunk isn't currently part of the attack front. */
    private static String describeWhyNotTargetable(MinecraftServer server, WarFront front, ChunkDimPos capital, ChunkDimPos pos, ChunkTeamData invaderData) {
        boolean isCapital = pos.equals(capital);
        boolean isFort = front.forts.contains(pos);
        // Ordinary chunks are checked for spawn protection, then the capital shield, then fall
        // back to the adjacency reason. Forts and the capital go through the fort check and then
        // attackability.
        if (!isCapital && !isFort) {
            if (SpawnProtectionService.isProtected(server, pos)) {
                return "Cannot claim: this chunk is inside the protected spawn radius.";
            }
            if (RegionCaptureService.isShieldedByCapital(front, capital, pos)) {
                // Counts forts on this front that are not yet in capturedChunks.
                long remaining = front.forts.stream().filter(f -> !front.capturedChunks.contains(f)).count();
                return "Cannot claim: this borders the enemy Capital, which is shielded until every Fort falls ("
                        + remaining + " still standing).";
            }
            return "Cannot claim: must be an edge chunk, or adjacent to your existing frontline claims!";
        }
        if (isCapital && !front.allFortsFallen()) {
            long remaining = front.forts.stream().filter(f -> !front.capturedChunks.contains(f)).count();
            return "Cannot claim Capital: capture all enemy Forts first (" + remaining + " still standing).";
        }
        Set<ChunkDimPos> invaderOwned = new HashSet<>();
        for (ClaimedChunk c : invaderData.getClaimedChunks()) invaderOwned.add(c.getPos());
        return "Cannot claim " + (isCapital ? "Capital" : "Fort") + ": "
                + RegionCaptureService.attackability(server, pos, front, invaderOwned).reason();
    }
}
