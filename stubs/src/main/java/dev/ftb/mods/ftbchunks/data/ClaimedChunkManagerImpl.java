// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl, used only by this headless build.
package dev.ftb.mods.ftbchunks.data;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksProperties;
import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.PrivacyMode;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Every claim in memory, by chunk and by team. */
public class ClaimedChunkManagerImpl implements ClaimedChunkManager {
    /** The loaded manager; null while no server runs. The console sets or loads it. */
    public static ClaimedChunkManagerImpl INSTANCE;

    /**
     * Server setting: chunks a player may claim before extra claim chunks. Zero here, so a nation's
     * limit is exactly the extra claim chunks its owner is given.
     */
    public static int maxClaimedChunksPerPlayer = 0;

    /** Mixin handlers injected at the head of shouldPreventInteraction: (arguments, callback). */
    public static final List<BiConsumer<Object[], CallbackInfoReturnable<Boolean>>> HEAD_INJECTORS =
            new CopyOnWriteArrayList<>();

    final Map<ChunkDimPos, ClaimedChunkImpl> chunks = new HashMap<>();
    private final Map<UUID, ChunkTeamDataImpl> teamData = new LinkedHashMap<>();

    @Override
    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return chunks.get(pos);
    }

    @Override
    public ChunkTeamDataImpl getOrCreateData(Team team) {
        ChunkTeamDataImpl data = teamData.computeIfAbsent(team.getTeamId(),
                id -> new ChunkTeamDataImpl(this, id, team));
        if (data.getTeam() == null) {
            data.setTeam(team);
        }
        return data;
    }

    @Override
    public ChunkTeamData getPersonalData(UUID playerId) {
        if (TeamManagerImpl.INSTANCE == null) {
            return null;
        }
        return TeamManagerImpl.INSTANCE.getTeamByID(playerId)
                .filter(Team::isPlayerTeam)
                .map(this::getOrCreateData)
                .orElse(null);
    }

    @Override
    public Map<UUID, Collection<ClaimedChunk>> getClaimedChunksByTeam(Predicate<ClaimedChunk> filter) {
        Map<UUID, Collection<ClaimedChunk>> byTeam = new LinkedHashMap<>();
        for (ChunkTeamDataImpl data : teamData.values()) {
            for (ClaimedChunkImpl chunk : data.chunks.values()) {
                if (filter.test(chunk)) {
                    byTeam.computeIfAbsent(data.getTeamId(), id -> new ArrayList<>()).add(chunk);
                }
            }
        }
        return byTeam;
    }

    // ---- protection ----

    /**
     * Whether the actor is refused this action at pos. The mixin handlers answer first; otherwise a
     * claim refuses anyone the owning team's privacy setting for the action leaves out.
     */
    public boolean shouldPreventInteraction(Entity actor, InteractionHand hand, BlockPos pos, Protection protection,
            Entity targetEntity) {
        Object[] args = {actor, hand, pos, protection, targetEntity};
        for (BiConsumer<Object[], CallbackInfoReturnable<Boolean>> injector : HEAD_INJECTORS) {
            // Each callback here is cancellable, whatever the @Inject says. Under Mixin,
            // cancelling or setting a return value in a handler not marked cancellable throws.
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("shouldPreventInteraction", true);
            injector.accept(args, cir);
            if (cir.isCancelled()) {
                return cir.getReturnValueZ();
            }
        }
        if (actor == null) {
            return false;
        }
        ClaimedChunk chunk = getChunk(new ChunkDimPos(actor.level(), pos));
        Team owner = chunk == null ? null : chunk.getTeamData().getTeam();
        if (owner == null) {
            return false;
        }
        TeamProperty<PrivacyMode> property = switch (protection) {
            case EDIT_BLOCK -> FTBChunksProperties.BLOCK_EDIT_MODE;
            case INTERACT_BLOCK -> FTBChunksProperties.BLOCK_INTERACT_MODE;
            case EDIT_AND_INTERACT_BLOCK -> FTBChunksProperties.BLOCK_EDIT_AND_INTERACT_MODE;
        };
        // This stub gives fake players no special case and never reads ALLOW_ALL_FAKE_PLAYERS. It
        // also has no bypass for admins. FTB Chunks handles both before checking the privacy
        // setting.
        TeamRank rank = owner.getRankForPlayer(actor.getUUID());
        return switch (owner.getProperty(property)) {
            case PUBLIC -> false;
            case ALLIES -> !rank.isAllyOrBetter();
            case PRIVATE -> !rank.isMemberOrBetter();
        };
    }

    /**
     * FTB Chunks' protection listeners (normal priority): block breaks, placements and clicks in a
     * claim are cancelled when shouldPreventInteraction says so, and explosions spare claimed chunks.
     */
    public static void registerProtection(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, BlockEvent.BreakEvent.class,
                e -> protect(e, e.getPlayer(), e.getPos(), Protection.EDIT_BLOCK));
        bus.addListener(EventPriority.NORMAL, BlockEvent.EntityPlaceEvent.class,
                e -> protect(e, e.getEntity(), e.getPos(), Protection.EDIT_BLOCK));
        bus.addListener(EventPriority.NORMAL, PlayerInteractEvent.RightClickBlock.class,
                e -> protect(e, e.getEntity(), e.getPos(), Protection.INTERACT_BLOCK));
        bus.addListener(EventPriority.NORMAL, PlayerInteractEvent.LeftClickBlock.class,
                e -> protect(e, e.getEntity(), e.getPos(), Protection.EDIT_BLOCK));
        // This stub always spares claimed chunks from explosions. FTB Chunks spares them only when
        // the owning team's explosion setting forbids explosions.
        bus.addListener(EventPriority.NORMAL, ExplosionEvent.Detonate.class, e -> {
            if (INSTANCE != null) {
                e.getAffectedBlocks().removeIf(pos -> INSTANCE.getChunk(new ChunkDimPos(e.getLevel(), pos)) != null);
            }
        });
    }

    private static void protect(ICancellableEvent event, Entity actor, BlockPos pos, Protection protection) {
        if (INSTANCE != null && actor != null
                && INSTANCE.shouldPreventInteraction(actor, InteractionHand.MAIN_HAND, pos, protection, null)) {
            event.setCanceled(true);
        }
    }

    /**
     * Applies the mixin configs named by every META-INF/neoforge.mods.toml on the loader: each
     * {@code @Inject(at = @At("HEAD"))} handler aimed at shouldPreventInteraction of this class is
     * added to HEAD_INJECTORS (replacing any added before).
     */
    public static void applyMixins(ClassLoader loader) {
        HEAD_INJECTORS.clear();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                for (String config : mixinConfigs(read(tomls.nextElement().openStream()))) {
                    InputStream json = loader.getResourceAsStream(config);
                    if (json == null) {
                        throw new IllegalStateException("Mixin config " + config + " not found");
                    }
                    String text = read(json);
                    String pkg = jsonString(text, "package");
                    // This stub applies all three lists on both sides. Mixin applies the client
                    // list only on the client and the server list only on a dedicated server.
                    for (String array : List.of("mixins", "server", "client")) {
                        for (String name : jsonArray(text, array)) {
                            apply(Class.forName(pkg + "." + name, false, loader), loader);
                        }
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not apply mixins", e);
        }
    }

    private static void apply(Class<?> mixinClass, ClassLoader loader) throws ReflectiveOperationException, IOException {
        if (!targetsThis(mixinClass, loader)) {
            return;
        }
        Class<?>[] targetParams = ClaimedChunkManagerImpl.class
                .getMethod("shouldPreventInteraction", Entity.class, InteractionHand.class, BlockPos.class,
                        Protection.class, Entity.class)
                .getParameterTypes();
        Object instance = null;
        for (Method method : mixinClass.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null
                    || Arrays.stream(inject.method()).noneMatch(m -> m.split("\\(")[0].equals("shouldPreventInteraction"))
                    || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("HEAD"))) {
                continue;
            }
            // The handler takes the target's parameters (or none) and then the callback.
            Class<?>[] params = method.getParameterTypes();
            Class<?>[] leading = Arrays.copyOf(params, params.length - 1);
            if (params[params.length - 1] != CallbackInfoReturnable.class
                    || (leading.length != 0 && !Arrays.equals(leading, targetParams))) {
                throw new IllegalStateException("Bad handler signature: " + method);
            }
            method.setAccessible(true);
            if (!Modifier.isStatic(method.getModifiers()) && instance == null) {
                Constructor<?> ctor = mixinClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                instance = ctor.newInstance();
            }
            Object receiver = Modifier.isStatic(method.getModifiers()) ? null : instance;
            HEAD_INJECTORS.add((args, cir) -> invoke(method, receiver, args, cir));
        }
    }

    /**
     * Whether the mixin's @Mixin names this class. That annotation is kept only in the class file,
     * so the class file is read: it must name the annotation and this class as a class literal or a
     * target string.
     */
    private static boolean targetsThis(Class<?> mixinClass, ClassLoader loader) throws IOException {
        InputStream in = loader.getResourceAsStream(mixinClass.getName().replace('.', '/') + ".class");
        if (in == null) {
            return false;
        }
        String bytes;
        try (in) {
            bytes = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        String target = ClaimedChunkManagerImpl.class.getName();
        return bytes.contains("L" + Mixin.class.getName().replace('.', '/') + ";")
                && (bytes.contains("L" + target.replace('.', '/') + ";") || bytes.contains(target));
    }

    private static void invoke(Method method, Object receiver, Object[] args, CallbackInfoReturnable<Boolean> cir) {
        Object[] full;
        if (method.getParameterCount() == 1) {
            full = new Object[] {cir};
        } else {
            full = Arrays.copyOf(args, args.length + 1);
            full[args.length] = cir;
        }
        try {
            method.invoke(receiver, full);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The config = "..." values under each [[mixins]] table. */
    private static List<String> mixinConfigs(String toml) {
        List<String> configs = new ArrayList<>();
        Pattern config = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");
        boolean inMixins = false;
        for (String line : toml.split("\\R")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("[")) {
                inMixins = trimmed.equals("[[mixins]]");
            } else if (inMixins) {
                Matcher m = config.matcher(trimmed);
                if (m.lookingAt()) {
                    configs.add(m.group(1));
                }
            }
        }
        return configs;
    }

    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static List<String> jsonArray(String json, String key) {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(json);
        if (m.find()) {
            Matcher item = Pattern.compile("\"([^\"]+)\"").matcher(m.group(1));
            while (item.find()) {
                values.add(item.group(1));
            }
        }
        return values;
    }

    // ---- the players' /ftbchunks commands ----

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("ftbchunks")
                .then(Commands.literal("claim").executes(ctx -> claimHere(ctx.getSource(), true)))
                .then(Commands.literal("unclaim").executes(ctx -> claimHere(ctx.getSource(), false))));
    }

    /** Claims or releases the chunk the player stands in, for the player's current team. */
    private static int claimHere(CommandSourceStack source, boolean claim) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (INSTANCE == null || TeamManagerImpl.INSTANCE == null) {
            source.sendFailure(Component.literal("FTB Chunks is not loaded"));
            return 0;
        }
        Team team = TeamManagerImpl.INSTANCE.getTeamForPlayer(player)
                .orElseGet(() -> TeamManagerImpl.INSTANCE.playerLoggedIn(player));
        ChunkDimPos pos = new ChunkDimPos(player.level(), player.blockPosition());
        ChunkTeamDataImpl data = INSTANCE.getOrCreateData(team);
        ClaimResult result = claim ? data.claim(source, pos, false) : data.unclaim(source, pos, false, false);
        String what = (claim ? "claim " : "unclaim ") + pos;
        if (result.isSuccess()) {
            String done = (claim ? "Claimed " : "Unclaimed ") + pos + " for " + team.getShortName();
            source.sendSuccess(() -> Component.literal(done), false);
            return 1;
        }
        source.sendFailure(Component.literal("Could not " + what + ": " + result.getResultId()));
        return 0;
    }

    // ---- restart ----

    public CompoundTag save() {
        ListTag list = new ListTag();
        for (ChunkTeamDataImpl data : teamData.values()) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("team", data.getTeamId());
            tag.putInt("extra_claim_chunks", data.getExtraClaimChunks());
            ListTag claimed = new ListTag();
            for (ClaimedChunkImpl chunk : data.chunks.values()) {
                CompoundTag pos = new CompoundTag();
                pos.putString("dimension", chunk.getPos().dimension().location().toString());
                pos.putInt("x", chunk.getPos().x());
                pos.putInt("z", chunk.getPos().z());
                claimed.add(pos);
            }
            tag.put("chunks", claimed);
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("teams", list);
        return root;
    }

    /** Makes a manager from saved NBT the loaded one; teams are looked up by id when first asked for. */
    public static void load(CompoundTag root) {
        ClaimedChunkManagerImpl manager = new ClaimedChunkManagerImpl();
        ListTag list = root.getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            UUID teamId = tag.getUUID("team");
            ChunkTeamDataImpl data = new ChunkTeamDataImpl(manager, teamId, null);
            data.setExtraClaimChunks(tag.getInt("extra_claim_chunks"));
            ListTag claimed = tag.getList("chunks", Tag.TAG_COMPOUND);
            for (int j = 0; j < claimed.size(); j++) {
                CompoundTag pos = claimed.getCompound(j);
                ResourceKey<Level> dimension =
                        ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(pos.getString("dimension")));
                data.add(new ClaimedChunkImpl(data, new ChunkDimPos(dimension, pos.getInt("x"), pos.getInt("z"))));
            }
            manager.teamData.put(teamId, data);
        }
        INSTANCE = manager;
    }
}
