// Stand-in for FTB Ranks' dev.ftb.mods.ftbranks.api.FTBRanksAPI, used only by this headless build.
package dev.ftb.mods.ftbranks.api;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class FTBRanksAPI {
    // Permission node values per player; a node that is absent is not set.
    private static final Map<UUID, Map<String, Boolean>> VALUES = new HashMap<>();

    private FTBRanksAPI() {}

    /**
     * This reads a per-player map that only setPermission fills and nothing saves, unlike FTB
     * Ranks, which resolves nodes through the player's ranks kept in its config files.
     */
    public static PermissionValue getPermissionValue(ServerPlayer player, String node) {
        Boolean value = VALUES.getOrDefault(player.getUUID(), Map.of()).get(node);
        return value == null ? PermissionValue.MISSING : () -> Optional.of(value);
    }

    public static void setPermission(UUID playerId, String node, boolean value) {
        VALUES.computeIfAbsent(playerId, id -> new HashMap<>()).put(node, value);
    }

    /** /ftbranks set <player> <node> <true|false>, for operators. */
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("ftbranks")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("node", StringArgumentType.string())
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    CommandSourceStack source = ctx.getSource();
                                                    String name = StringArgumentType.getString(ctx, "player");
                                                    String node = StringArgumentType.getString(ctx, "node");
                                                    boolean value = BoolArgumentType.getBool(ctx, "value");
                                                    ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(name);
                                                    if (player == null) {
                                                        source.sendFailure(Component.literal("Unknown player " + name));
                                                        return 0;
                                                    }
                                                    setPermission(player.getUUID(), node, value);
                                                    source.sendSuccess(() -> Component.literal(
                                                            "Set " + node + " = " + value + " for " + name), false);
                                                    return 1;
                                                }))))));
    }
}
