/*
 * Client screen for a nation's wars, with three tabs: a selectable list of the player's wars with
 * ceasefire, peace and conference actions, a declare-war tab with optional war-goal justification,
 * and an alliance tab handed to AllianceTabPanel. init computes the panel geometry once and then
 * builds widgets for the current tab; rebuild and switchTab recreate every widget, and typed text
 * and the chosen goal survive because they live in fields rather than in the widgets. Rendering
 * and click handling read ClientWarGuiState, ClientEconomyGuiState and ClientPeaceConferenceState
 * on each call, and player actions go to the server as C2S payloads. onDataUpdated finds the
 * selected war again in the current list and rebuilds the widgets, so the buttons follow the war's
 * pending-request flags. One scroll offset, listScroll, is shared by every tab.
 */
package dev.velbenor.capitalandwar.client.gui;

import dev.velbenor.capitalandwar.client.ClientEconomyGuiState;
import dev.velbenor.capitalandwar.client.ClientPeaceConferenceState;
import dev.velbenor.capitalandwar.client.ClientWarGuiState;
import dev.velbenor.capitalandwar.network.payload.CancelCeasefireC2SPayload;
import dev.velbenor.capitalandwar.network.payload.CeasefireC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ConferenceActionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.DeclareWarC2SPayload;
import dev.velbenor.capitalandwar.network.payload.JustificationInfo;
import dev.velbenor.capitalandwar.network.payload.NationSummary;
import dev.velbenor.capitalandwar.network.payload.PeaceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestWarSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RespondCeasefireC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RespondPeaceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.StartJustificationC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncPeaceConferenceS2CPayload;
import dev.velbenor.capitalandwar.network.payload.WarInfo;
import dev.velbenor.capitalandwar.war.WarGoal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class WarScreen extends Screen {

    /**
     * Row pitch for the war list, the justification lines and the nation list; mouseClicked
     * divides by the same value to turn a y position into a row index, so drawing and hit-testing
     * stay aligned only while both use it.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int HEADER_H = 26;
    private static final int ICON_SIZE = 20;
    private static final int ACTION_BAR_H = 24;

    /**
     * Chooses which widgets buildTabWidgets adds and which tab body render draws after the
     * widgets.
     */
    private enum Tab { WARS, DECLARE, ALLIANCE }

    private Tab tab = Tab.WARS;

    private int panelX, panelY, panelW, panelH;
    private int contentX, contentY, contentW, contentH;
    /**
     * Three stacked action rows, each ACTION_BAR_H + 2 below the one before: ceasefire, peace and
     * the declare button on actionY, conference buttons on actionY2, and the white-peace button on
     * actionY3.
     */
    private int actionY, actionY2, actionY3;

    /**
     * Pixel offset into the current list. switchTab resets it to zero, the wheel only keeps it
     * from going below zero, and each list render clamps its upper end.
     */
    private int listScroll = 0;
    /**
     * The war the action buttons act on. The button lambdas read this field when clicked, not when
     * built, and onDataUpdated replaces it with the matching entry from the fresh list.
     */
    private WarInfo selectedWar;

    private FTBStyledTextBox declareNationBox;
    private FTBStyledTextBox ceasefireHoursBox;
    private FTBStyledTextBox justifyHoursBox;
    /**
     * Typed text lives in these fields, written by the box responders, because every rebuild
     * recreates the boxes.
     */
    private String declareNation = "";
    private String ceasefireHours = "";
    private String justifyHours = "";
    /**
     * Kept across rebuilds so the highlighted goal icon survives; doStartJustification sends its
     * enum name.
     */
    private WarGoal selectedGoal = WarGoal.CONQUEST;

    public WarScreen() {
        super(Component.literal("War"));
    }

    @Override
    protected void init() {
        // Example for an 854x480 window: panelW 460, panelH 320, panelX 197, panelY 80, contentY
        // 112, actionY 318, actionY2 344, actionY3 370 and contentH 200, so the last 20-high
        // button ends at 390, ten pixels above the panel bottom at 400.
        panelW = Math.min(460, this.width - 20);
        panelH = Math.min(320, this.height - 20);
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;
        contentX = panelX + 8;
        contentY = panelY + HEADER_H + 6;
        contentW = panelW - 16;
        // The 72 reserved pixels hold two 24-high bars with 2-pixel gaps plus a final 20-high
        // button (24 + 2 + 24 + 2 + 20); the extra 10 is the bottom margin.
        actionY = panelY + panelH - 72 - 10;
        actionY2 = actionY + ACTION_BAR_H + 2;
        actionY3 = actionY2 + ACTION_BAR_H + 2;
        contentH = actionY - contentY - 6;

        buildHeader();
        buildTabWidgets();
        // Because init ends here, every tab switch also asks the server for fresh data.
        requestSync();
    }

    private void buildHeader() {
        int x = panelX + 6;
        int y = panelY + 3;
        // The boolean argument is true only for the icon of the current tab; the lambdas go
        // through switchTab so the layout and the flags are recomputed.
        addRenderableWidget(new IconButton(x, y, ICON_SIZE, new ItemStack(Items.IRON_SWORD),
                tab == Tab.WARS, Component.literal("Active Wars"), b -> switchTab(Tab.WARS)));
        x += ICON_SIZE + 4;
        addRenderableWidget(new IconButton(x, y, ICON_SIZE, new ItemStack(Items.DIAMOND_SWORD),
                tab == Tab.DECLARE, Component.literal("Declare War"), b -> switchTab(Tab.DECLARE)));
        x += ICON_SIZE + 4;
        addRenderableWidget(new IconButton(x, y, ICON_SIZE, new ItemStack(Items.TOTEM_OF_UNDYING),
                tab == Tab.ALLIANCE, Component.literal("Alliances"), b -> switchTab(Tab.ALLIANCE)));
        // The refresh icon sits against the right edge of the header; it only sends sync requests
        // and does not rebuild anything itself.
        int refreshX = panelX + panelW - 6 - ICON_SIZE;
        addRenderableWidget(new IconButton(refreshX, y, ICON_SIZE, new ItemStack(Items.COMPASS),
                false, Component.literal("Refresh"), b -> requestSync()));
    }

    /**
     * Resets scrolling because the tabs share one offset, then reruns init, which clears nothing
     * itself, so the widgets are cleared first to avoid adding a second set.
     */
    private void switchTab(Tab newTab) {
        this.tab = newTab;
        this.listScroll = 0;
        clearWidgets();
        init();
    }

    /**
     * Unlike init, this keeps the layout and sends no sync request. The text boxes are created
     * anew and refilled from the fields their responders write.
     */
    private void rebuild() {
        clearWidgets();
        buildHeader();
        buildTabWidgets();
    }

    /**
     * Sends the war sync request and lets AllianceTabPanel issue its own, so one refresh covers
     * both the war and alliance tabs.
     */
    private void requestSync() {
        PacketDistributor.sendToServer(RequestWarSyncC2SPayload.INSTANCE);
        AllianceTabPanel.requestSync();
    }

    /**
     * First looks up the previously selected war by id in the new list, because the old WarInfo
     * carries stale flags. If it has gone, or nothing was selected, it falls back to the first war
     * whose state is "ACTIVE", then to the first war of any state, then to null. For example, a
     * selected war that ended and left the list becomes null, and the first ACTIVE war takes its
     * place. rebuild then recreates the buttons from the new flags.
     */
    public void onDataUpdated() {
        if (selectedWar != null) {
            selectedWar = ClientWarGuiState.wars().stream()
                    .filter(w -> w.id().equals(selectedWar.id())).findFirst().orElse(null);
        }
        if (selectedWar == null) {
            List<WarInfo> wars = ClientWarGuiState.wars();
            selectedWar = wars.stream().filter(w -> "ACTIVE".equals(w.state()))
                    .findFirst().or(() -> wars.stream().findFirst()).orElse(null);
        }
        rebuild();
    }

    private void buildTabWidgets() {
        switch (tab) {
            case WARS -> buildWarsActionWidgets();
            case DECLARE -> {
                // The box is created anew on every rebuild, so its text comes from declareNation
                // and the responder writes every edit back.
                declareNationBox = new FTBStyledTextBox(font, contentX, contentY, contentW, 20,
                        Component.literal("Nation"));
                declareNationBox.setHint(Component.literal("Target nation name"));
                declareNationBox.setValue(declareNation);
                declareNationBox.setResponder(v -> declareNation = v);
                addRenderableWidget(declareNationBox);
                // The goal icons, the hours box and the justification button appear only when the
                // server reports casus belli as enabled; otherwise this tab offers only the
                // declare button. With three goals, gx ends at contentX + 72, the hours box covers
                // +78 to +124 and the button starts at +128.
                if (ClientWarGuiState.casusBelliEnabled()) {
                    int gx = contentX;
                    int goalY = contentY + ROW_HEIGHT + 6;
                    for (WarGoal goal : WarGoal.values()) {
                        boolean selected = goal == selectedGoal;
                        addRenderableWidget(new IconButton(gx, goalY, ICON_SIZE, goalIcon(goal),
                                selected, Component.literal(goal.name()), b -> { selectedGoal = goal; rebuild(); }));
                        gx += ICON_SIZE + 4;
                    }
                    justifyHoursBox = new FTBStyledTextBox(font, gx + 6, goalY, 46, 20,
                            Component.literal("Hours"));
                    justifyHoursBox.setHint(Component.literal("Hrs"));
                    justifyHoursBox.setMaxLength(4);
                    justifyHoursBox.setValue(justifyHours);
                    justifyHoursBox.setResponder(v -> justifyHours = v);
                    addRenderableWidget(justifyHoursBox);
                    addRenderableWidget(new FTBStyledButton(gx + 56, goalY, 150, 20,
                            Component.literal("Start Justification"), b -> {
                        UISoundManager.playButtonClick();
                        doStartJustification();
                    }));
                }
                // The declare button sits on the first action row in both modes; doDeclare sends
                // nothing when the name is blank.
                addRenderableWidget(new FTBStyledButton(contentX, actionY, 130, 20,
                        Component.literal("Declare War"), b -> {
                    UISoundManager.playWarDeclare();
                    doDeclare();
                }, 0xFFB2453A));
            }
            case ALLIANCE -> {
                // Widget creation for the alliance tab is delegated entirely; rebuild is passed as
                // the callback the panel can use to refresh this screen's widgets.
                for (AbstractWidget widget : AllianceTabPanel.buildWidgets(font, contentX, contentY, contentW, contentH, ACTION_BAR_H, this::rebuild)) {
                    addRenderableWidget(widget);
                }
            }
        }
    }

    private void buildWarsActionWidgets() {
        // With no war selected the Wars tab has no action widgets at all; the peace and conference
        // builders below rely on this null check.
        if (selectedWar == null) return;

        // A pending ceasefire replaces the offer controls: the side that made the offer gets one
        // withdraw button, and the other side gets accept and deny.
        if (selectedWar.ceasefireRequestPending()) {
            if (selectedWar.ceasefireRequestFromMe()) {
                addRenderableWidget(new FTBStyledButton(contentX, actionY, 190, 20,
                        Component.literal("Withdraw Ceasefire Offer"), b -> {
                    UISoundManager.playButtonClick();
                    // Withdrawing sends the same response payload as a denial, with false.
                    PacketDistributor.sendToServer(new RespondCeasefireC2SPayload(selectedWar.id(), false));
                }));
            } else {
                addRenderableWidget(new FTBStyledButton(contentX, actionY, 110, 20,
                        Component.literal("Accept Ceasefire"), b -> {
                    UISoundManager.playCeasefireAgreement();
                    PacketDistributor.sendToServer(new RespondCeasefireC2SPayload(selectedWar.id(), true));
                }, 0xFF8C8578));
                addRenderableWidget(new FTBStyledButton(contentX + 114, actionY, 110, 20,
                        Component.literal("Deny Ceasefire"), b -> {
                    UISoundManager.playButtonClick();
                    PacketDistributor.sendToServer(new RespondCeasefireC2SPayload(selectedWar.id(), false));
                }));
            }
        } else {
            // The hours box (46), offer button (120) and cancel button (110), with 4-pixel gaps,
            // end at contentX + 284; the peace row starts at +288 to stay clear of this.
            ceasefireHoursBox = new FTBStyledTextBox(font, contentX, actionY, 46, 20,
                    Component.literal("Hours"));
            ceasefireHoursBox.setHint(Component.literal("Hrs"));
            ceasefireHoursBox.setMaxLength(4);
            ceasefireHoursBox.setValue(ceasefireHours);
            ceasefireHoursBox.setResponder(v -> ceasefireHours = v);
            addRenderableWidget(ceasefireHoursBox);
            addRenderableWidget(new FTBStyledButton(contentX + 50, actionY, 120, 20,
                    Component.literal("Offer Ceasefire"), b -> {
                UISoundManager.playCeasefireAgreement();
                doOfferCeasefire();
            }, 0xFF8C8578));
            addRenderableWidget(new FTBStyledButton(contentX + 174, actionY, 110, 20,
                    Component.literal("Cancel Truce"), b -> {
                UISoundManager.playButtonClick();
                PacketDistributor.sendToServer(new CancelCeasefireC2SPayload(selectedWar.id()));
            }));
        }
        // These read selectedWar directly, which is non-null here because of the check at the top.
        buildPeaceWidgets();
        buildConferenceWidgets();
    }

    /** Plain peace, right of the ceasefire row (which is at most 284 wide). */
    private void buildPeaceWidgets() {
        // The widest peace variant is 156 wide, so this row ends at contentX + 444, which equals
        // contentW when the panel is at its 460 maximum.
        int x = contentX + 288;
        if (selectedWar.peaceRequestPending()) {
            if (selectedWar.peaceRequestFromMe()) {
                addRenderableWidget(new FTBStyledButton(x, actionY, 156, 20,
                        Component.literal("Withdraw Peace Offer"), b -> {
                    UISoundManager.playButtonClick();
                    // As with the ceasefire, a refusal of one's own offer withdraws it.
                    PacketDistributor.sendToServer(new RespondPeaceC2SPayload(selectedWar.id(), false));
                }));
            } else {
                addRenderableWidget(new FTBStyledButton(x, actionY, 80, 20,
                        Component.literal("Accept Peace"), b -> {
                    UISoundManager.playPeaceAgreement();
                    PacketDistributor.sendToServer(new RespondPeaceC2SPayload(selectedWar.id(), true));
                }, 0xFF8C8578));
                addRenderableWidget(new FTBStyledButton(x + 84, actionY, 72, 20,
                        Component.literal("Deny Peace"), b -> {
                    UISoundManager.playButtonClick();
                    PacketDistributor.sendToServer(new RespondPeaceC2SPayload(selectedWar.id(), false));
                }));
            }
        } else {
            addRenderableWidget(new FTBStyledButton(x, actionY, 120, 20,
                    Component.literal("Propose Peace"), b -> {
                UISoundManager.playPeaceAgreement();
                PacketDistributor.sendToServer(new PeaceC2SPayload(selectedWar.id()));
            }, 0xFF8C8578));
        }
    }

    /**
     * Selects this war in the conference state first, then reads that state. If a conference is
     * active for this war, only the open button is shown and the white-peace and proposal buttons
     * are skipped; otherwise the white-peace button goes on the third row and the propose,
     * withdraw or accept/deny buttons on the second.
     */
    private void buildConferenceWidgets() {
        // The Peace Conference screen shows the war selected here.
        ClientPeaceConferenceState.select(selectedWar.id());
        SyncPeaceConferenceS2CPayload conference = ClientPeaceConferenceState.data();
        if (conference.active() && conference.warId().equals(selectedWar.id())) {
            addCentered(180, actionY2, Component.literal("Open Peace Conference"), b -> {
                UISoundManager.playButtonClick();
                minecraft.setScreen(new PeaceConferenceScreen());
            }, 0xFFB4713A);
            return;
        }

        buildWhitePeaceButton();
        if (selectedWar.conferenceRequestPending()) {
            if (selectedWar.conferenceRequestFromMe()) {
                addCentered(200, actionY2, Component.literal("Withdraw Conference Offer"), b -> {
                    UISoundManager.playButtonClick();
                    sendConferenceAction("REJECT");
                }, 0xFF4A3A2B);
            } else {
                // Two 78-wide buttons with a 4-pixel gap make 160, centred in the panel like the
                // single-button variants.
                int totalW = 160;
                int x = panelX + (panelW - totalW) / 2;
                addRenderableWidget(new FTBStyledButton(x, actionY2, 78, 20,
                        Component.literal("Accept Conf."), b -> {
                    UISoundManager.playPeaceAgreement();
                    sendConferenceAction("ACCEPT");
                }, 0xFF7A9A5B));
                addRenderableWidget(new FTBStyledButton(x + 82, actionY2, 78, 20,
                        Component.literal("Deny Conf."), b -> {
                    UISoundManager.playButtonClick();
                    sendConferenceAction("REJECT");
                }, 0xFFB2453A));
            }
        } else {
            addCentered(190, actionY2, Component.literal("Propose Peace Conference"), b -> {
                UISoundManager.playButtonClick();
                sendConferenceAction("PROPOSE");
            }, 0xFFB4713A);
        }
    }

    /** Opens the white-peace screen; highlights when the enemy proposes settlement terms. */
    private void buildWhitePeaceButton() {
        SyncPeaceConferenceS2CPayload conference = ClientPeaceConferenceState.data();
        // True only when a settlement answer is due and it belongs to the selected war; it
        // switches both the label and the accent colour.
        boolean answering = conference.mustAnswerSettlement()
                && conference.warId().equals(selectedWar.id());
        addCentered(190, actionY3, Component.literal(answering
                ? "Answer Peace Proposal" : "White Peace / Propose Terms"), b -> {
            UISoundManager.playButtonClick();
            minecraft.setScreen(new PeaceConferenceScreen());
        }, answering ? 0xFF7A9A5B : 0xFFD9A441);
    }

    private void addCentered(int width, int y, Component label, Button.OnPress onPress, int accentColor) {
        // Centres on the whole panel, not the content area; for example, a 190-wide button in a
        // 460-wide panel starts at panelX + 135.
        int x = panelX + (panelW - width) / 2;
        addRenderableWidget(new FTBStyledButton(x, y, width, 20, label, onPress, accentColor));
    }

    private void sendConferenceAction(String action) {
        if (selectedWar != null) {
            // The third field is 0 for every action sent from this screen.
            PacketDistributor.sendToServer(new ConferenceActionC2SPayload(selectedWar.id(), action, 0));
        }
    }

    private void doOfferCeasefire() {
        if (selectedWar == null) return;
        // Reads the live box rather than the ceasefireHours field. Blank or non-numeric text gives
        // 2 hours, and zero or negative values are raised to 1, so "abc" sends 2, "0" sends 1 and
        // "-5" sends 1.
        int hours = parseOrDefault(ceasefireHoursBox.getValue(), 2);
        PacketDistributor.sendToServer(new CeasefireC2SPayload(selectedWar.id(), Math.max(1, hours)));
    }

    private void doDeclare() {
        // Only blank input is filtered here; the name is not checked against the known nations
        // before sending.
        String nation = declareNationBox.getValue().trim();
        if (!nation.isEmpty()) PacketDistributor.sendToServer(new DeclareWarC2SPayload(nation));
    }

    private void doStartJustification() {
        String nation = declareNationBox.getValue().trim();
        if (nation.isEmpty()) return;
        // Blank or unparseable hours fall back to the server's minimum. Other values are sent
        // without clamping, although the box's four-character limit caps what can be typed.
        int hours = parseOrDefault(justifyHoursBox.getValue(), ClientWarGuiState.casusBelliMinHours());
        PacketDistributor.sendToServer(new StartJustificationC2SPayload(nation, selectedGoal.name(), hours));
    }

    private static ItemStack goalIcon(WarGoal goal) {
        // A switch expression on an enum must cover every constant, so adding a WarGoal without a
        // case here stops compilation.
        return new ItemStack(switch (goal) {
            case CONQUEST -> Items.NETHERITE_SWORD;
            case BORDER_RAID -> Items.SPYGLASS;
            case ANTI_TARIFF -> Items.GOLD_INGOT;
        });
    }

    private static int parseOrDefault(String s, int def) {
        // Null or blank text gives def, surrounding spaces are trimmed before parsing, and
        // anything Integer.parseInt rejects, including values past the int range such as
        // "99999999999", also gives def.
        try { return s == null || s.isBlank() ? def : Integer.parseInt(s.trim()); }
        catch (NumberFormatException e) { return def; }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: background, then the frame, then the widgets, then the tab body, which is
        // drawn last and so paints over any widget it overlaps.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        drawFrame(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);

        switch (tab) {
            case WARS -> renderWarsTab(graphics, mouseX, mouseY);
            case DECLARE -> renderNationReference(graphics, mouseX, mouseY);
            case ALLIANCE -> AllianceTabPanel.render(graphics, font, contentX, contentY, contentW, contentH, ACTION_BAR_H);
        }
    }

    /**
     * Left empty so super.render does not draw a second background over the frame.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render calls this; render already drew the background below the frame.
    }

    private void drawFrame(GuiGraphics graphics) {
        // Translucent panel body, dark header strip, a 1-pixel accent line under the header, the
        // centred title, the outline, and a faint highlight along the top edge.
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE8C1C714);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xF4292019);
        graphics.fill(panelX, panelY + HEADER_H, panelX + panelW, panelY + HEADER_H + 1, 0xFFB2453A);
        String titleText = title.getString();
        graphics.drawString(font, titleText, panelX + (panelW - font.width(titleText)) / 2, panelY + 9, 0xFFEDE3D2);
        graphics.renderOutline(panelX, panelY, panelW, panelH, 0xFF5B4632);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, 0x2EF0DEC0);
    }

    private void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        FTBGuiUtils.drawPanel(graphics, x, y, w, h);
    }

    private void renderWarsTab(GuiGraphics graphics, int mouseX, int mouseY) {
        int lx = contentX;
        int ly = contentY;
        int lw = contentW;
        int lh = contentH;
        drawPanel(graphics, lx, ly, lw, lh);

        List<WarInfo> wars = ClientWarGuiState.wars();
        if (wars.isEmpty()) {
            graphics.drawString(font, "Your nation is not currently at war.", lx + 6, ly + 6, 0xFFA9997F);
            return;
        }
        // The wheel only floors the offset; its top end is held to the list height here.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, wars.size() * ROW_HEIGHT - lh)));
        // Content height is one row per war; for example, 15 wars give 270 pixels, so with a
        // 200-pixel list the offset is held between 0 and 70.
        FTBGuiUtils.drawScrollbar(graphics, lx, ly, lw, lh, wars.size() * ROW_HEIGHT, listScroll);

        // Rows start 2 pixels below the panel top and move up by the scroll offset; the test below
        // skips only rows lying wholly above or below the panel.
        int y = ly + 2 - listScroll;
        for (WarInfo war : wars) {
            if (y + ROW_HEIGHT >= ly && y <= ly + lh) {
                // Compared with equals, not by id; onDataUpdated keeps selectedWar taken from the
                // same list, so the current entry matches.
                boolean selected = war.equals(selectedWar);
                boolean hovered = mouseX >= lx && mouseX <= lx + lw && mouseY >= y && mouseY < y + ROW_HEIGHT;
                if (selected) {
                    graphics.fill(lx + 1, y, lx + lw - 1, y + ROW_HEIGHT,
                            FTBGuiUtils.lerpColor(0xFFB2453A, 0xFF000000, 0.5f));
                } else if (hovered) {
                    graphics.fill(lx + 1, y, lx + lw - 1, y + ROW_HEIGHT, 0x22F0DEC0);
                }
                // An active ceasefire takes precedence over the PREP colour; every other state
                // gets the third colour.
                int chipColor = war.ceasefireActive() ? 0xFF8C8578
                        : war.state().equals("PREP") ? 0xFFD9A441 : 0xFF7A9A5B;
                graphics.fill(lx + 4, y + 5, lx + 12, y + 5 + 8, chipColor);
                String pending = (war.peaceRequestPending() ? " [peace?]" : "")
                        + (war.ceasefireRequestPending() ? " [truce?]" : "")
                        + (war.conferenceRequestPending() ? " [conference?]" : "");
                String status = war.state() + (war.ceasefireActive() ? " [truce]" : "") + pending;
                String line = war.attackerName() + " vs " + war.defenderName() + " - " + status
                        + " (" + war.attackerCaptured() + "/" + war.defenderCaptured() + " captured)";
                graphics.drawString(font, line, lx + 18, y + 5, 0xFFEDE3D2);
                // Warscores are shown rounded to whole numbers, and a tie counts as the player's
                // lead for the colour.
                String score = String.format("WS %.0f v %.0f", war.myWarscore(), war.enemyWarscore());
                graphics.drawString(font, score, lx + lw - 6 - font.width(score), y + 5,
                        war.myWarscore() >= war.enemyWarscore() ? 0xFFD9A441 : 0xFFC96A55);
            }
            y += ROW_HEIGHT;
        }
    }

    private int declareRefY() {
        // With casus belli enabled the reference panel starts 50 pixels down, clearing the goal
        // row, which starts at 24 and is 20 high; otherwise it starts just under the nation box.
        return contentY + (ClientWarGuiState.casusBelliEnabled() ? 50 : ROW_HEIGHT + 6);
    }

    private List<NationSummary> declarableNations() {
        // The player's own nation is dropped by exact name match, so drawing and clicking both
        // index the same filtered list.
        String myNation = ClientEconomyGuiState.data().nationName();
        List<NationSummary> result = new ArrayList<>();
        for (NationSummary nation : ClientWarGuiState.nations()) {
            if (!nation.name().equals(myNation)) result.add(nation);
        }
        return result;
    }

    /**
     * Must mirror the vertical steps in renderNationReference, because mouseClicked uses it to
     * locate nation rows: 2 padding, one info line, one row per justification, 4 extra if there
     * are any, then 10 for the caption. With two justifications the list begins at refY + 70.
     */
    private int declareNationsListY(int refY) {
        int y = refY + 2 + ROW_HEIGHT;
        List<JustificationInfo> justifications = ClientWarGuiState.justifications();
        y += justifications.size() * ROW_HEIGHT;
        if (!justifications.isEmpty()) y += 4;
        return y + 10;
    }

    private void renderNationReference(GuiGraphics graphics, int mouseX, int mouseY) {
        int refY = declareRefY();
        // refH can be smaller than 20 on a short window; the frame is drawn at least 20 high, but
        // scrolling and clipping use the raw value.
        int refH = actionY - 6 - refY;
        drawPanel(graphics, contentX, refY, contentW, Math.max(20, refH));

        // Taken from the same helper as the click handler so the scroll range covers exactly the
        // text above the list plus the nation rows.
        int headerH = declareNationsListY(refY) - refY;
        int totalH = headerH + declarableNations().size() * ROW_HEIGHT;
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, totalH - refH)));
        FTBGuiUtils.drawScrollbar(graphics, contentX, refY, contentW, refH, totalH, listScroll);

        int y = refY + 2 - listScroll;

        if (!ClientWarGuiState.casusBelliEnabled()) {
            graphics.drawString(font, "War Goal justification is disabled - you may declare war directly.",
                    contentX + 4, y, 0xFFA9997F);
            y += ROW_HEIGHT;
        } else {
            String cost = String.format("Justify: $%.2f from treasury, %d-%d hours.",
                    ClientWarGuiState.casusBelliCost(),
                    ClientWarGuiState.casusBelliMinHours(),
                    ClientWarGuiState.casusBelliMaxHours());
            graphics.drawString(font, cost, contentX + 4, y, 0xFFD9A441);
            y += ROW_HEIGHT;
        }

        List<JustificationInfo> justifications = ClientWarGuiState.justifications();
        for (JustificationInfo j : justifications) {
            String status = j.ready() ? "ready to declare"
                    : "in progress (" + Math.max(0L, (j.endsAt() - System.currentTimeMillis()) / 3600000L) + "h left)";
            String line = j.warGoal() + " against " + j.targetName() + ": " + status;
            graphics.drawString(font, line, contentX + 4, y,
                    j.ready() ? 0xFF7A9A5B : 0xFFEDE3D2);
            y += ROW_HEIGHT;
        }
        if (!justifications.isEmpty()) y += 4;

        graphics.drawString(font, "Known nations (click to fill target):", contentX + 2, y, 0xFFA9997F);
        y += 10;
        List<NationSummary> nations = declarableNations();
        for (NationSummary nation : nations) {
            if (y + ROW_HEIGHT >= refY && y <= refY + refH) {
                boolean hovered = mouseX >= contentX && mouseX <= contentX + contentW
                        && mouseY >= y && mouseY < y + ROW_HEIGHT;
                if (hovered) graphics.fill(contentX + 1, y, contentX + contentW - 1, y + ROW_HEIGHT, 0x22F0DEC0);
                graphics.drawString(font, nation.name(), contentX + 8, y + 5, 0xFFEDE3D2);
            }
            y += ROW_HEIGHT;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // This hit test covers the whole content area. The row index floors (mouseY - contentY +
        // listScroll - 2) / ROW_HEIGHT; for example, a click 40 pixels below contentY with no
        // scroll gives 38 / 18 = 2, the third war. The cast truncates toward zero, so the 2-pixel
        // strip above the first row also gives 0.
        if (tab == Tab.WARS && mouseX >= contentX && mouseX <= contentX + contentW
                && mouseY >= contentY && mouseY <= contentY + contentH) {
            int index = (int) ((mouseY - contentY + listScroll - 2) / ROW_HEIGHT);
            List<WarInfo> wars = ClientWarGuiState.wars();
            if (index >= 0 && index < wars.size()) {
                // Selecting a war rebuilds the action buttons for it; a click below the last row
                // falls through to the widgets instead.
                selectedWar = wars.get(index);
                rebuild();
                return true;
            }
        } else if (tab == Tab.DECLARE) {
            int refY = declareRefY();
            int refH = actionY - 6 - refY;
            // The list start is recomputed with the current scroll, so it moves with the drawn
            // rows; the test below also requires the click to be within the reference panel.
            int listY = declareNationsListY(refY) - listScroll;
            // Only clicks inside the visible reference panel pick a nation
            if (mouseX >= contentX && mouseX <= contentX + contentW && mouseY >= listY
                    && mouseY >= refY && mouseY <= refY + refH) {
                int index = (int) ((mouseY - listY) / ROW_HEIGHT);
                List<NationSummary> nations = declarableNations();
                if (index >= 0 && index < nations.size()) {
                    // Filling the box is the only effect; the player still has to press Declare
                    // War or Start Justification.
                    declareNationBox.setValue(nations.get(index).name());
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is caught only over the content area; elsewhere the event goes to the widgets.
        if (mouseX >= contentX && mouseX <= contentX + contentW && mouseY >= contentY && mouseY <= contentY + contentH) {
            // Positive scrollY (wheel up) lowers the offset by one row per notch. It is floored at
            // zero, and the same offset is shared by every tab; the Wars and Declare tabs hold its
            // top end to their list height when they draw.
            listScroll = Math.max(0, listScroll - (int) (scrollY * ROW_HEIGHT));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while this screen is open.
        return false;
    }
}
