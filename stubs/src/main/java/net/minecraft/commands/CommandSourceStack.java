// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack, used only by this headless build.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.Host;

/**
 * Who runs a command. Replies print as {@code [<player>] text} for a player source and
 * {@code [server] text} for the console (no entity).
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored, while in Minecraft true also relays the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Host.say(who(), message.get().getString());
    }

    public void sendFailure(Component message) {
        Host.say(who(), message.getString());
    }

    private String who() {
        return entity == null ? "server" : textName;
    }
}
