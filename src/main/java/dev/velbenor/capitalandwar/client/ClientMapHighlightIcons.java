/*
 * Feeds FTB Chunks' large map and minimap with icons built from the client caches. At client
 * setup, addIcons is registered for both map events, and the minimap zone label is switched off
 * through enqueueWork. Each map event then gets a tinted tile for every capture-target, DMZ and
 * easement chunk in the event's dimension. On the large map only, it also gets clickable placement
 * cells while placement mode is active, plus peace-conference claim tiles. All icons sit at each
 * chunk's centre block, and clicking a placement cell hands that chunk to
 * ClientMapPlacement.confirm.
 */
package dev.velbenor.capitalandwar.client;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent;
import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.velbenor.capitalandwar.client.gui.UISoundManager;
import dev.velbenor.capitalandwar.network.payload.ConferenceClaimInfo;
import dev.velbenor.capitalandwar.util.PosCodec;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Adds FTB Chunks map icons for capture targets, DMZ and easement chunks, placement cells and
 * peace-conference claims.
 */
@EventBusSubscriber(modid = "capital_and_war", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientMapHighlightIcons {

    /**
     * Colours are ARGB with alpha in the top byte, so 0x55 makes these tiles translucent over the
     * terrain.
     */
    private static final int CAPTURABLE_COLOR = 0x55_33CC44;
    private static final int UNDER_SIEGE_COLOR = 0x77_FF2222;
    private static final int DMZ_COLOR = 0x66_FFB020;
    private static final int EASEMENT_COLOR = 0x66_40C8D0;

    private ClientMapHighlightIcons() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The large map and the minimap each gather their icons through their own event.
        MapIconEvent.LARGE_MAP.register(ClientMapHighlightIcons::addIcons);
        MapIconEvent.MINIMAP.register(ClientMapHighlightIcons::addIcons);
        // Disable the FTB Chunks minimap zone label.
        event.enqueueWork(ClientMapHighlightIcons::disableZoneInfoComponent);
    }

    /**
     * Id of the FTB Chunks minimap component that disableZoneInfoComponent looks for.
     */
    private static final ResourceLocation ZONE_INFO_COMPONENT_ID =
            ResourceLocation.fromNamespaceAndPath("ftbchunks", "zone");

    /**
     * Disables the first component whose id matches; if none matches, nothing changes.
     */
    private static void disableZoneInfoComponent() {
        FTBChunksAPI.clientApi().getMinimapComponents().stream()
                .filter(c -> c.id().equals(ZONE_INFO_COMPONENT_ID))
                .findFirst()
                .ifPresent(c -> FTBChunksAPI.clientApi().setMinimapComponentEnabled(c, false));
    }

    /**
     * Each loop keeps only chunks in the event's dimension. A chunk that is both a capture target
     * and a DMZ or easement gets two ChunkHighlightIcons of the same colour, because the colour
     * comes from the flags and not from the list.
     */
    private static void addIcons(MapIconEvent event) {
        for (ChunkDimPos pos : ClientCaptureTargetHighlights.chunks()) {
            if (pos.dimension().equals(event.getDimension()))
                event.add(new ChunkHighlightIcon(pos));
        }
        for (ChunkDimPos pos : ClientCaptureTargetHighlights.dmzChunks()) {
            if (pos.dimension().equals(event.getDimension()))
                event.add(new ChunkHighlightIcon(pos));
        }
        for (ChunkDimPos pos : ClientCaptureTargetHighlights.easementChunks()) {
            if (pos.dimension().equals(event.getDimension()))
                event.add(new ChunkHighlightIcon(pos));
        }
        // Placement mode selectable cells (large map only)
        if (ClientMapPlacement.isActive() && !event.getMapType().isMinimap()) {
            for (ChunkDimPos pos : ClientSelectableChunks.chunks()) {
                if (pos.dimension().equals(event.getDimension()))
                    event.add(new PlacementIcon(pos));
            }
        }
        // Peace Conference: recolor + label every chunk claimed on any table, by claimant (large map only).
        if (!event.getMapType().isMinimap()) {
            for (ConferenceClaimInfo claim
                    : ClientPeaceConferenceState.data().claimedChunks()) {
                // Claims arrive encoded, and entries that cannot be decoded are skipped.
                ChunkDimPos pos = PosCodec.decode(claim.encodedChunk());
                if (pos != null && pos.dimension().equals(event.getDimension()))
                    event.add(new ClaimedIcon(pos, claim.claimantIndex(), claim.claimantName()));
            }
        }
    }

    /** Per-claimant tints, cycled by claimant index; the icon replaces their alpha with a translucent one. */
    private static final int[] CLAIMANT_COLORS = {
        0xFFE06C4F, 0xFF4FA3E0, 0xFF7ED07E, 0xFFD9A441, 0xFFB07FD0, 0xFF4FD0C4
    };

    /**
     * Claim tile with a claimant tooltip, tinted by claimant index and outlined so that
     * neighbouring claims stay apart.
     */
    private static final class ClaimedIcon implements MapIcon {
        private final Vec3 pos;
        private final int color;
        private final String claimantName;

        ClaimedIcon(ChunkDimPos chunkPos, int claimantIndex, String claimantName) {
            this.pos = new Vec3(chunkPos.x() * 16 + 8, 64, chunkPos.z() * 16 + 8);
            // floorMod keeps the index within 0..5 even when it is negative, e.g. index 7 gives
            // slot 1 and index -1 gives slot 5.
            int base = CLAIMANT_COLORS[Math.floorMod(claimantIndex, CLAIMANT_COLORS.length)];
            // The base colour's 0xFF alpha is swapped for 0x77.
            this.color = (base & 0x00FFFFFF) | 0x77_000000; // low-contrast tint so terrain stays visible
            this.claimantName = claimantName;
        }

        @Override public Vec3 getPos(float partialTick) { return pos; }
        @Override public boolean isZoomDependant(MapType mapType) { return true; }
        /**
         * Sits between ChunkHighlightIcon's -100 and PlacementIcon's -50.
         */
        @Override public int getPriority() { return -75; }

        @Override
        public void addTooltip(TooltipList list) {
            list.add(Component.literal(
                    "Claimed at the peace table by " + claimantName));
        }

        /**
         * Claim tiles handle no clicks or keys.
         */
        @Override public boolean onMousePressed(BaseScreen screen, MouseButton button) { return false; }
        @Override public boolean onKeyPressed(BaseScreen screen, Key key) { return false; }

        @Override
        public void draw(MapType mapType, GuiGraphics graphics, int x, int y, int width, int height,
                boolean hovered, int mouseButton) {
            graphics.fill(x, y, x + width, y + height, color);
            // The outline uses the same tint, forced fully opaque.
            graphics.renderOutline(x, y, width, height, color | 0xFF000000);
        }
    }

    /**
     * Clickable cell shown in placement mode that submits its chunk and changes colour once the
     * chunk is taken.
     */
    private static final class PlacementIcon implements MapIcon {
        private static final int FILL         = 0x66_3FA9F5; // translucent blue
        private static final int FILL_HOVER   = 0xAA_7FD4FF; // lighter on hover
        private static final int FILL_TAKEN   = 0x99_C0392B; // red — chunk is no longer selectable
        private final ChunkDimPos chunkPos;
        private final Vec3 pos;

        PlacementIcon(ChunkDimPos chunkPos) {
            this.chunkPos = chunkPos;
            // Chunk centre at y 64, e.g. chunk (2, -1) gives (40, 64, -8).
            this.pos = new Vec3(chunkPos.x() * 16 + 8, 64, chunkPos.z() * 16 + 8);
        }

        @Override public Vec3 getPos(float partialTick) { return pos; }
        @Override public boolean isZoomDependant(MapType mapType) { return true; }
        @Override public int getPriority() { return -50; }

        @Override
        public void addTooltip(TooltipList list) {
            // The tooltip shows the same centre block coordinates that the icon is placed at.
            list.add(Component.literal("Click to place here (" + (chunkPos.x() * 16 + 8) + ", " + (chunkPos.z() * 16 + 8) + ")"));
        }

        @Override
        public boolean onMousePressed(BaseScreen screen, MouseButton button) {
            // Read before confirm runs, so whether the map stays open depends on the placement
            // state at the moment of the click.
            boolean keepOpen = ClientMapPlacement.isRepeatable();
            UISoundManager.playListSelect();
            ClientMapPlacement.confirm(chunkPos);
            // Refreshing the icons lets the cell redraw in the taken colour straight away.
            FTBChunksAPI.clientApi().requestMinimapIconRefresh();
            if (!keepOpen) screen.closeGui(false);
            // Returning true marks the press as handled by this icon.
            return true;
        }

        @Override public boolean onKeyPressed(BaseScreen screen, Key key) { return false; }

        @Override
        public void draw(MapType mapType, GuiGraphics graphics, int x, int y, int width, int height,
                         boolean hovered, int mouseButton) {
            // Mark chunks just placed or already in the treaty selection as taken.
            boolean taken = ClientMapPlacement.wasJustPlaced(chunkPos)
                    || ClientTreatySelection.contains(chunkPos);
            // Taken wins over hovered, so a taken cell stays red under the cursor.
            int fill = taken ? FILL_TAKEN : hovered ? FILL_HOVER : FILL;
            graphics.fill(x, y, x + width, y + height, fill);
            // Outline to delineate individual chunk cells on the zoomed-in map.
            int outlineColor = taken ? 0xFFE06C4F : 0xFFBFE6FF;
            graphics.renderOutline(x, y, width, height, outlineColor);
        }
    }

    /**
     * Plain translucent tile for capture-target, DMZ and easement chunks, with no tooltip, input
     * or outline.
     */
    private static final class ChunkHighlightIcon implements MapIcon {
        private final Vec3 pos;
        private final int color;

        ChunkHighlightIcon(ChunkDimPos chunkPos) {
            this.pos = new Vec3(chunkPos.x() * 16 + 8, 64, chunkPos.z() * 16 + 8);
            // The colour is fixed when the icon is built, in the order DMZ, then easement, then
            // under siege, then capturable; e.g. a chunk that is both under siege and DMZ shows
            // the DMZ amber.
            this.color = ClientCaptureTargetHighlights.isDmz(chunkPos) ? DMZ_COLOR
                    : ClientCaptureTargetHighlights.isEasement(chunkPos) ? EASEMENT_COLOR
                    : ClientCaptureTargetHighlights.isUnderSiege(chunkPos) ? UNDER_SIEGE_COLOR : CAPTURABLE_COLOR;
        }

        @Override
        public Vec3 getPos(float partialTick) {
            return pos;
        }

        @Override
        public boolean isZoomDependant(MapType mapType) {
            return true;
        }

        @Override
        public int getPriority() {
            // The lowest priority of the three icon types here.
            return -100;
        }

        @Override
        public boolean onMousePressed(BaseScreen screen, MouseButton button) {
            return false;
        }

        @Override
        public boolean onKeyPressed(BaseScreen screen, Key key) {
            return false;
        }

        @Override
        public void draw(MapType mapType, GuiGraphics graphics, int x, int y, int width, int height, boolean hovered, int mouseButton) {
            // Fill only, unlike the claim and placement icons, which also draw an outline.
            graphics.fill(x, y, x + width, y + height, color);
        }
    }
}
