/*
 * Shows a screen with a list of the player's wars on the left and, on the right, the forts their
 * side has placed in the selected war, with buttons to place a fort. Layout is computed once in
 * init, and the war data is read from ClientWarGuiState on every frame and click. The selection is
 * kept as a WarInfo field. init and onDataUpdated pick a default selection, with the first ACTIVE
 * war preferred over the first war of any state. rebuild recreates the two buttons whenever the
 * selection changes. Opening the screen asks the server for a fresh war sync.
 */
package dev.velbenor.capitalandwar.client.gui;

import dev.velbenor.capitalandwar.client.ClientMapPlacement;
import dev.velbenor.capitalandwar.client.ClientWarGuiState;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.network.payload.PlaceFortC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestWarSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.WarInfo;
import dev.velbenor.capitalandwar.network.payload.WarMarkerInfo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lists the player's wars and lets their team place forts for the selected war,
 * showing the forts it already has.
 */
public class FortsSupplyLinesScreen extends Screen {
    /**
     * ROW_HEIGHT is used both to draw the list rows and to turn a click's y position into a list
     * index in mouseClicked, so the two stay in step.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int HEADER_H = 26;
    private static final int ACTION_BAR_H = 24;

    /**
     * These layout fields are set in init and read by rendering, rebuild and mouseClicked.
     */
    private int panelX, panelY, panelW, panelH;
    private int contentX, contentY, contentW, contentH;
    private int listW, actionY;

    /**
     * selectedWar is null when there are no wars; in that case rebuild adds no buttons and render
     * shows a prompt.
     */
    private WarInfo selectedWar;

    public FortsSupplyLinesScreen() {
        super(Component.literal("Forts"));
    }

    @Override
    protected void init() {
        // On an 854x480 screen, the panel is 400x240 at (227, 120). That gives contentX 235,
        // contentY 152, listW 120 and actionY 330. contentH becomes 172, which leaves a 6-pixel
        // gap above the action bar.
        panelW = Math.min(400, this.width - 20);
        panelH = Math.min(240, this.height - 20);
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;

        contentX = panelX + 8;
        contentY = panelY + HEADER_H + 6;
        contentW = panelW - 16;
        listW = Math.min(120, contentW / 3);
        actionY = panelY + panelH - ACTION_BAR_H - 6;
        contentH = actionY - contentY - 6;

        List<WarInfo> wars = ClientWarGuiState.wars();
        // The first ACTIVE war is preferred, then any war; if the list is empty the selection is
        // null.
        selectedWar = wars.stream().filter(w -> "ACTIVE".equals(w.state())).findFirst()
                .or(() -> wars.stream().findFirst())
                .orElse(null);
        rebuild();

        // The sync request is sent after the local state has been built, so the screen shows
        // cached data until onDataUpdated runs.
        PacketDistributor.sendToServer(RequestWarSyncC2SPayload.INSTANCE);
    }

    private void rebuild() {
        // Old buttons are removed first so that repeated rebuilds don't stack duplicates.
        this.clearWidgets();
        if (selectedWar == null) return;

        int infoX = contentX + listW + 8;
        int gap = 4;
        int available = (panelX + panelW - 6) - infoX;
        // The two buttons split the info column; with infoX 363 in the example above, available is
        // 258 and each button is 127 wide.
        int btnW = (available - gap) / 2;

        this.addRenderableWidget(new FTBStyledButton(infoX, actionY, btnW, 20, Component.literal("Place Fort Here"), b -> {
            UISoundManager.playButtonClick();
            // The click reads selectedWar when it happens, so it always uses whatever war is
            // selected then.
            PacketDistributor.sendToServer(PlaceFortC2SPayload.here(selectedWar.id()));
        }, 0xFFB4713A));

        this.addRenderableWidget(new FTBStyledButton(infoX + btnW + gap, actionY, btnW, 20, Component.literal("Pick on Map"), b -> {
            UISoundManager.playButtonClick();
            ClientMapPlacement.begin(ClientMapPlacement.Mode.FORT, selectedWar.id());
        }, 0xFFD9A441));
    }

    public void onDataUpdated() {
        if (selectedWar != null) {
            // The war is looked up again by id so the selection points at the fresh WarInfo from
            // the update, and it becomes null if that war has gone.
            selectedWar = ClientWarGuiState.wars().stream().filter(w -> w.id().equals(selectedWar.id())).findFirst().orElse(null);
        }
        // This falls back to the same default rule init uses when the previous war no longer
        // exists.
        if (selectedWar == null) {
            List<WarInfo> wars = ClientWarGuiState.wars();
            selectedWar = wars.stream().filter(w -> "ACTIVE".equals(w.state())).findFirst()
                    .or(() -> wars.stream().findFirst())
                    .orElse(null);
        }
        rebuild();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The base background is drawn directly because the override below is empty. The frame,
        // then the widgets, then the list and info panels are layered on top. The info panel ends
        // 6 pixels above actionY, so it does not cover the buttons.
        super.renderBackground(g, mouseX, mouseY, partialTick);
        drawFrame(g);
        super.render(g, mouseX, mouseY, partialTick);

        renderWarList(g, mouseX, mouseY);

        int infoX = contentX + listW + 8;
        int infoW = (panelX + panelW - 6) - infoX;
        FTBGuiUtils.drawPanel(g, infoX, contentY, infoW, contentH);

        if (selectedWar == null) {
            g.drawString(font, "Select a war on the left.", infoX + 6, contentY + 6, 0xFFA9997F);
            return;
        }
        renderFortInfo(g, infoX + 6, contentY + 6, infoW - 12);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render calls this; render already drew the background below the frame.
    }

