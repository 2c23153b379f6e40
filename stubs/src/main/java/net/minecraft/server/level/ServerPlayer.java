// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, used only by this headless build.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.entity.player.Player;
import standin.Host;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    /** Operator level: 0 for a plain player, 2 or more for an operator. */
    public int permissionLevel;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Moves the player to another dimension (the position is kept). */
    public void setLevel(ServerLevel level) {
        super.setLevel(level);
    }

    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    /** Messages sent to this source print as {@code [<player>] text}. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel, getGameProfile().getName());
    }

    /** Throws the stack on the ground at the player's feet; printed as {@code [<player>] [dropped] <count> <item>}. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        Host.say(getGameProfile().getName(), "[dropped] " + stack);
        return new ItemEntity(level(), getX(), getY(), getZ(), stack.copy());
    }
}
