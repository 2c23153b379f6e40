// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode, used only by this headless build.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
    }

    public GameType getGameModeForPlayer() {
        return gameMode;
    }

    /** False when the player already has this mode. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameMode) {
            return false;
        }
        gameMode = mode;
        return true;
    }
}