    private void renderWarList(GuiGraphics g, int mouseX, int mouseY) {
        List<WarInfo> wars = ClientWarGuiState.wars();
        FTBGuiUtils.drawPanel(g, contentX, contentY, listW, contentH);
        if (wars.isEmpty()) {
            g.drawString(font, "Not at war.", contentX + 4, contentY + 4, 0xFFA9997F);
            return;
        }

        int y = contentY + 2;
        for (WarInfo war : wars) {
            boolean isSelected = war.equals(selectedWar);
            // A row counts as hovered when the mouse is within the list's width and inside the
            // row's 18-pixel band.
            boolean hovered = mouseX >= contentX && mouseX <= contentX + listW && mouseY >= y && mouseY < y + ROW_HEIGHT;

            if (isSelected) {
                // The selected row is the red accent darkened halfway, so each of its channels is
                // roughly halved.
                int selColor = FTBGuiUtils.lerpColor(0xFFB2453A, 0xFF000000, 0.5f);
                g.fill(contentX + 1, y, contentX + listW - 1, y + ROW_HEIGHT, selColor);
            } else if (hovered) {
                g.fill(contentX + 1, y, contentX + listW - 1, y + ROW_HEIGHT, 0x22F0DEC0);
            }

            // Each row names the other side of the war, based on which side the player's team is
            // on.
            String foe = war.myTeamIsAttacker() ? war.defenderName() : war.attackerName();
            g.drawString(font, fitText("vs " + foe, listW - 8), contentX + 4, y + 5, 0xFFEDE3D2);
            y += ROW_HEIGHT;
        }
    }

    private void renderFortInfo(GuiGraphics g, int x, int y, int w) {
        boolean iAmAttacker = selectedWar.myTeamIsAttacker();
        // Every fort figure here is read from the player's own side of the war.
        boolean allMineFallen = iAmAttacker ? selectedWar.attackerFortsFallen() : selectedWar.defenderFortsFallen();
        int myForts = iAmAttacker ? selectedWar.attackerForts() : selectedWar.defenderForts();
        int maxForts = CapitalAndWarConfig.CONFIG.maxForts.get();
        boolean prep = "PREP".equals(selectedWar.state());

        g.drawString(font, "State: " + selectedWar.state(), x, y, prep ? 0xFFD9A441 : 0xFFEDE3D2);
        y += 12;

        // The count turns red once placed forts reach the configured maximum.
        int fortStatusColor = myForts >= maxForts ? 0xFFB2453A : 0xFFA9997F;
        g.drawString(font, "Forts placed: " + myForts + " / " + maxForts + (allMineFallen ? "  (all fallen)" : ""), x, y, fortStatusColor);
        y += 16;

        List<WarMarkerInfo> mine = myForts();
        if (mine.isEmpty()) {
            g.drawString(font, "No forts placed yet.", x, y, 0xFFA9997F);
            y += 12;
        } else {
            for (WarMarkerInfo fort : mine) {
                g.drawString(font, fitText("- " + fort.label(), w), x, y, 0xFFB4713A);
                y += 10;
            }
            // An extra 6 pixels separate the fort list from the hints below it.
            y += 6;
        }

        // Empty entries are spacers
        for (String hint : List.of(
                prep ? "Place during Prep Phase, in a claimed" : "Prep Phase only - too late this war.",
                prep ? "chunk of yours with player-built" : "",
                prep ? "structures, away from spawn." : "",
                "",
                "Your Capital can't be attacked until",
                "every one of your forts has fallen.")) {
            if (hint.isEmpty()) {
                y += 4;
                continue;
            }
            g.drawString(font, fitText(hint, w), x, y, 0xFFA9997F);
            y += 10;
        }
    }

    /**
     * This keeps the forts whose owner side matches the player's side; it returns an empty list
     * when the war has none.
     */
    private List<WarMarkerInfo> myForts() {
        boolean iAmAttacker = selectedWar.myTeamIsAttacker();
        List<WarMarkerInfo> mine = new ArrayList<>();
        for (WarMarkerInfo fort : selectedWar.forts()) {
            if (fort.ownedByAttacker() == iAmAttacker) mine.add(fort);
        }
        return mine;
    }

    /**
     * Draws the panel body, a darker header band with a red bottom edge, the centred title, the
     * outline and a faint top highlight.
     */
    private void drawFrame(GuiGraphics g) {
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE81C1714);
        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xF4292019);
        g.fill(panelX, panelY + HEADER_H, panelX + panelW, panelY + HEADER_H + 1, 0xFFB2453A);
        String text = this.title.getString();
        int tw = font.width(text);
        g.drawString(font, text, panelX + (panelW - tw) / 2, panelY + 9, 0xFFEDE3D2);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF5B4632);
        g.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, 0x2EF0DEC0);
    }

    /**
     * When the text is too wide, it keeps the longest prefix that fits with "..." added; a width
     * of zero or less returns an empty string.
     */
    private String fitText(String text, int width) {
        if (width <= 0) return "";
        if (font.width(text) <= width) return text;
        return font.plainSubstrByWidth(text, width - font.width("...")) + "...";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        List<WarInfo> wars = ClientWarGuiState.wars();
        if (mouseX >= contentX && mouseX <= contentX + listW && mouseY >= contentY && mouseY <= contentY + contentH) {
            // The 2-pixel top margin is subtracted to match renderWarList. The cast truncates
            // toward zero, so a click in that margin also selects row 0.
            int idx = (int) ((mouseY - contentY - 2) / ROW_HEIGHT);
            // Clicks below the last war fall through to the default handling.
            if (idx >= 0 && idx < wars.size()) {
                selectedWar = wars.get(idx);
                rebuild();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
