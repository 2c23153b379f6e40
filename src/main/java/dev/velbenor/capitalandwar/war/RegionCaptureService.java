package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.nation.SpawnProtectionService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

/**
 * Targeting logic for the region capture loop. The defender's live territory is attacked in 3x3
 * blocks centred on an anchor chunk. <b>Only a block directly touching a "foothold" (N/S/E/W) can be
 * attacked</b> - a foothold being one of the invaders' own claimed chunks, an already-captured chunk,
 * or any chunk not owned by the defender (including open wilderness).
 *
 * <p>While any of the defender's <b>forts</b> stands, the capital and the 3x3 around it are
 * shielded (see {@link #isShieldedByCapital}); once every fort has fallen the capital can be assaulted.
 */
public final class RegionCaptureService {
    /**
     * Only edge-sharing neighbours count as touching; a diagonal chunk is never a foothold.
     */
    private static final int[][] NEIGHBOURS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    public static final int REGION_SIZE = 3;
    /**
     * The fort/capital point-targets: a 3x3 (the anchor plus the eight chunks that ring it).
     */
    public static final int POINT_TARGET_SIZE = 3;

    private RegionCaptureService() {}

    public enum TargetKind {
        REGION,
        FORT,
        CAPITAL
    }

    /** A thing the opening player can strike. {@code members} are the chunks that fall. */
    public record CaptureTarget(TargetKind kind, List<ChunkDimPos> members) {}

    /**
     * Every thing {@code invaderData} may strike right now, keyed by the anchor chunk that names the
     * target.
     *
     * <p>The rules, in one pass:
     * <ul>
     *   <li>The capital is offered only once every fort has fallen, it is not yet captured, not
     *     spawn-protected, and a foothold touches its 3x3.</li>
     *   <li>A fort's 3x3 is offered whenever a foothold touches it.</li>
     *   <li>A region is offered once any of its members touches {@link #hasExternalInvaderNeighbour a foothold}.
     *     While a fort stands, regions whose 3x3 contains the capital are skipped entirely and the
     *     capital's 3x3 is excluded from all regions.</li>
     * </ul>
     */
    public static Map<ChunkDimPos, CaptureTarget> computeCaptureTargets(MinecraftServer server, ChunkTeamData invaderData,
            ChunkTeamData defenderData, WarFront front, ChunkDimPos capital) {
        // Sets so that the per-chunk membership checks below are constant-time.
        Set<ChunkDimPos> defenderOwned = new HashSet<>();
        for (ClaimedChunk chunk : defenderData.getClaimedChunks()) {
            defenderOwned.add(chunk.getPos());
        }
        Set<ChunkDimPos> invaderOwned = new HashSet<>();
        for (ClaimedChunk chunk : invaderData.getClaimedChunks()) {
            invaderOwned.add(chunk.getPos());
        }

        // Insertion order is capital, then forts, then regions. Regions check containsKey, so a
        // capital or fort target keeps its anchor over a region with the same anchor.
        Map<ChunkDimPos, CaptureTarget> targets = new LinkedHashMap<>();

        // The capital is only a target once every fort has fallen; it falls with its own 3x3.
        boolean capitalIsTarget = capital != null && front.allFortsFallen()
                && !front.capturedChunks.contains(capital)
                && !SpawnProtectionService.isProtected(server, capital);
        if (capitalIsTarget) {
            List<ChunkDimPos> members = new ArrayList<>();
            members.add(capital);
            // pointTargetMembers keeps the centre whenever the defender owns it uncaptured, so the
            // contains check stops the capital being listed twice. Adding it first keeps it in
            // even when the defender no longer owns it.
            for (ChunkDimPos member : pointTargetMembers(capital, capital, front, defenderOwned)) {
                if (!members.contains(member)) {
                    members.add(member);
                }
            }
            // Members are built before this check and are dropped if no foothold touches the
            // capital's 3x3.
            if (attackability(server, capital, front, invaderOwned) == Attackability.ATTACKABLE) {
                targets.put(capital, new CaptureTarget(TargetKind.CAPITAL, members));
            }
        }

        for (ChunkDimPos fort : front.forts) {
            // A capital that is also listed as a fort is never offered as a FORT. It only falls
            // through the capital rule above.
            if (fort.equals(capital)) {
                continue;
            }
            // A fort is its own 3x3, offered whenever a foothold touches it.
            if (attackability(server, fort, front, invaderOwned) != Attackability.ATTACKABLE) {
                continue;
            }
            // Attackability has already ruled out a captured fort, so an empty list means neither
            // the fort nor any chunk around it is still defender land.
            List<ChunkDimPos> members = pointTargetMembers(fort, capital, front, defenderOwned);
            if (members.isEmpty()) {
                members = List.of(fort); // no defender land around it: just take the fort chunk
            }
            targets.put(fort, new CaptureTarget(TargetKind.FORT, members));
        }

        // Only a region touching a foothold is offered. While any fort stands, the capital's whole 3x3
        // is held back; forts are handled as their own targets above.
        Set<ChunkDimPos> capitalShield = (capital != null && !front.allFortsFallen())
                ? new HashSet<>(regionMembers(capital)) : Set.of();
        // Every defender chunk is tried as an anchor, so regions overlap and one chunk can be a
        // member of up to nine of them. HashSet order makes the order of the regions unspecified.
        for (ChunkDimPos anchor : defenderOwned) {
            List<ChunkDimPos> members = new ArrayList<>();
            // a region overlapping the capital isn't considered at all while the shield holds
            if (!capitalShield.isEmpty() && regionMembers(anchor).contains(capital)) {
                continue;
            }
            for (ChunkDimPos candidate : regionMembers(anchor)) {
                // && binds tighter than ||, so the first clause is "capital set and this is the
                // capital". Forts are left out because they fall only as their own targets. The
                // anchor itself may be left out, so a region need not contain its anchor.
                if (capital != null && candidate.equals(capital) || capitalShield.contains(candidate)
                        || front.forts.contains(candidate) || !defenderOwned.contains(candidate)
                        || front.capturedChunks.contains(candidate)
                        || SpawnProtectionService.isProtected(server, candidate)) {
                    continue;
                }
                members.add(candidate);
            }
            if (members.isEmpty()) continue;
            // the region must border a foothold outside itself
            boolean adjacentToInvader = members.stream()
                    .anyMatch(member -> hasExternalInvaderNeighbour(member, members, invaderOwned, front));
            if (adjacentToInvader && !targets.containsKey(anchor)) {
                targets.put(anchor, new CaptureTarget(TargetKind.REGION, members));
            }
        }
        return targets;
    }

