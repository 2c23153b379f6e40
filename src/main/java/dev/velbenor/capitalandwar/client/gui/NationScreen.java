/*
 * Shows a nation management screen with a rail of seven tabs. Each tab pairs a widget builder, run
 * by rebuild, with a text renderer, run every frame by render. Builders place buttons and text
 * boxes in three action rows below the content panel. Those widgets send client-to-server payloads
 * for capital, taxes, tariffs, sanctions, obligations and treaty drafting. Renderers read
 * client-side snapshots from ClientEconomyGuiState and ClientObligations. Layout coordinates are
 * computed once in init; rebuild, render and the mouse handlers all reuse them, and scroll offsets
 * and the draft tab's inputs live in static fields.
 */
package dev.velbenor.capitalandwar.client.gui;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.client.ClientEconomyGuiState;
import dev.velbenor.capitalandwar.client.ClientMapPlacement;
import dev.velbenor.capitalandwar.client.ClientObligations;
import dev.velbenor.capitalandwar.client.ClientTreatySelection;
import dev.velbenor.capitalandwar.network.payload.ClaimObligationC2SPayload;
import dev.velbenor.capitalandwar.network.payload.DeliverObligationC2SPayload;
import dev.velbenor.capitalandwar.network.payload.EscrowInfo;
import dev.velbenor.capitalandwar.network.payload.NationSummary;
import dev.velbenor.capitalandwar.network.payload.ObligationInfo;
import dev.velbenor.capitalandwar.network.payload.PayUpkeepC2SPayload;
import dev.velbenor.capitalandwar.network.payload.PeacetimeTreatyInfo;
import dev.velbenor.capitalandwar.network.payload.RequestEconomySyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestWarSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetCapitalC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetItemSanctionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetItemTariffC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetSanctionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetTariffC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SetTaxConfigC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SignedClauseInfo;
import dev.velbenor.capitalandwar.network.payload.SyncEconomyDataS2CPayload;
import dev.velbenor.capitalandwar.network.payload.TariffEntry;
import dev.velbenor.capitalandwar.network.payload.ToggleTaxExemptC2SPayload;
import dev.velbenor.capitalandwar.network.payload.TreatyDraftActionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.VoidTreatyC2SPayload;
import dev.velbenor.capitalandwar.util.PosCodec;
import dev.velbenor.capitalandwar.war.peace.PeacetimeTreatyService;
import dev.velbenor.capitalandwar.war.peace.TreatyTermType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public class NationScreen extends Screen {
    /**
     * Height of the title strip; the gold divider is drawn just below it and tabs start 6 px under
     * it.
     */
    private static final int HEADER_H = 26;
    /**
     * Each of the three action rows below the content panel is this tall, plus a 2 px gap between
     * rows.
     */
    private static final int ACTION_BAR_H = 24;
    /**
     * Row pitch shared by the tariff lists, the item suggestions, the draft term list and the
     * scroll step, so hit tests and drawing agree.
     */
    private static final int ROW_HEIGHT = 18;
    /**
     * Width of the left tab rail; the content panel begins 12 px to its right.
     */
    private static final int TAB_RAIL_W = 92;

    /**
     * Declaration order must match the labels array in buildTabs, which is indexed by position.
     */
    public enum Tab { OVERVIEW, TAXATION, TARIFFS, ALLIANCE, OBLIGATIONS, TREATIES, DRAFT }

    /**
     * Static, so the last chosen tab is still selected when a new NationScreen is opened.
     */
    private static Tab tab = Tab.OVERVIEW;

    /**
     * Set once in init from the window size; every builder, renderer and hit test reads these.
     */
    private int panelX, panelY, panelW, panelH;
    private int contentX, contentY, contentW, contentH;
    /**
     * Tops of the first, second and third action rows.
     */
    private int actionY, actionY2, actionY3;
    /**
     * Nation chosen in the Tariffs tab's first column; nation tariff and sanction actions do
     * nothing while it is null. Being an instance field, it resets with each new screen.
     */
    private String selectedNation;

    private FTBStyledTextBox taxPercentBox;
    private FTBStyledTextBox taxFlatBox;
    private FTBStyledTextBox taxIntervalBox;
    private FTBStyledTextBox tariffPercentBox;
    private FTBStyledTextBox itemSearchBox;
    private FTBStyledTextBox itemTariffPercentBox;
    /**
     * Written by the Tariffs tab's box responders, so typed rates and the item search survive the
     * rebuild an economy sync triggers.
     */
    private String tariffPercent = "", itemSearch = "", itemTariffPercent = "";

    /**
     * Sent as the treaty id when calling talks, because no table exists yet to name.
     */
    private static final UUID ZERO_UUID = new UUID(0L, 0L);
    /**
     * Static draft inputs survive tab switches, rebuilds and reopening the screen, so a
     * half-written treaty is not lost; text box responders write into them.
     */
    private static String draftPartner = "", draftName = "", draftClause = "", draftItemId = "minecraft:iron_ingot";
    /**
     * Holds both the item quantity and the day count, whichever the chosen term type asks for.
     * Zero shows as a blank Days box.
     */
    private static int draftAmount = 64;
    private static double draftPercent = 10;
    /**
     * Taken modulo the number of tables wherever it is read, so incrementing it without bound
     * still cycles through the tables.
     */
    private static int draftTableIndex = 0;
    /**
     * Scroll offsets in pixels; each is clamped against its list's height whenever that list is
     * drawn.
     */
    private static int draftListScroll = 0, obligationsScroll = 0, treatiesScroll = 0;
    private static TreatyTermType.Category draftCategory = TreatyTermType.Category.TERRITORIAL;
    /**
     * Null until a term is clicked in the draft list; while null no term inputs are built and the
     * list uses the full panel height.
     */
    private static TreatyTermType draftType = null;

    private FTBStyledTextBox draftPartnerBox, draftNameBox, draftClauseBox, draftItemBox, draftAmountBox;
    /**
     * Built once when the class loads: every registered item id, sorted, so suggestions appear in
     * alphabetical order.
     */
    private static final List<String> ALL_ITEM_IDS = buildAllItemIds();
    /**
     * Current filtered item ids for the Tariffs tab, recomputed by refreshItemSuggestions whenever
     * the search text changes.
     */
    private List<String> itemSuggestions = List.of();
    /**
     * Pixels taken from the bottom of the draft term list to show the selected term's description.
     */
    private static final int DRAFT_DESCRIPTION_H = 46;

    /**
     * Collects item registry keys as "namespace:path" strings and sorts them lexicographically.
     */
    private static List<String> buildAllItemIds() {
        List<String> ids = new ArrayList<>();
        for (ResourceLocation key : BuiltInRegistries.ITEM.keySet()) {
            ids.add(key.toString());
        }
        ids.sort(String::compareTo);
        return ids;
    }

    public NationScreen() {
        super(Component.literal("Nation"));
    }

    @Override
    protected void init() {
        // Panel is at most 560 by 340 and keeps a 10 px margin on each side of smaller windows.
        panelW = Math.min(560, this.width - 20);
        panelH = Math.min(340, this.height - 20);
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;
        contentX = panelX + TAB_RAIL_W + 12;
        contentY = panelY + HEADER_H + 14;
        contentW = panelW - TAB_RAIL_W - 20;
        // Reserves three action rows plus 10 px at the bottom. With panelH 340, actionY is panelY
        // + 258, the rows start at +258, +284 and +310, and the last ends 10 px above the panel's
        // bottom.
        actionY = panelY + panelH - (ACTION_BAR_H * 3) - 10;
        actionY2 = actionY + ACTION_BAR_H + 2;
        actionY3 = actionY2 + ACTION_BAR_H + 2;
        // Content panel stops 6 px above the first action row. With panelH 340 this gives contentY
        // = panelY + 40 and contentH = 212.
        contentH = actionY - contentY - 6;

        // Builds widgets from whatever client state already exists, then asks the server for fresh
        // economy, alliance and war data.
        rebuild();
        PacketDistributor.sendToServer(RequestEconomySyncC2SPayload.INSTANCE);
        AllianceTabPanel.requestSync();
        PacketDistributor.sendToServer(RequestWarSyncC2SPayload.INSTANCE);
    }

    /**
     * Rebuilds all widgets from the current client-side state, which re-applies the officer checks
     * and any list changes.
     */
    public void onDataUpdated() {
        rebuild();
    }

    /**
     * Removes every widget and rebuilds the tab rail plus the active tab's controls. Tab clicks,
     * scrolls on the obligations list and draft selections all route through here.
     */
    private void rebuild() {
        clearWidgets();
        buildTabs();
        SyncEconomyDataS2CPayload data = ClientEconomyGuiState.data();
        switch (tab) {
            case OVERVIEW -> buildOverview(data);
            case TAXATION -> buildTaxation(data);
            case TARIFFS -> buildTariffs(data);
            case ALLIANCE -> buildAlliance();
            case OBLIGATIONS -> buildObligations();
            case TREATIES -> buildTreaties();
            case DRAFT -> buildDraft();
        }
    }

    /**
     * Handles the draft tab's phases in order: no talks yet gives a convene form, a talk not yet
     * accepted gives Agree and Refuse, talks still gathering give only a withdraw button, and open
     * talks give the full term editor. Each early return keeps later phases' widgets off screen.
     */
    private void buildDraft() {
        List<PeacetimeTreatyInfo> tables = ClientObligations.peacetimeTreaties();
        // floorMod keeps the index in range even after the table count shrinks. For example, index
        // 5 with 3 tables shows table 3.
        PeacetimeTreatyInfo table = tables.isEmpty() ? null
                : tables.get(Math.floorMod(draftTableIndex, tables.size()));
        if (table == null) {
            int[][] top = row(5, 4, 3);
            // Partner names are sent as one comma-separated string inside the text field of the
            // CONVENE action.
            draftPartnerBox = textBox(top[0], actionY, "Nations", "Nation, Nation, ...", draftPartner,
                    v -> draftPartner = v);
            draftNameBox = textBox(top[1], actionY, "Title", "Treaty name", draftName, v -> draftName = v);
            addRenderableWidget(new FTBStyledButton(top[2][0], actionY, top[2][1], 20,
                    Component.literal("Call Talks"), b -> {
                UISoundManager.playButtonClick();
                sendDraftAction("CONVENE", draftPartner.trim(), "", draftName.trim(), 0, 0, ZERO_UUID);
            }, 0xFFD9A441));
            return;
        }
        // Effectively final copy, so the button lambdas below can capture it.
        PeacetimeTreatyInfo current = table;
        // Clicking only advances the index and rebuilds; renderDraft reads the same index, so the
        // text and the buttons follow the same table.
        if (tables.size() > 1) {
            addRenderableWidget(new FTBStyledButton(contentX, actionY, contentW, 20,
                    Component.literal("Viewing " + (Math.floorMod(draftTableIndex, tables.size()) + 1)
                            + " of " + tables.size() + " - click to cycle"), b -> {
                draftTableIndex++;
                UISoundManager.playListSelect();
                rebuild();
            }));
        }
        if (!current.iAccepted()) {
            int[][] cells = row(1, 1);
            addRenderableWidget(new FTBStyledButton(cells[0][0], actionY2, cells[0][1], 20,
                    Component.literal("Agree to Talk"), b -> {
                UISoundManager.playSuccess();
                sendDraftAction("ACCEPT_TALKS", "", "", "", 0, 0, current.id());
            }, 0xFF7A9A5B));
            addRenderableWidget(new FTBStyledButton(cells[1][0], actionY2, cells[1][1], 20,
                    Component.literal("Refuse"), b -> {
                UISoundManager.playButtonClick();
                sendDraftAction("REFUSE_TALKS", "", "", "", 0, 0, current.id());
            }, 0xFFB2453A));
            return;
        }
        // Once accepted but still gathering, the only action is WITHDRAW; its label depends on
        // whether this nation called the talks.
        if (!current.open()) {
            addRenderableWidget(new FTBStyledButton(contentX, actionY2, contentW, 20,
                    Component.literal(current.iConvened() ? "Cancel these talks" : "Leave the talks"), b -> {
                UISoundManager.playButtonClick();
                sendDraftAction("WITHDRAW", "", "", "", 0, 0, current.id());
            }, 0xFFB2453A));
            return;
        }
        // Splits the term list's width among the categories, one button each. With contentW 448
        // the list is 203 px wide, so each button gets (203 - 6) / 4 = 49 px minus a 2 px gap.
        int catW = (draftListWidth() - 6) / TreatyTermType.Category.values().length;
        int catX = contentX;
        for (TreatyTermType.Category cat : TreatyTermType.Category.values()) {
            addRenderableWidget(new FTBStyledButton(catX, contentY + 2, catW - 2, 14,
                    Component.literal(shortCategory(cat)), b -> {
                draftCategory = cat;
                // Clearing the selected term also restores the full list height, because
                // draftListBottom depends on it.
                draftType = null;
                UISoundManager.playListSelect();
                rebuild();
            }, draftCategory == cat ? 0xFFB4713A : 0xAA221B16));
            catX += catW;
        }
        TreatyTermType type = draftType;
        // With a single counterparty there is nothing to choose, so the Against box is prefilled
        // with that nation.
        if (draftPartner.isBlank() && current.otherNations().size() == 1) {
            draftPartner = current.otherNations().get(0);
        }
        // Row weights 5:4:4:3. With contentW 448 the available width is 436 and the cells are 136,
        // 109, 109 and 82 px wide.
        int[][] mid = row(5, 4, 4, 3);
        draftPartnerBox = textBox(mid[0], actionY, "Against", "Against whom", draftPartner,
                v -> draftPartner = v);
        if (type != null) {
            int[] first = mid[1], second = mid[2];
            // A chunk term takes the first cell for its picker. If it also needs days, the Days
            // box takes the second cell; otherwise the picker spans both cells plus the 4 px gap
            // between them.
            if (type.needsChunks()) {
                int[] cell = type.needsDays() ? first
                        : new int[] { first[0], first[1] + second[1] + 4 };
                addRenderableWidget(new FTBStyledButton(cell[0], actionY, cell[1], 20,
                        Component.literal("Pick Chunks (" + ClientTreatySelection.size() + ")"), b -> {
                    UISoundManager.playButtonClick();
                    // Hands control to map placement with the treaty id, term name and partner;
                    // the chunk count on the label updates on the next rebuild.
                    ClientMapPlacement.beginTreatyChunks(current.id(), type.name(), draftPartner.trim());
                }, 0xFFD9A441));
                if (type.needsDays()) {
                    draftAmountBox = textBox(second, actionY, "Days", "Days",
                            draftAmount > 0 ? String.valueOf(draftAmount) : "",
                            v -> draftAmount = v.isBlank() ? 0 : (int) parseOrDefault(v, draftAmount));
                }
            } else if (type.needsItem()) {
                draftItemBox = textBox(first, actionY, "Item", "Item", draftItemId,
                        v -> draftItemId = v);
                draftAmountBox = textBox(second, actionY, "Amount", "Qty",
                        String.valueOf(draftAmount), v -> draftAmount = (int) parseOrDefault(v, draftAmount));
            } else {
                int[] daysCell = second;
                if (type.needsPercent()) {
                    // The rate box is stored in the draftItemBox field. It shows the rate
                    // truncated, so 12.5 appears as "12", while draftPercent keeps 12.5 until the
                    // box is edited.
                    draftItemBox = textBox(first, actionY, "Rate", "Rate %",
                            String.valueOf((int) draftPercent), v -> draftPercent = parseOrDefault(v, draftPercent));
                } else if (type.needsDays()) {
                    // A Days box with no Rate box beside it widens across both middle cells.
                    daysCell = new int[] { first[0], first[1] + second[1] + 4 };
                }
                if (type.needsDays()) {
                    draftAmountBox = textBox(daysCell, actionY, "Days", "Days",
                            draftAmount > 0 ? String.valueOf(draftAmount) : "",
                            v -> draftAmount = v.isBlank() ? 0 : (int) parseOrDefault(v, draftAmount));
                }
            }
            // The Add lambda captures type, which is fixed for this build; picking another term
            // rebuilds the row, so the button never sends a stale type.
            addRenderableWidget(new FTBStyledButton(mid[3][0], actionY, mid[3][1], 20,
                    Component.literal("Add"), b -> {
                UISoundManager.playButtonClick();
                List<String> chunks = new ArrayList<>();
                if (type.needsChunks()) {
                    // Chunks are encoded with PosCodec so they travel as strings inside the
                    // payload.
                    for (ChunkDimPos c : ClientTreatySelection.chunks()) chunks.add(PosCodec.encode(c));
                }
                // Fields the term does not use are sent as 0 or an empty string, so stale draft
                // values never reach the server.
                int amount = (type.needsItem() || type.needsDays()) ? draftAmount : 0;
                double percent = type.needsPercent() ? draftPercent : 0;
                sendDraftAction("ADD_TERM", draftPartner.trim(), type.name(),
                        type.needsItem() ? draftItemId.trim() : "", amount, percent, current.id(), chunks);
                // Clears the chunk selection so the next chunk term starts empty.
                ClientMapPlacement.forgetTreatySelection();
            }, 0xFFD9A441));
        }
        // Weights 9:3 give the clause box three quarters of the row and the Add Text button the
        // rest.
        int[][] textRow = row(9, 3);
        draftClauseBox = textBox(textRow[0], actionY2, "Clause", "Write a clause in your own words...",
                draftClause, v -> draftClause = v);
        draftClauseBox.setMaxLength(200);
        addRenderableWidget(new FTBStyledButton(textRow[1][0], actionY2, textRow[1][1], 20,
                Component.literal("Add Text"), b -> {
            UISoundManager.playButtonClick();
            sendDraftAction("ADD_CLAUSE", draftClause.trim(), "", "", 0, 0, current.id());
            // Resets only the stored text. The box keeps showing it until the next rebuild reseeds
            // it from draftClause.
            draftClause = "";
        }));
        int[][] sign = row(1, 1);
        addRenderableWidget(new FTBStyledButton(sign[0][0], actionY3, sign[0][1], 20,
                Component.literal(current.iSigned() ? "Signed - withdraw" : "Sign Treaty"), b -> {
            UISoundManager.playPeaceAgreement();
            sendDraftAction(current.iSigned() ? "WITHDRAW" : "SIGN", "", "", "", 0, 0, current.id());
        }, current.iSigned() ? 0xAA221B16 : 0xFF7A9A5B));
        addRenderableWidget(new FTBStyledButton(sign[1][0], actionY3, sign[1][1], 20,
                Component.literal(current.iConvened() ? "Cancel these talks" : "Leave the talks"), b -> {
            UISoundManager.playButtonClick();
            sendDraftAction("WITHDRAW", "", "", "", 0, 0, current.id());
        }, 0xFFB2453A));
    }

    /**
     * Places a 20 px high text box in a row cell, given as [x, width]. The responder is attached
     * after setValue, so seeding the box does not pass through onChange.
     */
    private FTBStyledTextBox textBox(int[] cell, int y, String name, String hint, String value,
                                     Consumer<String> onChange) {
        FTBStyledTextBox box = new FTBStyledTextBox(font, cell[0], y, cell[1], 20, Component.literal(name));
        box.setHint(Component.literal(hint));
        box.setValue(value);
        box.setResponder(onChange::accept);
        addRenderableWidget(box);
        return box;
    }

    /**
     * Shorthand for actions that carry no chunks; it sends an empty list.
     */
    private void sendDraftAction(String action, String text, String termType, String itemId,
                                 int amount, double percent, UUID treatyId) {
        sendDraftAction(action, text, termType, itemId, amount, percent, treatyId, List.of());
    }

    private void sendDraftAction(String action, String text, String termType, String itemId,
                                 int amount, double percent, UUID treatyId, List<String> encodedChunks) {
        PacketDistributor.sendToServer(new TreatyDraftActionC2SPayload(action, text, termType,
                itemId, amount, percent, treatyId, encodedChunks));
    }

    /**
     * Lists one button per counterparty with a live clause that this nation imposed or agreed to.
     * A nation that also has a one-sided clause in either direction is labelled as a breach and
     * drawn in red.
     */
    private void buildTreaties() {
        List<String> voidable = new ArrayList<>();
        List<String> imposedOn = new ArrayList<>();
        for (SignedClauseInfo clause : ClientObligations.signedClauses()) {
            // Voided clauses are skipped, so they neither offer a button nor mark a breach.
            if (clause.voided()) continue;
            if ((clause.imposedByMe() || clause.mutual()) && !voidable.contains(clause.otherNation())) {
                voidable.add(clause.otherNation());
            }
            if (!clause.mutual() && !imposedOn.contains(clause.otherNation())) {
                imposedOn.add(clause.otherNation());
            }
        }
        int y = actionY;
        for (String nation : voidable) {
            // Buttons step 24 px from actionY and stop once past actionY3, which is 52 px below.
            // Offsets 0, 24 and 48 fit and 72 does not, so at most three nations get a button.
            if (y > actionY3) break;
            boolean breach = imposedOn.contains(nation);
            addRenderableWidget(new FTBStyledButton(contentX, y, contentW, 20,
                    Component.literal(breach
                            ? "Void treaty with " + nation + " (breach - ends truce)"
                            : "Withdraw from treaty with " + nation), b -> {
                UISoundManager.playError();
                // Only the nation name is sent; which clauses end is left to the server.
                PacketDistributor.sendToServer(new VoidTreatyC2SPayload(nation));
            }, breach ? 0xFFB2453A : 0xAA221B16));
            y += ACTION_BAR_H;
        }
    }

    private void buildAlliance() {
        // AllianceTabPanel builds the widgets and gets this::rebuild so its own actions can
        // refresh the screen.
        for (AbstractWidget widget : AllianceTabPanel.buildWidgets(font, contentX, contentY, contentW, contentH,
                ACTION_BAR_H, this::rebuild)) {
            addRenderableWidget(widget);
        }
    }

    private void buildTabs() {
        int y = panelY + HEADER_H + 6;
        Tab[] tabs = Tab.values();
        String[] labels = { "Overview", "Taxation", "Tariffs", "Alliance", "Obligations", "Treaties", "New Treaty" };
        // Spacing is the space left above the action rows divided among the tabs, kept between 14
        // and 20 px. With panelH 340, 222 / 7 = 31 is capped to 20, giving 18 px tall buttons.
        int available = actionY - y - 4;
        int spacing = Math.max(14, Math.min(20, available / tabs.length));
        int tabH = Math.max(12, spacing - 2);
        for (int i = 0; i < tabs.length; i++) {
            Tab target = tabs[i];
            addRenderableWidget(new FTBStyledButton(panelX + 6, y + i * spacing, TAB_RAIL_W, tabH,
                    Component.literal(labels[i]), b -> {
                // tab is static, so the choice also becomes the starting tab the next time the
                // screen opens.
                tab = target;
                UISoundManager.playTabSwitch();
                rebuild();
            }, tab == target ? 0xFFD9A441 : 0xAA221B16));
        }
    }

    private void buildOverview(SyncEconomyDataS2CPayload data) {
        // Non-officers get no buttons here; renderOverview shows them a notice instead.
        if (!data.isOfficer()) return;
        int[][] cells = row(1, 1);
        addRenderableWidget(new FTBStyledButton(cells[0][0], actionY, cells[0][1], 20,
                Component.literal("Capital Here"), b -> {
            UISoundManager.playButtonClick();
            PacketDistributor.sendToServer(SetCapitalC2SPayload.INSTANCE);
        }, 0xFFB4713A));
        addRenderableWidget(new FTBStyledButton(cells[1][0], actionY, cells[1][1], 20,
                Component.literal("Capital on Map"), b -> {
            UISoundManager.playButtonClick();
            ClientMapPlacement.begin(ClientMapPlacement.Mode.CAPITAL, null);
        }, 0xFFD9A441));
        // Debt is the negative part of the treasury. A treasury of -125.5 gives debt 125.5 and the
        // label "$125.50"; zero or positive hides the button.
        double debt = Math.max(0, -data.treasury());
        if (debt > 0) {
            addRenderableWidget(new FTBStyledButton(contentX, actionY2, contentW, 20,
                    Component.literal("Pay Off Debt ($" + fmt(debt) + ") from your balance"), b -> {
                UISoundManager.playButtonClick();
                PacketDistributor.sendToServer(PayUpkeepC2SPayload.INSTANCE);
            }, 0xFFB2453A));
        }
    }

    /**
     * Builds the tax editor for officers. Unlike the Tariffs boxes, these boxes are reseeded from
     * the synced data on every rebuild, so unapplied edits are replaced by the server's values.
     */
    private void buildTaxation(SyncEconomyDataS2CPayload data) {
        if (!data.isOfficer()) return;
        // Weights 4:4:3:5:5 for percent, flat, hours and the two apply buttons.
        int[][] cells = row(4, 4, 3, 5, 5);
        taxPercentBox = new FTBStyledTextBox(font, cells[0][0], actionY, cells[0][1], 20, Component.literal("Tax %"));
        taxPercentBox.setValue(fmt(data.taxPercent()));
        addRenderableWidget(taxPercentBox);
        taxFlatBox = new FTBStyledTextBox(font, cells[1][0], actionY, cells[1][1], 20, Component.literal("Flat"));
        taxFlatBox.setValue(fmt(data.taxFlat()));
        addRenderableWidget(taxFlatBox);
        taxIntervalBox = new FTBStyledTextBox(font, cells[2][0], actionY, cells[2][1], 20, Component.literal("Hours"));
        taxIntervalBox.setValue(String.valueOf(data.taxIntervalHours()));
        addRenderableWidget(taxIntervalBox);
        addRenderableWidget(new FTBStyledButton(cells[3][0], actionY, cells[3][1], 20,
                Component.literal("Apply %"), b -> { UISoundManager.playButtonClick(); applyTax(true); }, 0xFFD9A441));
        addRenderableWidget(new FTBStyledButton(cells[4][0], actionY, cells[4][1], 20,
                Component.literal("Apply Flat"), b -> { UISoundManager.playButtonClick(); applyTax(false); }, 0xFFD9A441));

        int[][] rankCells = row(1, 1, 1);
        // Toggling sends only the rank name; the button colour and label reflect the exempt set
        // from the last sync.
        List<String> ranks = List.of("MEMBER", "OFFICER", "OWNER");
        for (int i = 0; i < ranks.size(); i++) {
            String rank = ranks.get(i);
            boolean exempt = data.taxExemptRanks().contains(rank);
            addRenderableWidget(new FTBStyledButton(rankCells[i][0], actionY2, rankCells[i][1], 20,
                    Component.literal((exempt ? "Exempt: " : "Taxed: ") + rank), b -> {
                UISoundManager.playButtonClick();
                PacketDistributor.sendToServer(new ToggleTaxExemptC2SPayload(rank));
            }, exempt ? 0xFF7A9A5B : 0xFFB2453A));
        }
    }

    /**
     * Lays out the three-column tariff view: the first action row edits the selected nation's
     * tariff or sanction, and the second row edits the item named in the search box.
     */
    private void buildTariffs(SyncEconomyDataS2CPayload data) {
        if (!data.isOfficer()) return;
        int[][] cells = row(3, 5, 3, 5, 5);
        tariffPercentBox = new FTBStyledTextBox(font, cells[0][0], actionY, cells[0][1], 20, Component.literal("Tariff %"));
        tariffPercentBox.setHint(Component.literal("%"));
        // Seeded from the instance field rather than server data, so a typed rate survives
        // rebuilds triggered by syncs.
        tariffPercentBox.setValue(tariffPercent);
        tariffPercentBox.setResponder(v -> tariffPercent = v);
        addRenderableWidget(tariffPercentBox);
        addRenderableWidget(new FTBStyledButton(cells[1][0], actionY, cells[1][1], 20,
                Component.literal("Set Tariff"), b -> { UISoundManager.playButtonClick(); doSetTariff(); }, 0xFFB4713A));
        addRenderableWidget(new FTBStyledButton(cells[2][0], actionY, cells[2][1], 20,
                Component.literal("Lift"), b -> { UISoundManager.playSuccess(); sendTariff(0); }, 0xFF7A9A5B));
        addRenderableWidget(new FTBStyledButton(cells[3][0], actionY, cells[3][1], 20,
                Component.literal("Sanction"), b -> { UISoundManager.playError(); doSetSanction(true); }, 0xFFB2453A));
        addRenderableWidget(new FTBStyledButton(cells[4][0], actionY, cells[4][1], 20,
                Component.literal("Unsanction"), b -> { UISoundManager.playSuccess(); doSetSanction(false); }, 0xFF7A9A5B));

        // The search box sits at the top of the third column and doubles as the item id used by
        // the item actions.
        itemSearchBox = new FTBStyledTextBox(font, tariffColX(2), itemSearchBoxY(), tariffColW(), 18,
                Component.literal("Search Items"));
        itemSearchBox.setHint(Component.literal("Filter items..."));
        itemSearchBox.setMaxLength(64);
        itemSearchBox.setValue(itemSearch);
        // Every keystroke refilters the suggestions, which renderItemColumn then draws.
        itemSearchBox.setResponder(query -> { itemSearch = query; refreshItemSuggestions(); });
        addRenderableWidget(itemSearchBox);
        // Needed once here because setValue above ran before the responder was attached.
        refreshItemSuggestions();

        int[][] itemCells = row(3, 5, 3, 5, 5);
        itemTariffPercentBox = new FTBStyledTextBox(font, itemCells[0][0], actionY2, itemCells[0][1], 20, Component.literal("Item %"));
        itemTariffPercentBox.setHint(Component.literal("%"));
        itemTariffPercentBox.setValue(itemTariffPercent);
        itemTariffPercentBox.setResponder(v -> itemTariffPercent = v);
        addRenderableWidget(itemTariffPercentBox);
        addRenderableWidget(new FTBStyledButton(itemCells[1][0], actionY2, itemCells[1][1], 20,
                Component.literal("Tariff Item"), b -> { UISoundManager.playButtonClick(); doSetItemTariff(); }, 0xFFB4713A));
        addRenderableWidget(new FTBStyledButton(itemCells[2][0], actionY2, itemCells[2][1], 20,
                Component.literal("Lift"), b -> { UISoundManager.playSuccess(); sendItemTariff(0); }, 0xFF7A9A5B));
        addRenderableWidget(new FTBStyledButton(itemCells[3][0], actionY2, itemCells[3][1], 20,
                Component.literal("Ban Item"), b -> { UISoundManager.playError(); doSetItemSanction(true); }, 0xFFB2453A));
        addRenderableWidget(new FTBStyledButton(itemCells[4][0], actionY2, itemCells[4][1], 20,
                Component.literal("Unban Item"), b -> { UISoundManager.playSuccess(); doSetItemSanction(false); }, 0xFF7A9A5B));
    }

    /**
     * Adds one button per visible row: Collect for each held escrow entry, and Deliver Carried
     * only for obligations owed by this nation.
     */
    private void buildObligations() {
        // Buttons follow list order, escrow first then obligations, 26 px per entry, and are
        // placed from contentY + 14 less the scroll offset, 8 px below the top of their row. The
        // offset is clamped as renderObligations clamps it, so each button stays beside its row.
        obligationsScroll = clampScroll(obligationsScroll,
                (ClientObligations.escrow().size() + ClientObligations.obligations().size()) * 26, contentH - 12);
        int y = contentY + 14 - obligationsScroll;
        for (EscrowInfo held : ClientObligations.escrow()) {
            if (y + 18 >= actionY) break;
            // A row scrolled above the panel is not drawn, so it gets no button.
            if (y - 8 < contentY) { y += 26; continue; }
            addRenderableWidget(new FTBStyledButton(contentX + contentW - 110, y, 110, 16,
                    Component.literal("Collect"), b -> {
                UISoundManager.playSuccess();
                PacketDistributor.sendToServer(new ClaimObligationC2SPayload(held.itemId()));
            }, 0xFF7A9A5B));
            y += 26;
        }
        for (ObligationInfo obligation : ClientObligations.obligations()) {
            // Rows owed to this nation get no button but still advance y, so later buttons stay
            // aligned with their rows.
            if (obligation.owedByMe() && y - 8 >= contentY && y + 18 < actionY) {
                addRenderableWidget(new FTBStyledButton(contentX + contentW - 110, y, 110, 16,
                        Component.literal("Deliver Carried"), b -> {
                    UISoundManager.playButtonClick();
                    PacketDistributor.sendToServer(new DeliverObligationC2SPayload(obligation.itemId()));
                }, 0xFFB4713A));
            }
            y += 26;
        }
    }

    /**
     * Splits contentW into cells by weight with 4 px gaps and returns [x, width] pairs. The last
     * cell takes the rounding remainder. For example, weights 5,4,3 with contentW 448 leave 440
     * px, giving 183, 146 and 111 px.
     */
    private int[][] row(int... weights) {
        int gap = 4;
        int totalWeight = 0;
        for (int w : weights) totalWeight += w;
        int available = contentW - gap * (weights.length - 1);
        int[][] cells = new int[weights.length][2];
        int x = contentX, used = 0;
        for (int i = 0; i < weights.length; i++) {
            int w = i == weights.length - 1 ? available - used : available * weights[i] / totalWeight;
            cells[i] = new int[] { x, w };
            used += w;
            x += w + gap;
        }
        return cells;
    }

    /**
     * Sends the mode together with both amounts, so applying one mode also submits the other box's
     * current value.
     */
    private void applyTax(boolean percentMode) {
        double percent = parseOrDefault(taxPercentBox.getValue(), 0);
        double flat = parseOrDefault(taxFlatBox.getValue(), 0);
        // Hours fall back to 24 when blank or unparseable, are truncated to an int, and are
        // floored at 1. For example, "2.9" becomes 2 and "0" becomes 1.
        int interval = (int) parseOrDefault(taxIntervalBox.getValue(), 24);
        PacketDistributor.sendToServer(new SetTaxConfigC2SPayload(
                percentMode ? "PERCENT" : "FLAT", percent, flat, Math.max(1, interval)));
    }

    private void doSetTariff() {
        // Blank or unparseable input sends 0, the same value the Lift button sends.
        sendTariff(parseOrDefault(tariffPercentBox.getValue(), 0));
    }

    private void sendTariff(double percent) {
        if (selectedNation == null) return;
        PacketDistributor.sendToServer(new SetTariffC2SPayload(selectedNation, percent));
    }

    private void doSetSanction(boolean sanctioned) {
        if (selectedNation == null) return;
        PacketDistributor.sendToServer(new SetSanctionC2SPayload(selectedNation, sanctioned));
    }

    private void doSetItemTariff() {
        sendItemTariff(parseOrDefault(itemTariffPercentBox.getValue(), 0));
    }

    private void sendItemTariff(double percent) {
        // The search box's trimmed text is taken as the item id as typed; an empty box sends
        // nothing.
        String itemId = itemSearchBox == null ? "" : itemSearchBox.getValue().trim();
        if (itemId.isEmpty()) return;
        PacketDistributor.sendToServer(new SetItemTariffC2SPayload(itemId, percent));
    }

    private void doSetItemSanction(boolean sanctioned) {
        String itemId = itemSearchBox == null ? "" : itemSearchBox.getValue().trim();
        if (itemId.isEmpty()) return;
        PacketDistributor.sendToServer(new SetItemSanctionC2SPayload(itemId, sanctioned));
    }

    /**
     * Three equal columns with two 8 px gaps. With contentW 448 each is 144 px wide, starting at
     * offsets 0, 152 and 304.
     */
    private int tariffColW() {
        return (contentW - 16) / 3;
    }

    private int tariffColX(int index) {
        return contentX + index * (tariffColW() + 8);
    }

    private int tariffListY() {
        return contentY + 12;
    }

    private int tariffListH() {
        // Equals contentH - 12, because contentH already ends 6 px above the action rows.
        return actionY - 6 - tariffListY();
    }

    private int itemSearchBoxY() {
        return tariffListY() + 2;
    }

    private int itemSuggestionsY() {
        return itemSearchBoxY() + 22;
    }

    /**
     * Counts rows that fit under the search box. With a 200 px list, (200 - 24) / 18 gives 9 rows;
     * this never goes below 0.
     */
    private int itemSuggestionRowsVisible() {
        return Math.max(0, (tariffListY() + tariffListH() - itemSuggestionsY()) / ROW_HEIGHT);
    }

    /**
     * Keeps at most as many matches as fit on screen, scanning the sorted ids in order. An empty
     * query returns the first ids alphabetically.
     */
    private void refreshItemSuggestions() {
        if (itemSearchBox == null) {
            itemSuggestions = List.of();
            return;
        }
        // Matching is a plain substring test on the lowercased query. ResourceLocation ids are
        // lowercase, so the search ignores case.
        String needle = itemSearchBox.getValue().trim().toLowerCase(Locale.ROOT);
        // At least one match is kept, so Tab completion can still work when no row fits.
        int limit = Math.max(1, itemSuggestionRowsVisible());
        List<String> matches = new ArrayList<>();
        for (String id : ALL_ITEM_IDS) {
            if (!needle.isEmpty() && !id.contains(needle)) continue;
            matches.add(id);
            if (matches.size() >= limit) break;
        }
        itemSuggestions = matches;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn explicitly here because the override below turns it off for
        // super.render. This keeps the dimmed backdrop under the frame instead of over it.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        drawFrame(graphics);
        // Widgets draw first; the tab text that follows is drawn on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);
        SyncEconomyDataS2CPayload data = ClientEconomyGuiState.data();
        switch (tab) {
            case OVERVIEW -> renderOverview(graphics, data);
            case TAXATION -> renderTaxation(graphics, data);
            case TARIFFS -> renderTariffs(graphics, mouseX, mouseY, data);
            case ALLIANCE -> AllianceTabPanel.render(graphics, font, contentX, contentY, contentW, contentH,
                    ACTION_BAR_H);
            case OBLIGATIONS -> renderObligations(graphics);
            case TREATIES -> renderTreaties(graphics);
            case DRAFT -> renderDraft(graphics);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render calls this; render already drew the background below the frame.
    }

    /**
     * Lists nation stats line by line, 14 px apart; optional warnings only take space when they
     * apply.
     */
    private void renderOverview(GuiGraphics graphics, SyncEconomyDataS2CPayload data) {
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, contentW, contentH);
        int y = contentY + 8;
        if (!data.hasNation()) {
            graphics.drawString(font, "You aren't in a nation.", contentX + 8, y, 0xFFA9997F);
            return;
        }
        graphics.drawString(font, "Nation: " + data.nationName(), contentX + 8, y, 0xFFEDE3D2);
        y += 14;
        graphics.drawString(font, "Treasury: $" + fmt(data.treasury()), contentX + 8, y, 0xFFD9A441);
        y += 14;
        graphics.drawString(font, "Claimed Chunks: " + data.claimedChunks() + " / " + data.maxClaims(),
                contentX + 8, y, 0xFFEDE3D2);
        y += 14;
        String upkeepLine = "Upkeep: $" + fmt(data.upkeepDue()) + " due " + untilText(data.nextUpkeepAt());
        // Upkeep is flagged red when the amount due exceeds the treasury, even when the treasury
        // is positive.
        boolean unaffordable = data.upkeepDue() > data.treasury();
        graphics.drawString(font, upkeepLine, contentX + 8, y,
                unaffordable ? 0xFFC96A55 : 0xFFEDE3D2);
        y += 14;
        if (unaffordable) {
            graphics.drawString(font, "The treasury can't cover it - deposit before it falls due.",
                    contentX + 8, y, 0xFFC96A55);
            y += 14;
        }
        // Shown only while the expansion time is in the future. For example, 93,600,000 ms
        // remaining reads "1d 2h".
        if (data.nextExpansionAt() > System.currentTimeMillis()) {
            long remainingMs = data.nextExpansionAt() - System.currentTimeMillis();
            graphics.drawString(font, "Next Weekly Expansion: in "
                            + (remainingMs / 86_400_000L) + "d "
                            + ((remainingMs % 86_400_000L) / 3_600_000L) + "h", contentX + 8, y, 0xFFA9997F);
            y += 14;
        }
        if (data.bankruptDays() > 0) {
            graphics.drawString(font, "Bankrupt streak: " + data.bankruptDays() + " day(s)"
                    + (data.inDebt() ? " - IN DEBT (no war declarations or shop purchases)" : ""),
                    contentX + 8, y, 0xFFC96A55);
            y += 14;
        }
        if (!data.isOfficer()) {
            graphics.drawString(font, "Only officers or the owner may change nation settings.",
                    contentX + 8, y + 6, 0xFFA9997F);
        }
    }

    private void renderTaxation(GuiGraphics graphics, SyncEconomyDataS2CPayload data) {
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, contentW, contentH);
        int y = contentY + 8;
        graphics.drawString(font, "Current: " + data.taxMode() + " - "
                        + fmt(data.taxPercent()) + "% / $" + fmt(data.taxFlat()) + " flat, every "
                        + data.taxIntervalHours() + "h",
                contentX + 8, y, 0xFFEDE3D2);
        y += 14;
        graphics.drawString(font, "Exempt ranks: " + (data.taxExemptRanks().isEmpty()
                ? "none" : String.join(", ", data.taxExemptRanks())), contentX + 8, y, 0xFFA9997F);
        if (!data.isOfficer()) {
            graphics.drawString(font, "Only nation officers or the owner may change tax settings.",
                    contentX + 8, y + 20, 0xFFA9997F);
        }
    }

    /**
     * Draws the nations column, this nation's tariff and sanction rows, and the item column. Rows
     * start 2 px below the list top, matching the hit test in mouseClicked.
     */
    private void renderTariffs(GuiGraphics graphics, int mouseX, int mouseY, SyncEconomyDataS2CPayload data) {
        int colW = tariffColW();
        int listY = tariffListY();
        int listH = tariffListH();

        FTBGuiUtils.drawPanel(graphics, contentX, listY, colW, listH);
        graphics.drawString(font, "Nations", contentX + 2, listY - 10, 0xFFA9997F);
        int y = listY + 2;
        for (NationSummary nation : data.nations()) {
            boolean selected = nation.name().equals(selectedNation);
            // Hover uses the same 18 px row bounds that mouseClicked converts back into an index.
            boolean hovered = mouseX >= contentX && mouseX <= contentX + colW && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (selected) graphics.fill(contentX + 1, y, contentX + colW - 1, y + ROW_HEIGHT, 0x55D9A441);
            else if (hovered) graphics.fill(contentX + 1, y, contentX + colW - 1, y + ROW_HEIGHT, 0x22F0DEC0);
            graphics.drawString(font, fitText(nation.name(), colW - 10), contentX + 6, y + 5, 0xFFEDE3D2);
            y += ROW_HEIGHT;
        }

        int col2X = tariffColX(1);
        FTBGuiUtils.drawPanel(graphics, col2X, listY, colW, listH);
        graphics.drawString(font, "My tariffs / sanctions", col2X + 2, listY - 10, 0xFFA9997F);
        y = listY + 2;
        // Row order must match myTariffRows as used in mouseClicked, because clicks are resolved
        // by index into that same list.
        for (MyTariffRow row : myTariffRows(data)) {
            boolean hovered = mouseX >= col2X && mouseX <= col2X + colW && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (isRowSelected(row)) graphics.fill(col2X + 1, y, col2X + colW - 1, y + ROW_HEIGHT, 0x55D9A441);
            else if (hovered) graphics.fill(col2X + 1, y, col2X + colW - 1, y + ROW_HEIGHT, 0x22F0DEC0);
            String text = switch (row.kind()) {
                case NATION_TARIFF -> row.key() + ": " + fmt(row.percent()) + "%";
                case NATION_SANCTION -> "SANCTIONED: " + row.key();
                case ITEM_TARIFF -> "[item] " + row.key() + ": " + fmt(row.percent()) + "%";
                case ITEM_SANCTION -> "[item] BANNED: " + row.key();
            };
            int color = switch (row.kind()) {
                case NATION_TARIFF -> 0xFFEDE3D2;
                case NATION_SANCTION, ITEM_SANCTION -> 0xFFC96A55;
                case ITEM_TARIFF -> 0xFFD9A441;
            };
            graphics.drawString(font, fitText(text, colW - 10), col2X + 6, y + 5, color);
            y += ROW_HEIGHT;
        }

        renderItemColumn(graphics, mouseX, mouseY);
    }

    /**
     * Highlights the suggestion equal to the search text, so a picked item stays marked until the
     * text changes.
     */
    private void renderItemColumn(GuiGraphics graphics, int mouseX, int mouseY) {
        int colX = tariffColX(2);
        int colW = tariffColW();
        FTBGuiUtils.drawPanel(graphics, colX, tariffListY(), colW, tariffListH());
        graphics.drawString(font, "Items", colX + 2, tariffListY() - 10, 0xFFA9997F);
        if (itemSearchBox == null) return;
        String selectedItem = itemSearchBox.getValue().trim();
        int y = itemSuggestionsY();
        int shown = Math.min(itemSuggestions.size(), itemSuggestionRowsVisible());
        for (int i = 0; i < shown; i++) {
            String id = itemSuggestions.get(i);
            boolean hovered = mouseX >= colX && mouseX <= colX + colW && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (id.equals(selectedItem)) graphics.fill(colX + 1, y, colX + colW - 1, y + ROW_HEIGHT, 0x55D9A441);
            else if (hovered) graphics.fill(colX + 1, y, colX + colW - 1, y + ROW_HEIGHT, 0x22F0DEC0);
            // The "minecraft:" namespace is dropped for display only; clicks still insert the full
            // id.
            String label = id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
            graphics.drawString(font, fitText(label, colW - 10), colX + 4, y + 5, 0xFFEDE3D2);
            y += ROW_HEIGHT;
        }
        if (itemSuggestions.isEmpty()) {
            graphics.drawString(font, "No matches", colX + 4, itemSuggestionsY() + 5, 0xFFA9997F);
        }
    }

    /**
     * Escrow rows come first, then obligations, each 26 px with two text lines. Only rows lying
     * fully inside the panel are drawn.
     */
    private void renderObligations(GuiGraphics graphics) {
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, contentW, contentH);
        List<ObligationInfo> obligations = ClientObligations.obligations();
        List<EscrowInfo> escrow = ClientObligations.escrow();
        if (obligations.isEmpty() && escrow.isEmpty()) {
            graphics.drawString(font, "Your nation has no treaty obligations.", contentX + 6, contentY + 6, 0xFFA9997F);
            return;
        }
        // The viewport is contentH - 12. For example, 10 entries make 260 px of content against a
        // 200 px viewport, so the scroll stops at 60.
        obligationsScroll = clampScroll(obligationsScroll,
                (escrow.size() + obligations.size()) * 26, contentH - 12);
        FTBGuiUtils.drawScrollbar(graphics, contentX, contentY, contentW, contentH,
                (escrow.size() + obligations.size()) * 26, obligationsScroll);
        int y = contentY + 6 - obligationsScroll;
        for (EscrowInfo held : escrow) {
            // Stops at the first row that would cross the panel bottom; rows above the top are
            // only skipped.
            if (y + 26 > contentY + contentH) break;
            if (y >= contentY) {
                graphics.drawString(font, "Tribute awaiting collection", contentX + 6, y, 0xFFD9A441);
                graphics.drawString(font, held.amount() + "x " + stripNamespace(held.itemId()),
                        contentX + 6, y + 11, 0xFFEDE3D2);
            }
            y += 26;
        }
        for (ObligationInfo obligation : obligations) {
            if (y + 26 > contentY + contentH) break;
            if (y >= contentY) {
                graphics.drawString(font, (obligation.owedByMe() ? "You owe " + obligation.otherNation()
                                : obligation.otherNation() + " owes you"),
                        contentX + 6, y, obligation.owedByMe() ? 0xFFB2453A : 0xFF7A9A5B);
                // Floored at 0, so over-delivery never shows a negative count.
                int remaining = Math.max(0, obligation.required() - obligation.delivered());
                String item = stripNamespace(obligation.itemId());
                graphics.drawString(font, remaining + "x " + item + "  (" + obligation.delivered() + "/"
                                + obligation.required() + " paid)", contentX + 6, y + 11, 0xFFEDE3D2);
            }
            y += 26;
        }
        graphics.drawString(font, "Unpaid obligations end the truce protecting you.", contentX + 6,
                contentY + contentH - 10, 0xFFA9997F);
    }

    /**
     * Lists every signed clause, voided ones included and greyed, in 22 px rows with a heading and
     * a summary line.
     */
    private void renderTreaties(GuiGraphics graphics) {
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, contentW, contentH);
        List<SignedClauseInfo> clauses = ClientObligations.signedClauses();
        if (clauses.isEmpty()) {
            graphics.drawString(font, "Your nation has signed no treaties.", contentX + 6, contentY + 6, 0xFFA9997F);
            return;
        }
        // The viewport is contentH - 8, for the 4 px top inset plus a 4 px bottom margin.
        treatiesScroll = clampScroll(treatiesScroll, clauses.size() * 22, contentH - 8);
        FTBGuiUtils.drawScrollbar(graphics, contentX, contentY, contentW, contentH,
                clauses.size() * 22, treatiesScroll);
        int y = contentY + 4 - treatiesScroll;
        for (SignedClauseInfo clause : clauses) {
            if (y + 22 > contentY + contentH) break;
            if (y < contentY) {
                y += 22;
                continue;
            }
            String heading = (clause.imposedByMe() ? "You imposed on " : "Imposed on you by ")
                    + clause.otherNation()
                    + (clause.mutual() ? "  (agreed)" : "  (imposed)")
                    + "  -  " + remainingText(clause);
            graphics.drawString(font, fitText(heading, contentW - 12), contentX + 6, y,
                    clause.imposedByMe() ? 0xFF7A9A5B : 0xFFB2453A);
            graphics.drawString(font, fitText(clause.summary(), contentW - 12), contentX + 6, y + 10,
                    clause.voided() ? 0xFF6B6152 : 0xFFEDE3D2);
            y += 22;
        }
    }

    /**
     * Turns a clause's expiry into text. A non-positive expiresAt means the clause has no end. For
     * example, 90,000,000 ms left reads "1d 1h remaining" and 5,400,000 ms reads "1h 30m
     * remaining".
     */
    private static String remainingText(SignedClauseInfo clause) {
        if (clause.voided()) return "VOIDED - treaty torn up";
        if (clause.expiresAt() <= 0) return "no end date";
        long remaining = clause.expiresAt() - System.currentTimeMillis();
        if (remaining <= 0) return "expired";
        long days = remaining / 86_400_000L;
        long hours = (remaining % 86_400_000L) / 3_600_000L;
        long minutes = (remaining % 3_600_000L) / 60_000L;
        if (days > 0) return days + "d " + hours + "h remaining";
        if (hours > 0) return hours + "h " + minutes + "m remaining";
        return minutes + "m remaining";
    }

    private int draftListWidth() {
        // At least 150 px, otherwise 5/11 of the content width (203 px when contentW is 448).
        return Math.max(150, contentW * 5 / 11);
    }

    /**
     * Leaves 20 px at the top of the column for the category buttons.
     */
    private int draftListTop() {
        return contentY + 20;
    }

    private int draftListBottom() {
        // The list shortens by the description height only while a term is selected.
        return contentY + contentH - (draftType == null ? 0 : DRAFT_DESCRIPTION_H);
    }

    private int draftRowSpacing() {
        return ROW_HEIGHT;
    }

    private int draftListContentHeight() {
        return draftTypesInCategory().size() * draftRowSpacing();
    }

    /**
     * Keeps scroll between 0 and the overflow. For example, scroll 80 with content 260 and
     * viewport 200 becomes 60; content shorter than the viewport always gives 0.
     */
    private static int clampScroll(int scroll, int contentHeight, int viewportHeight) {
        return Math.max(0, Math.min(scroll, Math.max(0, contentHeight - viewportHeight)));
    }

    /**
     * Filters in the order availableTypes returns; click indices in mouseClicked rely on that same
     * order.
     */
    private List<TreatyTermType> draftTypesInCategory() {
        List<TreatyTermType> types = new ArrayList<>();
        for (TreatyTermType type : PeacetimeTreatyService.availableTypes()) {
            if (type.category == draftCategory) types.add(type);
        }
        return types;
    }

    private static String shortCategory(TreatyTermType.Category category) {
        // Exhaustive over the categories, so adding a category without a label here will not
        // compile.
        return switch (category) {
            case TERRITORIAL -> "Land";
            case ECONOMIC -> "Trade";
            case MILITARY -> "War";
            case SOVEREIGNTY -> "Rule";
        };
    }

    /**
     * Draws the term list for the chosen category in the left column and, when a term is selected,
     * its wrapped description below a divider.
     */
    private void renderClausePicker(GuiGraphics graphics, int listW) {
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, listW, contentH);
        int descriptionTop = draftListBottom();
        int spacing = draftRowSpacing();
        int top = draftListTop();
        int viewportH = descriptionTop - top;
        draftListScroll = clampScroll(draftListScroll, draftListContentHeight(), viewportH);
        FTBGuiUtils.drawScrollbar(graphics, contentX, top, listW, viewportH, draftListContentHeight(),
                draftListScroll);
        int y = top - draftListScroll;
        for (TreatyTermType type : draftTypesInCategory()) {
            // Only rows that fit whole above the description area are drawn.
            if (y + spacing > descriptionTop) break;
            if (y >= top) {
                if (type == draftType) {
                    graphics.fill(contentX + 1, y, contentX + listW - 1, y + spacing, 0x55D9A441);
                }
                graphics.drawString(font, fitText(type.displayName, listW - 8), contentX + 4,
                        y + (spacing - 8) / 2, type == draftType ? 0xFFEDE3D2 : 0xFFA9997F);
            }
            y += spacing;
        }
        if (draftType == null) return;

        graphics.fill(contentX + 1, descriptionTop, contentX + listW - 1, descriptionTop + 1, 0xFF4A3A2B);
        int dy = descriptionTop + 3;
        String text = draftType.description
                + (draftType.needsDays() ? " Leave Days blank for no end date." : "");
        List<String> lines = wrapText(text, listW - 8);
        for (String line : lines) {
            // When the description overflows the panel, a single "..." replaces the rest.
            if (dy + 10 > contentY + contentH) {
                graphics.drawString(font, "...", contentX + 4, dy, 0xFF6B6152);
                break;
            }
            graphics.drawString(font, line, contentX + 4, dy, 0xFF6B6152);
            dy += 10;
        }
    }

    /**
     * Greedy wrap by rendered width. A word wider than maxWidth still gets a line of its own,
     * unbroken. Splitting on single spaces means double spaces produce empty words.
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // The non-empty check stops the first word of a line from ever being pushed onto a new
            // line on its own.
            if (font.width(candidate) > maxWidth && !line.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return lines;
    }

    private void renderDraft(GuiGraphics graphics) {
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, contentW, contentH);
        List<PeacetimeTreatyInfo> tables = ClientObligations.peacetimeTreaties();
        if (tables.isEmpty()) {
            int y = contentY + 6;
            graphics.drawString(font, "No treaty talks in progress.", contentX + 6, y, 0xFFA9997F);
            y += 14;
            for (String line : new String[] {
                    "Name the nations below (comma-separated) and call the talks.",
                    "Agreeing to talk commits nobody to anything - the table just opens.",
                    "Once everyone is seated, any party can write clauses against any other.",
                    "The treaty takes effect only when every nation has signed." }) {
                graphics.drawString(font, fitText(line, contentW - 12), contentX + 6, y, 0xFFA9997F);
                y += 11;
            }
            return;
        }
        // Uses the same floorMod index as buildDraft, so the text matches the buttons for that
        // table.
        PeacetimeTreatyInfo table = tables.get(Math.floorMod(draftTableIndex, tables.size()));
        int textX = contentX, textW = contentW;
        // The term picker and its column appear only while talks are open; otherwise the text
        // takes the full width.
        if (table.open()) {
            int listW = draftListWidth();
            renderClausePicker(graphics, listW);
            textX = contentX + listW + 6;
            textW = (contentX + contentW) - textX;
        }
        int y = contentY + 4;
        String phase = !table.open()
                ? "gathering - waiting for everyone to agree to talk"
                : table.iSigned() ? "open - you have signed" : "open - write clauses, then sign";
        graphics.drawString(font, fitText(table.name().isEmpty() ? "Treaty talks" : table.name(), textW - 12),
                textX + 6, y, 0xFFD9A441);
        y += 10;
        for (String line : wrapText(phase, textW - 16)) {
            graphics.drawString(font, line, textX + 6, y, 0xFFA9997F);
            y += 10;
        }
        y += 3;
        for (String participant : table.participants()) {
            // Stops drawing once a line would cross the panel bottom; everything after it is cut
            // off.
            if (y + 10 > contentY + contentH) return;
            // Colour is chosen by substring, testing "signed" before "not yet".
            graphics.drawString(font, fitText("  " + participant, textW - 12), textX + 6, y,
                    participant.contains("signed") ? 0xFF7A9A5B
                            : participant.contains("not yet") ? 0xFF6B6152 : 0xFFEDE3D2);
            y += 10;
        }
        y += 4;
        if (!table.open()) {
            graphics.drawString(font, fitText("Clauses can be written once everyone has agreed to talk.",
                    textW - 12), textX + 6, y, 0xFFA9997F);
            return;
        }
        if (table.clauses().isEmpty()) {
            graphics.drawString(font, "No clauses written yet.", textX + 6, y, 0xFF6B6152);
            return;
        }
        for (String clause : table.clauses()) {
            boolean firstLine = true;
            for (String line : wrapText(clause, textW - 20)) {
                if (y + 10 > contentY + contentH) return;
                graphics.drawString(font, (firstLine ? "  - " : "     ") + line, textX + 6, y, 0xFFA9997F);
                firstLine = false;
                y += 10;
            }
        }
    }

    /**
     * Like remainingText but prefixed with "in", and a time already passed reads "now". For
     * example, 150,000 ms left reads "in 2m".
     */
    private static String untilText(long at) {
        long remaining = at - System.currentTimeMillis();
        if (remaining <= 0) return "now";
        long days = remaining / 86_400_000L;
        long hours = (remaining % 86_400_000L) / 3_600_000L;
        long minutes = (remaining % 3_600_000L) / 60_000L;
        if (days > 0) return "in " + days + "d " + hours + "h";
        if (hours > 0) return "in " + hours + "h " + minutes + "m";
        return "in " + minutes + "m";
    }

    private static String stripNamespace(String itemId) {
        return itemId.startsWith("minecraft:") ? itemId.substring("minecraft:".length()) : itemId;
    }

    /**
     * Order of the kinds matches the order myTariffRows appends them.
     */
    private enum MyTariffKind { NATION_TARIFF, NATION_SANCTION, ITEM_TARIFF, ITEM_SANCTION }

    private record MyTariffRow(MyTariffKind kind, String key, double percent) {
    }

    /**
     * Builds the second column in a fixed order: nation tariffs, sanctioned nations, item tariffs,
     * then banned items. For item tariffs, the entry's nationName field supplies the item id.
     */
    private List<MyTariffRow> myTariffRows(SyncEconomyDataS2CPayload data) {
        List<MyTariffRow> rows = new ArrayList<>();
        for (TariffEntry entry : data.tariffs()) {
            rows.add(new MyTariffRow(MyTariffKind.NATION_TARIFF, entry.nationName(), entry.percent()));
        }
        for (String sanctioned : data.sanctionedNations()) {
            rows.add(new MyTariffRow(MyTariffKind.NATION_SANCTION, sanctioned, 0));
        }
        for (TariffEntry item : data.itemTariffs()) {
            rows.add(new MyTariffRow(MyTariffKind.ITEM_TARIFF, item.nationName(), item.percent()));
        }
        for (String bannedItem : data.itemSanctions()) {
            rows.add(new MyTariffRow(MyTariffKind.ITEM_SANCTION, bannedItem, 0));
        }
        return rows;
    }

    /**
     * Nation rows compare with selectedNation; item rows compare with the untrimmed search box
     * text.
     */
    private boolean isRowSelected(MyTariffRow row) {
        return switch (row.kind()) {
            case NATION_TARIFF, NATION_SANCTION -> row.key().equals(selectedNation);
            case ITEM_TARIFF, ITEM_SANCTION -> itemSearchBox != null
                    && row.key().equals(itemSearchBox.getValue());
        };
    }

    /**
     * Copies a clicked row into the inputs so its action buttons target it. Tariff rows also load
     * their rate into the matching percent box, formatted by fmt.
     */
    private void selectMyTariffRow(MyTariffRow row) {
        switch (row.kind()) {
            case NATION_TARIFF -> {
                selectedNation = row.key();
                if (tariffPercentBox != null) tariffPercentBox.setValue(fmt(row.percent()));
            }
            case NATION_SANCTION -> selectedNation = row.key();
            case ITEM_TARIFF -> {
                if (itemSearchBox != null) itemSearchBox.setValue(row.key());
                if (itemTariffPercentBox != null) itemTariffPercentBox.setValue(fmt(row.percent()));
            }
            case ITEM_SANCTION -> {
                if (itemSearchBox != null) itemSearchBox.setValue(row.key());
            }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab completes the search to the first suggestion while the search box has focus.
        // Otherwise the key goes to the default handling, such as focus cycling.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_TAB && itemSearchBox != null
                && itemSearchBox.isFocused() && !itemSuggestions.isEmpty()) {
            itemSearchBox.setValue(itemSuggestions.get(0));
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        boolean overContent = mouseX >= contentX && mouseX <= contentX + contentW
                && mouseY >= contentY && mouseY <= contentY + contentH;
        if (overContent) {
            // One wheel notch moves 18 px; scrolling up, which gives a positive scrollY, lowers
            // the offset toward the top.
            int delta = (int) (scrollY * ROW_HEIGHT);
            switch (tab) {
                case OBLIGATIONS -> {
                    // Only floored here; the upper clamp happens in buildObligations and at
                    // render time against the current list height. The rebuild moves the
                    // Collect and Deliver buttons with their rows.
                    obligationsScroll = Math.max(0, obligationsScroll - delta);
                    rebuild();
                    return true;
                }
                case TREATIES -> {
                    // No rebuild is needed because the Treaties buttons do not move with the list.
                    treatiesScroll = Math.max(0, treatiesScroll - delta);
                    return true;
                }
                case DRAFT -> {
                    // Only the term list column scrolls. Elsewhere the event falls through to the
                    // default handling.
                    if (mouseX <= contentX + draftListWidth()) {
                        draftListScroll = Math.max(0, draftListScroll - delta);
                        return true;
                    }
                }
                default -> {}
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (tab == Tab.DRAFT) {
            int listW = draftListWidth();
            int top = draftListTop();
            if (mouseX >= contentX && mouseX <= contentX + listW && mouseY >= top && mouseY < draftListBottom()) {
                // Maps the click to a row by adding the scroll offset. For example, a click 40 px
                // below the top with scroll 18 gives (40 + 18) / 18 = index 3.
                int index = (int) ((mouseY - top + draftListScroll) / draftRowSpacing());
                List<TreatyTermType> types = draftTypesInCategory();
                if (index >= 0 && index < types.size()) {
                    draftType = types.get(index);
                    // A new term type starts with no chunks picked, and the rebuild swaps in its
                    // input fields.
                    ClientMapPlacement.forgetTreatySelection();
                    UISoundManager.playListSelect();
                    rebuild();
                    return true;
                }
            }
        }
        if (tab == Tab.TARIFFS) {
            int colW = tariffColW();
            int listY = tariffListY();
            int listBottom = listY + tariffListH();
            SyncEconomyDataS2CPayload data = ClientEconomyGuiState.data();
            int col3X = tariffColX(2);
            // Suggestions are tested first; a click in the item column outside any suggestion row
            // falls through to the checks below.
            if (itemSearchBox != null && mouseX >= col3X && mouseX <= col3X + colW
                    && mouseY >= itemSuggestionsY() && mouseY <= listBottom) {
                int index = (int) ((mouseY - itemSuggestionsY()) / ROW_HEIGHT);
                if (index >= 0 && index < Math.min(itemSuggestions.size(), itemSuggestionRowsVisible())) {
                    itemSearchBox.setValue(itemSuggestions.get(index));
                    UISoundManager.playListSelect();
                    return true;
                }
            }
            if (mouseX >= contentX && mouseX <= contentX + colW && mouseY >= listY && mouseY <= listBottom) {
                // Subtracts the 2 px top inset used when drawing, so a click 20 px below listY
                // lands on index 1.
                int index = (int) ((mouseY - listY - 2) / (double) ROW_HEIGHT);
                List<NationSummary> nations = data.nations();
                if (index >= 0 && index < nations.size()) {
                    selectedNation = nations.get(index).name();
                    UISoundManager.playListSelect();
                    return true;
                }
            }
            int col2X = tariffColX(1);
            if (mouseX >= col2X && mouseX <= col2X + colW && mouseY >= listY && mouseY <= listBottom) {
                int index = (int) ((mouseY - listY - 2) / (double) ROW_HEIGHT);
                List<MyTariffRow> rows = myTariffRows(data);
                if (index >= 0 && index < rows.size()) {
                    selectMyTariffRow(rows.get(index));
                    UISoundManager.playListSelect();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returns def for null, blank or unparseable text; other input is trimmed before parsing.
     */
    private static double parseOrDefault(String s, double def) {
        try { return s == null || s.isBlank() ? def : Double.parseDouble(s.trim()); }
        catch (NumberFormatException e) { return def; }
    }

    private static String fmt(double amount) {
        // Always two decimals with a dot, whatever the client's locale, since boxes seeded from
        // this are read back by parseOrDefault: 12.5 becomes "12.50".
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    /**
     * Keeps text within maxWidth by cutting it and adding "..."; a non-positive width gives an
     * empty string.
     */
    private String fitText(String text, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    /**
     * Draws the panel body, then the header strip, the gold rule under it, the centred title, the
     * outline and a faint top highlight, with later fills painting over earlier ones.
     */
    private void drawFrame(GuiGraphics graphics) {
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE81C1714);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xF4292019);
        graphics.fill(panelX, panelY + HEADER_H, panelX + panelW, panelY + HEADER_H + 1, 0xFFD9A441);
        String titleText = title.getString();
        graphics.drawString(font, titleText, panelX + (panelW - font.width(titleText)) / 2, panelY + 9, 0xFFEDE3D2);
        graphics.renderOutline(panelX, panelY, panelW, panelH, 0xFF5B4632);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, 0x2EF0DEC0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
