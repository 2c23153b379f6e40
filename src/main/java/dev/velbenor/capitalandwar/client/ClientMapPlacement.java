package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.IScreenWrapper;
import dev.velbenor.capitalandwar.client.gui.EconomyScreen;
import dev.velbenor.capitalandwar.client.gui.FortsSupplyLinesScreen;
import dev.velbenor.capitalandwar.client.gui.NationScreen;
import dev.velbenor.capitalandwar.client.gui.PeaceConferenceScreen;
import dev.velbenor.capitalandwar.network.payload.PlaceFortC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestSelectableChunksC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetCapitalC2SPayload;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Drives click-to-place on the live FTB Chunks map. */
public final class ClientMapPlacement {
    /**
     * NONE means no session is running. A constant's name() is sent to the server when a session
     * starts, so renaming one changes what the server receives.
     */
    public enum Mode { NONE, FORT, CAPITAL, PEACE_DEMAND, TREATY_CHUNKS }

    private static Mode mode = Mode.NONE;
    private static UUID warId;
    private static String demandType = "";
    private static String targetNationName = "";

    /** Chunks clicked in this session. A FORT click toggles its chunk in/out
     *  (a second click undoes it); once-only modes just record the click. */
    private static final Set<ChunkDimPos> justPlaced = new LinkedHashSet<>();

    private ClientMapPlacement() {}

    public static Mode mode() { return mode; }

    public static boolean isActive() { return mode != Mode.NONE; }

    public static boolean wasJustPlaced(ChunkDimPos pos) {
        return justPlaced.contains(pos);
    }

    private static Supplier<Screen> returnScreen;
    /** Ticks to wait before auto-opening the map, so the server's selectable-chunks
     *  reply lands first and highlights in the first paint instead of a flash of
     *  unhighlighted map. */
    private static int openDelayTicks;

    /** Open the map to pick chunks for a peace demand. Closing the map ends the
     *  session and sends the player back to the menu they came from. */
    public static void beginPeaceDemand(UUID war, String demand, String nationName) {
        // A new demand type, war or target nation is a different clause — drop any earlier pick.
        String key = demand + "@" + war + "@" + nationName;
        if (!selectionKey.equals(key)) {
            // Without this clear, chunks picked for the previous demand would be sent as this
            // demand's target.
            ClientTreatySelection.clear();
            selectionKey = key;
        }
        begin(Mode.PEACE_DEMAND, war, demand, nationName);
    }

    /** Open the map to pick chunks for a treaty clause; the picked set comes back
     *  via {@link ClientTreatySelection} when rebuilding the clause. */
    public static void beginTreatyChunks(UUID tableId, String clauseType, String nationName) {
        // Key the selection by both the clause type and the nation, so switching
        // either one can't silently reuse the old chunk set.
        String key = clauseType + "@" + nationName;
        // Example: clause type "A" for nation "B" gives the key "A@B". Changing either part
        // changes the key and clears the old picks.
        if (!selectionKey.equals(key)) {
            ClientTreatySelection.clear();
            selectionKey = key;
        }
        begin(Mode.TREATY_CHUNKS, tableId, clauseType, nationName);
    }

    /** Drop the picked treaty chunks and the clause they belonged to. */
    public static void forgetTreatySelection() {
        // After this reset, the next begin with a non-empty key sees a change and starts from an
        // empty selection.
        selectionKey = "";
        ClientTreatySelection.clear();
    }

    /** The demand (its `type` and nation, and for a peace demand its war) that
     *  {@link ClientTreatySelection}'s current chunks belong to. The chunk selection is
     *  scoped to one demand — picking a different demand must clear it first, or the old
     *  chunks silently get sent as the new demand's target. */
    private static String selectionKey = "";

    /** Start a placement session: ask the server for the chunks this player may
     *  click, then open the map. */
    public static void begin(Mode newMode, UUID war) {
        begin(newMode, war, "", "");
    }