    /** True while a fort still stands and {@code pos} sits in the capital's 3x3 —
     *  i.e. while {@link #computeCaptureTargets} holds it back. */
    public static boolean isShieldedByCapital(WarFront front, ChunkDimPos capital, ChunkDimPos pos) {
        // The shield depends only on forts standing, not on whether the capital or its ring is
        // already captured.
        return capital != null && !front.allFortsFallen() && regionMembers(capital).contains(pos);
    }

    /** The REGION_SIZE x REGION_SIZE cell centred on {@code anchor}. */
    private static List<ChunkDimPos> regionMembers(ChunkDimPos anchor) {
        // For an even size the cell is lopsided: size 4 gives offsets -1..2.
        int low = -(REGION_SIZE - 1) / 2; // REGION_SIZE=3 -> offsets -1..1
        int high = low + REGION_SIZE - 1;
        List<ChunkDimPos> members = new ArrayList<>(REGION_SIZE * REGION_SIZE);
        for (int dx = low; dx <= high; dx++) {
            for (int dz = low; dz <= high; dz++) {
                members.add(anchor.offset(dx, dz));
            }
        }
        return members;
    }

    /**
     * The POINT_TARGET_SIZE square cell around a fort/capital: the centre and its neighbours
     * (excluding the capital and other forts, never the centre itself) that the defender still owns
     * and that haven't been captured yet.
     */
    private static List<ChunkDimPos> pointTargetMembers(ChunkDimPos center, ChunkDimPos capital, WarFront front,
            Set<ChunkDimPos> defenderOwned) {
        int low = -(POINT_TARGET_SIZE - 1) / 2; // POINT_TARGET_SIZE=3 -> offsets -1..1
        int high = low + POINT_TARGET_SIZE - 1;
        List<ChunkDimPos> members = new ArrayList<>(POINT_TARGET_SIZE * POINT_TARGET_SIZE);
        for (int dx = low; dx <= high; dx++) {
            for (int dz = low; dz <= high; dz++) {
                ChunkDimPos candidate = center.offset(dx, dz);
                // The centre is never dropped here, even when it is the capital or a fort. The
                // ownership check below can still drop it.
                if (!candidate.equals(center) && ((capital != null && candidate.equals(capital))
                        || front.forts.contains(candidate))) {
                    continue;
                }
                if (!defenderOwned.contains(candidate) || front.capturedChunks.contains(candidate)) {
                    continue;
                }
                members.add(candidate);
            }
        }
        return members;
    }

