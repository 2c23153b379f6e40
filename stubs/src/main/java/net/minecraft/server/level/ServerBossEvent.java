// Stand-in for Minecraft's net.minecraft.server.level.ServerBossEvent, used only by this headless build.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import standin.Host;

/**
 * Shows the bar to its players as {@code [player] [bossbar] <name> <percent>%}. A line is printed
 * when a progress update leaves the bar looking different (the name set just before it shows with
 * it), and {@code [bossbar] hidden} when the bar is taken away.
 */
public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private String shown;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        String line = "[bossbar] " + name.getString() + " " + Math.round(progress * 100) + "%";
        if (!line.equals(shown)) {
            shown = line;
            for (ServerPlayer player : players) {
                Host.say(player.getGameProfile().getName(), line);
            }
        }
    }

    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            Host.say(player.getGameProfile().getName(), "[bossbar] hidden");
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            removePlayer(player);
        }
        shown = null;
    }
}
