// Stand-in server console (not a library): loads the mod as NeoForge would and lets a person act as players and admins. Used only by this headless build.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import de.bluecolored.bluemap.api.BlueMapAPI;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent;
import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;
import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.IScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbranks.api.FTBRanksAPI;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import rbasamoyai.createbigcannons.events.ProjectileDamageEvent;

/**
 * The host's part: start-up as NeoForge does it, then one verb per line (README lists them).
 * Tests drive it with {@link #run(String)}, which returns the lines the verb printed.
 */
public final class Console {
    private static final float MAX_HEALTH = 20f;

    // The mod is constructed once per process, as a game client loads its mods once.
    private static IEventBus modBus;
    private static ModContainer container;
    private static RegisterGuiLayersEvent guiLayers;

    private final Path workDir;
    private final Map<String, Map<String, CompoundTag>> savedData = new HashMap<>();
    private CompoundTag teams;
    private CompoundTag claims;
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private final Map<UUID, Float> health = new HashMap<>();
    private final Map<UUID, ServerPlayer> playerData = new HashMap<>();
    private int mouseX = -1;
    private int mouseY = -1;

    public Console() {
        this(Path.of(""));
    }

    public Console(Path workDir) {
        this.workDir = workDir;
        loadMod();
        startServer();
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("quit")) {
                break;
            }
            console.execute(line);
        }
        console.stopServer();
    }

    /** Runs one line and returns what it printed (it is printed as well). */
    public List<String> run(String line) {
        List<String> lines = new ArrayList<>();
        Consumer<String> previous = Host.out;
        Host.out = s -> {
            lines.add(s);
            previous.accept(s);
        };
        try {
            execute(line);
        } finally {
            Host.out = previous;
        }
        return lines;
    }

    public MinecraftServer server() {
        return server;
    }

    // ---------------------------------------------------------------- start-up

    private static synchronized void loadMod() {
        if (modBus != null) {
            return;
        }
        modBus = BusBuilder.builder().build();
        // NeoForge finds mods through their metadata files; here every top-level class that loads
        // from a directory of the class path, outside standin/, is checked for @EventBusSubscriber
        // and @Mod.
        List<Class<?>> classes = scanClasses();
        for (Class<?> cls : classes) {
            EventBusSubscriber sub = cls.getAnnotation(EventBusSubscriber.class);
            if (sub != null) {
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(cls);
            }
        }
        for (Class<?> cls : classes) {
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod == null) {
                continue;
            }
            container = new ModContainer(mod.value());
            try {
                Constructor<?> ctor = cls.getConstructor(IEventBus.class, ModContainer.class);
                ctor.newInstance(modBus, container);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + cls.getName(), e);
            }
        }
        if (container == null) {
            throw new IllegalStateException("No @Mod class on the class path");
        }
        ClaimedChunkManagerImpl.applyMixins(Thread.currentThread().getContextClassLoader());
        ClaimedChunkManagerImpl.registerProtection(NeoForge.EVENT_BUS);
        modBus.post(new RegisterPayloadHandlersEvent());
        guiLayers = new RegisterGuiLayersEvent();
        modBus.post(guiLayers);
        // Client set-up fires in the same process as the server, as in a single-player game; a
        // dedicated server would not fire it.
        modBus.post(new FMLClientSetupEvent());
    }

    /** Every class compiled into a directory of the class path (the mod's and the stand-ins'), uninitialised. */
    private static List<Class<?>> scanClasses() {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources(""))) {
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String rel = root.relativize(file).toString().replace(File.separatorChar, '/');
                        if (!rel.endsWith(".class") || rel.contains("$") || rel.startsWith("standin/")) {
                            continue;
                        }
                        String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                        try {
                            classes.add(Class.forName(name, false, loader));
                        } catch (ClassNotFoundException | LinkageError e) {
                            // not loadable on its own: not a mod class
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    private void startServer() {
        Path config = workDir.resolve("serverconfig").resolve(container.getModId() + "-server.toml");
        if (Files.isRegularFile(config)) {
            ((ModConfigSpec) container.getConfig(ModConfig.Type.SERVER)).load(config);
        }
        server = new MinecraftServer(savedData);
        ServerLifecycleHooks.setCurrentServer(server);
        // Unlike a real server, which reads team and claim data from the world's files, this
        // console keeps it only in the tags stopServer stored, so it lasts only as long as this
        // Console.
        if (teams == null) {
            TeamManagerImpl.INSTANCE = new TeamManagerImpl();
            ClaimedChunkManagerImpl.INSTANCE = new ClaimedChunkManagerImpl();
        } else {
            TeamManagerImpl.load(teams);
            ClaimedChunkManagerImpl.load(claims);
        }
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        TeamManagerImpl.registerCommands(dispatcher);
        ClaimedChunkManagerImpl.registerCommands(dispatcher);
        FTBRanksAPI.registerCommands(dispatcher);
        // The game's own /op: makes an online player an operator (permission level 4).
        dispatcher.register(Commands.literal("op").requires(src -> src.hasPermission(3))
                .then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> {
                    // Unlike the game's /op, which takes game profiles and can op offline players,
                    // this looks up an online player by name and fails if none is online.
                    ServerPlayer target = player(StringArgumentType.getString(ctx, "player"));
                    target.permissionLevel = 4;
                    ctx.getSource().sendSuccess(() -> Component.literal("Made " + target.getGameProfile().getName()
                            + " a server operator"), true);
                    return 1;
                })));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        BlueMapAPI.enable();
    }

    private void stopServer() {
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            playerData.put(player.getUUID(), player);
            server.getPlayerList().removePlayer(player);
        }
        for (ServerLevel level : server.getAllLevels()) {
            level.getDataStorage().save();
        }
        teams = TeamManagerImpl.INSTANCE.save();
        claims = ClaimedChunkManagerImpl.INSTANCE.save();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    // ---------------------------------------------------------------- verbs

    private void execute(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] w = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                command(server.createCommandSourceStack(), null, line.substring(1));
                return;
            }
            if (w.length >= 2 && w[1].startsWith("/")) {
                ServerPlayer player = player(w[0]);
                command(player.createCommandSourceStack(), player, line.substring(line.indexOf('/') + 1));
                return;
            }
            switch (w[0]) {
                case "join" -> join(w[1]);
                case "leave" -> leave(player(w[1]));
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "tp" -> teleport(player(w[1]), pos(w, 2), w.length > 5 ? dimension(w[5]) : null);
                case "setblock" -> setBlock(w);
                case "give" -> give(player(w[1]), w[2], w.length > 3 ? Integer.parseInt(w[3]) : 1);
                case "use" -> use(player(w[1]));
                case "break", "place", "interact", "punch" -> block(w[0], player(w[1]), pos(w, 2),
                        w.length > 5 ? w[5] : null);
                case "explode" -> explode(w);
                case "cannon" -> cannon(w);
                case "attack" -> attack(player(w[1]), player(w[2]), w.length > 3 ? Float.parseFloat(w[3]) : MAX_HEALTH);
                case "kill" -> die(player(w[1]), w.length > 2 ? player(w[2]) : null);
                case "restart" -> {
                    List<String> online = new ArrayList<>();
                    server.getPlayerList().getPlayers().forEach(p -> online.add(p.getGameProfile().getName()));
                    stopServer();
                    startServer();
                    server("Server restarted");
                    online.forEach(this::join);
                }
                case "bluemap" -> BlueMapAPI.describe().forEach(s -> Host.say("bluemap", s));
                case "client" -> setClient(player(w[1]));
                case "inventory" -> Minecraft.getInstance().setScreen(new InventoryScreen(localPlayer()));
                case "screen" -> printScreen();
                case "click" -> clickLabel(line.substring(line.indexOf(' ') + 1));
                case "clickat" -> click(Integer.parseInt(w[1]), Integer.parseInt(w[2]),
                        w.length > 3 ? Integer.parseInt(w[3]) : 0);
                case "scroll" -> screen().mouseScrolled(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0,
                        Double.parseDouble(w[3]));
                case "type" -> line.substring(line.indexOf(' ') + 1).chars().forEach(c -> screen().charTyped((char) c, 0));
                case "key" -> screen().keyPressed(keyCode(w[1]), 0, 0);
                case "close" -> screen().onClose();
                case "hud" -> printDrawn(g -> guiLayers.toLayeredDraw().render(g, DeltaTracker.ZERO), "hud");
                case "map" -> printMap(w);
                default -> server("Unknown verb: " + w[0]);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            server("Missing or bad argument: " + line);
        } catch (IllegalArgumentException | IllegalStateException e) {
            server(e.getMessage());
        }
    }

    private void command(CommandSourceStack source, ServerPlayer player, String input) {
        String who = player == null ? "server" : player.getGameProfile().getName();
        ParseResults<CommandSourceStack> parse = dispatcher.parse(input, source);
        CommandEvent event = new CommandEvent(parse);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return;
        }
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            Host.say(who, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            Host.say(who, "An unexpected error occurred trying to execute that command: " + e);
        }
    }

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalStateException(name + " is already online");
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // A returning player comes back where they left, as the game keeps player data.
        ServerPlayer before = playerData.get(id);
        ServerPlayer player = new ServerPlayer(server,
                before == null ? server.overworld() : server.getLevel(before.level().dimension()), new GameProfile(id, name));
        if (before == null) {
            // New players appear at 0.5, 64, 0.5 in the overworld, not at the world's spawn point.
            player.setPos(0.5, 64, 0.5);
        } else {
            // Only dimension, position, game mode, permission level and inventory carry over from
            // the last session; the game keeps far more of a player's data.
            player.setPos(before.getX(), before.getY(), before.getZ());
            player.setGameMode(before.gameMode.getGameModeForPlayer());
            player.permissionLevel = before.permissionLevel;
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                player.getInventory().setItem(slot, before.getInventory().getItem(slot));
            }
        }
        server.getPlayerList().addPlayer(player);
        server.getProfileCache().add(player.getGameProfile());
        health.put(id, MAX_HEALTH);
        TeamManagerImpl.INSTANCE.playerLoggedIn(player);
        if (PacketDistributor.localPlayer == null || server.getPlayerList().getPlayer(PacketDistributor.localPlayer) == null) {
            setClient(player);
        }
        server(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerData.put(player.getUUID(), player);
        server.getPlayerList().removePlayer(player);
        server(player.getGameProfile().getName() + " left the game");
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Server and client tick in lockstep here: one server tick, with its packet queue run
            // between Pre and Post, then one client tick with its own queue, so a reply sent by a
            // client handler reaches the server on the next tick.
            server.advanceTick();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            PacketDistributor.runServerQueue();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            PacketDistributor.runClientQueue();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    private void teleport(ServerPlayer player, BlockPos pos, ResourceKey<Level> dim) {
        if (dim != null) {
            player.setLevel(server.getLevel(dim));
        }
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        server("Teleported " + player.getGameProfile().getName() + " to " + pos.getX() + " " + pos.getY() + " "
                + pos.getZ() + " in " + player.level().dimension().location());
    }

    private void setBlock(String[] w) {
        ServerLevel level = server.getLevel(w.length > 5 ? dimension(w[5]) : Level.OVERWORLD);
        BlockPos pos = pos(w, 1);
        level.setBlock(pos, Block.byId(w[4]).defaultBlockState(), 3);
        server("Changed the block at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " to " + w[4]);
    }

    private void give(ServerPlayer player, String id, int count) {
        ResourceLocation key = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(key)) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        Item item = BuiltInRegistries.ITEM.get(key);
        ItemStack stack = new ItemStack(item, count);
        if (player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        server("Gave " + count + " [" + key + "] to " + player.getGameProfile().getName());
    }

    private void use(ServerPlayer player) {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty()) {
            throw new IllegalStateException(player.getGameProfile().getName() + " holds nothing");
        }
        // The returned result is dropped, so unlike the game a stack the item hands back is not
        // put into the hand.
        held.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    private void block(String verb, ServerPlayer player, BlockPos pos, String blockId) {
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        String name = player.getGameProfile().getName();
        Event event = switch (verb) {
            case "break" -> new BlockEvent.BreakEvent(level, pos, state, player);
            case "place" -> new BlockEvent.EntityPlaceEvent(level, pos,
                    Block.byId(blockId == null ? "minecraft:stone" : blockId).defaultBlockState(), player);
            case "interact" -> new PlayerInteractEvent.RightClickBlock(player, pos);
            default -> new PlayerInteractEvent.LeftClickBlock(player, pos);
        };
        NeoForge.EVENT_BUS.post(event);
        String at = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        if (((ICancellableEvent) event).isCanceled()) {
            server(name + " could not " + verb + " at " + at + ": refused");
            return;
        }
        if (event instanceof BlockEvent.BreakEvent) {
            // The block simply becomes air once the event passes: no drops, tool wear or break
            // effects as in the game.
            level.setBlock(pos, Block.byId("minecraft:air").defaultBlockState(), 3);
        } else if (event instanceof BlockEvent.EntityPlaceEvent place) {
            level.setBlock(pos, place.getPlacedBlock(), 3);
        }
        server(name + " did " + verb + " at " + at);
    }

    private void explode(String[] w) {
        BlockPos center = pos(w, 1);
        float radius = w.length > 4 ? Float.parseFloat(w[4]) : 3f;
        Level level = server.getLevel(w.length > 5 ? dimension(w[5]) : Level.OVERWORLD);
        Explosion explosion = new Explosion(level, center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5, radius);
        List<BlockPos> affected = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    BlockPos p = new BlockPos(center.getX() + x, center.getY() + y, center.getZ() + z);
                    // Unlike the game's explosion, which casts rays and weighs block resistance,
                    // this keeps every non-air block in the sphere; radius 3 gives r = 3, a 7 by 7
                    // by 7 cube of 343 positions, keeping those with x² + y² + z² ≤ 9.
                    if (x * x + y * y + z * z <= radius * radius && !level.getBlockState(p).isAir()) {
                        affected.add(p);
                    }
                }
            }
        }
        ExplosionEvent.Detonate event = new ExplosionEvent.Detonate(level, explosion, new ArrayList<>(affected));
        NeoForge.EVENT_BUS.post(event);
        for (BlockPos p : event.getAffectedBlocks()) {
            level.setBlock(p, Block.byId("minecraft:air").defaultBlockState(), 3);
        }
        server("Explosion destroyed " + event.getAffectedBlocks().size() + " of " + affected.size() + " blocks");
    }

    private void cannon(String[] w) {
        BlockPos pos = pos(w, 1);
        ProjectileDamageEvent event = new ProjectileDamageEvent(server.overworld(), pos);
        NeoForge.EVENT_BUS.post(event);
        server("Cannon projectile at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": "
                + (event.isCanceled() ? "blocked" : "hit"));
    }

    private void attack(ServerPlayer attacker, ServerPlayer victim, float amount) {
        DamageSource source = new DamageSource(attacker);
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(victim, source, amount);
        NeoForge.EVENT_BUS.post(event);
        String names = attacker.getGameProfile().getName() + " -> " + victim.getGameProfile().getName();
        if (event.isCanceled()) {
            server("Attack " + names + " was cancelled");
            return;
        }
        // Health is kept in this map, not on the entity, and the event's amount is taken as is,
        // with no armour or effects applied.
        float left = health.getOrDefault(victim.getUUID(), MAX_HEALTH) - event.getAmount();
        health.put(victim.getUUID(), left);
        server("Attack " + names + " dealt " + event.getAmount() + (left > 0 ? ", health " + left : ""));
        if (left <= 0) {
            die(victim, attacker);
        }
    }

    private void die(ServerPlayer victim, ServerPlayer killer) {
        LivingDeathEvent event = new LivingDeathEvent(victim, new DamageSource(killer));
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            health.put(victim.getUUID(), 1f);
            return;
        }
        server(victim.getGameProfile().getName() + (killer == null ? " died"
                : " was slain by " + killer.getGameProfile().getName()));
        health.put(victim.getUUID(), MAX_HEALTH);
        // Respawn follows at once on the same player object, with no death screen or new entity as
        // in the game.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(victim));
    }

    // ---------------------------------------------------------------- client

    private void setClient(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        mc.setScreen(null);
        mc.player = new LocalPlayer(player.level(), player.getGameProfile());
        PacketDistributor.localPlayer = player.getUUID();
    }

    private LocalPlayer localPlayer() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            throw new IllegalStateException("No client: join a player first");
        }
        return player;
    }

    private Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    private void printScreen() {
        Screen screen = screen();
        String who = localPlayer().getGameProfile().getName();
        Host.say(who, "[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget w && w.visible) {
                String label = child instanceof EditBox box ? "[" + box.getValue() + "]" : w.getMessage().getString();
                String tip = w.getTooltip() == null ? "" : " (" + w.getTooltip().getMessage().getString() + ")";
                Host.say(who, "[widget] " + label + tip + " @" + w.getX() + "," + w.getY() + " "
                        + w.getWidth() + "x" + w.getHeight() + (w.active ? "" : " inactive")
                        + (w.isFocused() ? " focused" : ""));
            }
        }
        printDrawn(g -> screen.render(g, mouseX, mouseY, 0), "text");
    }

    private void printDrawn(Consumer<GuiGraphics> draw, String tag) {
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        draw.accept(graphics);
        String who = localPlayer().getGameProfile().getName();
        for (GuiGraphics.DrawnText t : graphics.drawnText()) {
            if (!t.text().isBlank()) {
                Host.say(who, "[" + tag + "] " + t.text() + " @" + t.x() + "," + t.y());
            }
        }
    }

    private void clickLabel(String label) {
        String wanted = label.toLowerCase(Locale.ROOT);
        for (GuiEventListener child : screen().children()) {
            if (child instanceof AbstractWidget w && w.visible) {
                String text = w.getMessage().getString()
                        + (w.getTooltip() == null ? "" : " " + w.getTooltip().getMessage().getString());
                if (text.toLowerCase(Locale.ROOT).contains(wanted)) {
                    click(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2, 0);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No widget labelled \"" + label + "\"");
    }

    private void click(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        screen().mouseClicked(x, y, button);
    }

    private static int keyCode(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "escape", "esc" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "home" -> 268;
            case "end" -> 269;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    // Prints the large map's icons, the minimap's and the waypoints; with a block position, clicks the large map's
    // icons in that chunk.
    private void printMap(String[] w) {
        LocalPlayer player = localPlayer();
        String who = player.getGameProfile().getName();
        MapIconEvent event = new MapIconEvent(player.level().dimension(), MapType.LARGE_MAP);
        MapIconEvent.LARGE_MAP.invoker().accept(event);
        List<MapIcon> icons = new ArrayList<>(event.getIcons());
        icons.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        if (w.length > 2) {
            int cx = Math.floorDiv(Integer.parseInt(w[1]), 16);
            int cz = Math.floorDiv(Integer.parseInt(w[2]), 16);
            BaseScreen map = Minecraft.getInstance().screen instanceof IScreenWrapper open ? open.getGui()
                    : new LargeMapScreen();
            for (MapIcon icon : icons) {
                var pos = icon.getPos(0);
                if (Math.floorDiv((int) Math.floor(pos.x), 16) == cx && Math.floorDiv((int) Math.floor(pos.z), 16) == cz
                        && icon.onMousePressed(map, MouseButton.LEFT)) {
                    return;
                }
            }
            throw new IllegalArgumentException("No map icon takes a click at " + w[1] + " " + w[2]);
        }
        for (MapIcon icon : icons) {
            TooltipList tooltip = new TooltipList();
            icon.addTooltip(tooltip);
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
            icon.draw(MapType.LARGE_MAP, graphics, 0, 0, 16, 16, false, 0);
            String colour = graphics.fills().isEmpty() ? "" : String.format(" #%08X", graphics.fills().get(0));
            var pos = icon.getPos(0);
            Host.say(who, "[map] " + icon.getClass().getSimpleName() + " at "
                    + (int) Math.floor(pos.x) + "," + (int) Math.floor(pos.z) + colour + ": " + String.join(" / ", tooltip.getLines().stream().map(c -> c.getString()).toList()));
        }
        MapIconEvent minimap = new MapIconEvent(player.level().dimension(), MapType.MINIMAP);
        MapIconEvent.MINIMAP.invoker().accept(minimap);
        for (MapIcon icon : minimap.getIcons()) {
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
            icon.draw(MapType.MINIMAP, graphics, 0, 0, 16, 16, false, 0);
            var pos = icon.getPos(0);
            Host.say(who, "[minimap] " + icon.getClass().getSimpleName() + " at " + (int) Math.floor(pos.x) + ","
                    + (int) Math.floor(pos.z) + (graphics.fills().isEmpty() ? "" : String.format(" #%08X", graphics.fills().get(0))));
        }
        FTBChunksAPI.clientApi().getWaypointManager(player.level().dimension()).ifPresent(m -> m.getAllWaypoints()
                .forEach(p -> Host.say(who, "[map] waypoint at " + p.getPos().getX() + "," + p.getPos().getZ()
                        + String.format(" #%06X", p.getColor()) + ": " + p.getName())));
    }

    // ---------------------------------------------------------------- helpers

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private static ResourceKey<Level> dimension(String name) {
        return switch (name) {
            case "nether", "minecraft:the_nether" -> Level.NETHER;
            case "end", "minecraft:the_end" -> Level.END;
            default -> Level.OVERWORLD;
        };
    }

    private static void server(String text) {
        Host.say("server", text);
    }
}