    /** True if any N/S/E/W neighbour of {@code member} outside {@code regionMembers} is a foothold. */
    private static boolean hasExternalInvaderNeighbour(ChunkDimPos member, List<ChunkDimPos> regionMembers,
            Set<ChunkDimPos> invaderOwned, WarFront front) {
        for (int[] d : NEIGHBOURS) {
            ChunkDimPos neighbour = member.offset(d[0], d[1]);
            // Only actual members are skipped. A chunk inside the 3x3 that was left out as
            // captured or not defender-owned still counts as an outside neighbour.
            if (regionMembers.contains(neighbour)) {
                continue;
            }
            if (isFoothold(neighbour, invaderOwned, front)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A "foothold" an attacker may stand on: a chunk they own, a chunk already captured in this war,
     * open wilderness (no claim record), or a claim whose owner is missing or isn't the defender.
     * Only the defender's own uncaptured land blocks the push.
     */
    private static boolean isFoothold(ChunkDimPos pos, Set<ChunkDimPos> invaderOwned, WarFront front) {
        if (invaderOwned.contains(pos) || front.capturedChunks.contains(pos)) {
            return true; // theirs already
        }
        // Live claim lookup, so land claimed by a third team also counts as a foothold.
        ClaimedChunk claimed = FTBChunksAPI.api().getManager().getChunk(pos);
        if (claimed == null) {
            return true; // unclaimed wilderness
        }
        Team owner = claimed.getTeamData().getTeam();
        return owner == null || !owner.getTeamId().equals(front.defenderTeamId);
    }

    /**
     * Whether a single target can be attacked right now, and why if not.
     *
     * @param anchor the anchor that names the target
     */
    public static Attackability attackability(MinecraftServer server, ChunkDimPos anchor, WarFront front,
            Set<ChunkDimPos> invaderOwned) {
        // Captured is checked before spawn protection, so a captured chunk inside the spawn radius
        // reports ALREADY_CAPTURED.
        if (front.capturedChunks.contains(anchor)) {
            return Attackability.ALREADY_CAPTURED;
        }
        if (SpawnProtectionService.isProtected(server, anchor)) {
            return Attackability.SPAWN_PROTECTED;
        }
        // The anchor's whole 3x3 footprint must border a foothold.
        List<ChunkDimPos> footprint = new ArrayList<>();
        // The footprint is the full 3x3 whatever its ownership. Only the 12 chunks edge-adjacent
        // to it from outside can open it, and a foothold inside it does not.
        int low = -(REGION_SIZE - 1) / 2;
        for (int dx = low; dx <= low + REGION_SIZE - 1; dx++) {
            for (int dz = low; dz <= low + REGION_SIZE - 1; dz++) {
                footprint.add(anchor.offset(dx, dz));
            }
        }
        // a foothold on ANY of the footprint's outer edges opens it
        for (ChunkDimPos member : footprint) {
            for (int[] d : NEIGHBOURS) {
                ChunkDimPos neighbour = member.offset(d[0], d[1]);
                if (!footprint.contains(neighbour) && isFoothold(neighbour, invaderOwned, front)) {
                    return Attackability.ATTACKABLE;
                }
            }
        }
        return Attackability.NO_FOOTHOLD;
    }

    public enum Attackability {
        ATTACKABLE,
        /** already captured from the defender in this war */
        ALREADY_CAPTURED,
        /** inside the protected spawn radius — never capturable */
        SPAWN_PROTECTED,
        /** no foothold touches its 3x3 yet */
        NO_FOOTHOLD;

        /**
         * ATTACKABLE has no reason and yields an empty string.
         */
        public String reason() {
            return switch (this) {
                case ATTACKABLE -> "";
                case ALREADY_CAPTURED -> "It has already fallen.";
                case SPAWN_PROTECTED -> "It sits inside the protected spawn radius and can never be captured.";
                case NO_FOOTHOLD -> "You must first take a chunk bordering it - your territory, ground you've already captured, or open wilderness has to touch its 3x3 area.";
            };
        }
    }
}
