/*
 * Shows one boss bar per player for the capture-target indicator, kept in a static map keyed by
 * player UUID. update creates the bar and attaches the player on first use, then rewrites the
 * title, fill and colour from the status and progress on each call. clear removes the entry and
 * detaches the bar from its viewers. onPlayerLoggedOut only forgets the entry, so the next update
 * builds a new bar.
 */
package dev.velbenor.capitalandwar.war;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/**
 * Per-player boss-bar manager for the "you are standing on a capture
 * target chunk" indicator. Holds a single {@link ServerBossEvent} per
 * player and updates its title/progress on each call.
 */
public final class CaptureBossBarService {

    private CaptureBossBarService() {}

    public enum Status {
        CAPTURING,
        DEFENDING,
        CONTESTED
    }

    private static final Map<UUID, ServerBossEvent> activeBars = new HashMap<>();

    public static void update(ServerPlayer player, String label, Status status,
                              double progress, double total, int blockX, int blockZ) {
        // The player is added only when the bar is created. Later calls reuse it and only change
        // its contents.
        ServerBossEvent bar = activeBars.computeIfAbsent(player.getUUID(), id -> {
            ServerBossEvent created = new ServerBossEvent(
                    Component.empty(),
                    BossEvent.BossBarColor.WHITE,
                    BossEvent.BossBarOverlay.PROGRESS);
            created.addPlayer(player);
            return created;
        });

        // Clamps the result to 0..1, and a total of zero or less gives 0. For example, progress 45
        // of total 60 gives 0.75, and progress 70 of total 60 gives 1.0.
        double fraction = total <= 0.0 ? 0.0 : Math.max(0.0, Math.min(1.0, progress / total));
        // Rounds to the nearest whole percent, so a fraction of 0.666 shows as 67.
        int percent = (int) Math.round(fraction * 100);
        String statusText = switch (status) {
            case CAPTURING -> "CAPTURING";
            case DEFENDING -> "DEFENDING";
            case CONTESTED -> "CONTESTED - CAPTURE FROZEN";
        };
        BossEvent.BossBarColor barColor = switch (status) {
            case CAPTURING -> BossEvent.BossBarColor.GREEN;
            case DEFENDING -> BossEvent.BossBarColor.BLUE;
            case CONTESTED -> BossEvent.BossBarColor.YELLOW;
        };

        // For example, label "Capital" at 128, -64 while capturing at 0.75 gives "Capital [128,
        // -64] - CAPTURING (75%)".
        bar.setName(Component.literal(label + " [" + blockX + ", " + blockZ + "] - " + statusText + " (" + percent + "%)"));
        bar.setProgress((float) fraction);
        bar.setColor(barColor);
    }

    public static void clear(ServerPlayer player) {
        ServerBossEvent bar = activeBars.remove(player.getUUID());
        // removeAllPlayers takes the bar off every viewer's screen. A player with no bar is a
        // no-op.
        if (bar != null) bar.removeAllPlayers();
    }

    /** Drop the tracker entry for a player (disconnect cleanup). */
    public static void onPlayerLoggedOut(UUID playerId) {
        // Unlike clear, this does not call removeAllPlayers. It only drops the map entry.
        activeBars.remove(playerId);
    }
}