    /**
     * Starting a session does not clear justPlaced; only cancel() does.
     */
    private static void begin(Mode newMode, UUID war, String demand, String nationName) {
        mode = newMode;
        warId = war;
        demandType = demand;
        // mode is assigned before describe() runs below, because describe() reads it.
        targetNationName = nationName;
        // The eligible chunks to highlight are computed server-side — ask for them;
        // the reply colours the map.
        PacketDistributor.sendToServer(new RequestSelectableChunksC2SPayload(newMode.name(),
                war == null ? new UUID(0, 0) : war, nationName));
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal(
                    "[Capital & War] Click a highlighted chunk to place " + describe() + ", or close the map when you're done."));
        }
        // Close the menu we came from now and reopen it fresh when the user
        // finishes, so it doesn't pop over the map while they pick.
        returnScreen = screenFactoryFor(mc.screen);
        // The menu factory was captured from mc.screen on the line above. Closing first would lose
        // which menu to reopen.
        if (mc.screen != null) mc.screen.onClose();
        // Auto-open the map after a brief delay (not immediately) so the server's
        // selectable-chunks reply lands first and the map opens already highlighted.
        openDelayTicks = 20;
    }

    /** A fresh instance of the menu we'll reopen on finish, or null for screens
     *  that aren't tracked, which keep the plain back-to-the-world behaviour. */
    private static Supplier<Screen> screenFactoryFor(Screen current) {
        // Constructor references are returned, so the menu is rebuilt fresh on return rather than
        // the closed instance being reused.
        if (current instanceof PeaceConferenceScreen) return PeaceConferenceScreen::new;
        if (current instanceof FortsSupplyLinesScreen) return FortsSupplyLinesScreen::new;
        if (current instanceof EconomyScreen) return EconomyScreen::new;
        if (current instanceof NationScreen) return NationScreen::new;
        return null;
    }

    /** The live-map screen class, looked up reflectively so a missing or
     *  incompatible FTB Chunks doesn't break linking. */
    private static final String FTB_LARGE_MAP = "dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen";

    /** Per-tick driver: opens the map once the delay runs out, and ends the
     *  session when the map is closed. */
    public static void tick() {
        // The delay counts down even while inactive, so cancel() must zero it or a finished
        // session would still pop the map open. At 20 ticks per second, the delay of 20 is about
        // one second.
        Minecraft mc = Minecraft.getInstance();
        // Honour the auto-open delay first, before the inactive early-return.
        if (openDelayTicks > 0 && --openDelayTicks == 0) { openLargeMap(); return; }
        // mapWasOpen stays false outside a session, so a new session starts as "map not yet seen
        // open".
        if (!isActive()) { mapWasOpen = false; return; }
        boolean mapOpen = isLargeMapOpen(mc);
        // Only an open-to-closed transition ends the session. If the map never opened, the session
        // stays active until cancel().
        if (mapWasOpen && !mapOpen) {
            // The map closed while we were picking. Capture the return-menu reopener
            // and cancel() FIRST (it clears returnScreen), or we'd reopen nothing and
            // strand the player in whatever screen the map just closed to.
            Supplier<Screen> back = returnScreen;
            cancel();
            if (back != null) mc.setScreen(back.get());
        }
        mapWasOpen = mapOpen;
    }

    /**
     * True if the map was open on the last tick of an active session.
     */
    private static boolean mapWasOpen;

    /**
     * Matches by simple class name instead of a class reference, so no FTB Chunks screen class is
     * linked here. Any wrapped screen whose class name contains the text counts.
     */
    private static boolean isLargeMapOpen(Minecraft mc) {
        if (mc.screen instanceof IScreenWrapper wrapper) {
            BaseScreen inner = wrapper.getGui();
            return inner != null && inner.getClass().getSimpleName().contains("LargeMapScreen");
        }
        return false;
    }

    /**
     * InvocationTargetException is a ReflectiveOperationException, so an exception thrown inside
     * openMap also falls back to the chat hint.
     */
    private static void openLargeMap() {
        try {
            Class<?> cls = Class.forName(FTB_LARGE_MAP);
            cls.getMethod("openMap").invoke(null);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal(
                        "[Capital & War] Open your map to pick the chunk."));
            }
        }
    }

    /**
     * NONE yields an empty phrase. begin() always sets mode before calling this.
     */
    private static String describe() {
        return switch (mode) {
            case FORT -> "your Fort";
            case PEACE_DEMAND -> "your demand";
            case TREATY_CHUNKS -> "your treaty clause";
            case CAPITAL -> "your Capital";
            case NONE -> "";
        };
    }

    /** End the session and clear the selectable-chunk tint on the map. */
    public static void cancel() {
        mode = Mode.NONE;
        warId = null;
        demandType = "";
        targetNationName = "";
        returnScreen = null;
        openDelayTicks = 0;
        mapWasOpen = false;
        justPlaced.clear();
        ClientSelectableChunks.clear();
    }

    /** Confirm a clicked chunk (already validated against {@link ClientSelectableChunks}).
     *  FORT sends the placement to the server and toggles the chunk in the
     *  session's clicked set (a second click undoes a mis-click). CAPITAL sends
     *  the placement once and records the chunk. PEACE_DEMAND and TREATY_CHUNKS
     *  toggle the chunk in {@link ClientTreatySelection}. */
    public static void confirm(ChunkDimPos pos) {
        // Clicks outside a session, or with no chunk, are ignored.
        if (mode == Mode.NONE || pos == null) return;
        String encoded = PosCodec.encode(pos);
        // Only CAPITAL ends up non-repeatable. FORT tracks justPlaced itself, and the demand modes
        // record into ClientTreatySelection instead.
        boolean repeatable = true;
        switch (mode) {
            case FORT -> {
                // Every click is sent, including a second click that only removes the chunk from
                // the local set.
                PacketDistributor.sendToServer(new PlaceFortC2SPayload(warId, encoded));
                if (!justPlaced.remove(pos)) justPlaced.add(pos); // toggle: a second click undoes
            }
            case CAPITAL -> {
                PacketDistributor.sendToServer(new SetCapitalC2SPayload(encoded));
                repeatable = false;
            }
            case PEACE_DEMAND, TREATY_CHUNKS -> {
                ClientTreatySelection.toggle(pos); // chunk picker; consumer reads it on submit
                repeatable = true;
            }
        }
        // CAPITAL is recorded once here, so a second CAPITAL click adds nothing new to the set.
        if (!repeatable) justPlaced.add(pos);
    }

    /** True for modes that allow more than one click per session. */
    public static boolean isRepeatable() { return mode == Mode.FORT || mode == Mode.PEACE_DEMAND || mode == Mode.TREATY_CHUNKS; }
}
