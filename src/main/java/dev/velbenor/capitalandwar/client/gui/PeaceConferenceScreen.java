/*
 * Client screen for a war's peace talks: a victor's priced demands during an active conference, or
 * a free negotiated settlement when none is active, plus treaty obligations owed either way. It
 * reads cached server state from ClientPeaceConferenceState, ClientObligations and
 * ClientMarketState and sends player choices back as C2S payloads. init computes the layout and
 * then calls rebuild, which clears every widget and re-adds buttons and text boxes for the current
 * tab, while render draws all text and lists on top each frame. The tab, category, clause, target
 * nation, form values and scroll offsets are static, so they outlive each rebuild and each
 * reopening of the screen.
 */
package dev.velbenor.capitalandwar.client.gui;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.client.ClientMapPlacement;
import dev.velbenor.capitalandwar.client.ClientMarketState;
import dev.velbenor.capitalandwar.client.ClientObligations;
import dev.velbenor.capitalandwar.client.ClientPeaceConferenceState;
import dev.velbenor.capitalandwar.client.ClientTreatySelection;
import dev.velbenor.capitalandwar.network.payload.ConferenceActionC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ConferenceBidInfo;
import dev.velbenor.capitalandwar.network.payload.ConferenceParticipantInfo;
import dev.velbenor.capitalandwar.network.payload.DeliverObligationC2SPayload;
import dev.velbenor.capitalandwar.network.payload.MarketEntryInfo;
import dev.velbenor.capitalandwar.network.payload.ObligationInfo;
import dev.velbenor.capitalandwar.network.payload.PlaceConferenceBidC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestMarketSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestWarSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncPeaceConferenceS2CPayload;
import dev.velbenor.capitalandwar.util.PosCodec;
import dev.velbenor.capitalandwar.war.peace.TreatyTermType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The treaty dialogue: what the victor demands, the Warscore pools on both
 * sides, and the papers enforcing what was signed.
 */
public class PeaceConferenceScreen extends Screen {

    /**
     * Layout constants shared by building and rendering. ROW_H sets the list row height, the
     * mouse-wheel step and the click-to-row mapping at once, so changing it moves all three.
     * FORM_TOP_OFFSET places the first form widget below contentY and also bounds the clause
     * description drawn above it.
     */
    private static final int HEADER_H = 26;
    private static final int ACTION_BAR_H = 24;
    private static final int ROW_H = 18;
    private static final int TAB_RAIL_W = 72;
    private static final int FORM_TOP_OFFSET = 46;

    private enum Tab { TERMS, TREATY, SETTLEMENT, PAYMENTS }

    /**
     * Static so the chosen tab persists across openings; rebuild moves it off any tab that does
     * not fit the current conference state.
     */
    private static Tab tab = Tab.TERMS;
    private static TreatyTermType.Category category = TreatyTermType.Category.TERRITORIAL;
    /**
     * Null means no clause is chosen; the form and the Add buttons are then skipped and the form
     * pane shows a prompt.
     */
    private static TreatyTermType selectedTerm;
    /**
     * Holds one of data.defeatedNations() or null; init validates it and mouseClicked cycles it.
     * submitTerm sends nothing while it is null.
     */
    private static String targetNation;

    /* Form state, kept across openings of the screen. */
    private static String goodsItemId = "minecraft:iron_ingot";
    /**
     * The box responders clamp these values: amount to 1..2304, rate to 1..100 and days to
     * 0..3650, with 0 standing for a blank days box.
     */
    private static int goodsAmount = 64;
    private static double ratePercent = 10.0;
    private static int durationDays = 0;
    /* Scroll positions survive rebuilds; rebuild re-places every widget. */
    private static int termsScroll = 0;
    private static int treatyScroll = 0;
    private static int settlementScroll = 0;

    /**
     * Computed in init from the window size; every build and render method reads them, so init
     * must run before rebuild.
     */
    private int panelX, panelY, panelW, panelH;
    private int contentX, contentY, contentW, contentH;
    /**
     * actionY is the top of the first of two action bars at the panel bottom; actionY2 is the
     * second bar, 2 px below the first.
     */
    private int actionY;
    private int actionY2;

    private FTBStyledTextBox itemBox;
    private FTBStyledTextBox amountBox;
    private FTBStyledTextBox rateBox;
    private FTBStyledTextBox durationBox;
    /**
     * Up to five item ids, recomputed on every edit of the item box and listed under the form by
     * renderTerms.
     */
    private List<String> itemSuggestions = List.of();

    public PeaceConferenceScreen() {
        super(Component.literal("Peace Conference"));
    }

    @Override
    protected void init() {
        // Worked example for an 800x600 window: panelW = min(460, 780) = 460 and panelH = 300, so
        // panelX = 170. contentW = 460 - 72 - 20 = 368, contentY = panelY + 48, actionY = panelY +
        // 300 - 48 - 8 = panelY + 244, and contentH = 244 - 48 - 6 = 190.
        panelW = Math.min(460, width - 20);
        panelH = Math.min(300, height - 20);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        contentX = panelX + TAB_RAIL_W + 12;
        contentY = panelY + HEADER_H + 22;
        contentW = panelW - TAB_RAIL_W - 20;
        actionY = panelY + panelH - ACTION_BAR_H * 2 - 8;
        actionY2 = actionY + ACTION_BAR_H + 2;
        contentH = actionY - contentY - 6;

        // A remembered target that is no longer defeated is dropped along with its map chunk
        // selection, and the first defeated nation becomes the target. With no defeated nations
        // the target stays null.
        SyncPeaceConferenceS2CPayload data = ClientPeaceConferenceState.data();
        if (targetNation != null && !data.defeatedNations().contains(targetNation)) {
            targetNation = null;
            ClientMapPlacement.forgetTreatySelection();
        }
        if (targetNation == null && !data.defeatedNations().isEmpty()) {
            targetNation = data.defeatedNations().get(0);
        }

        // Asks for fresh market prices, which feed the cost estimate and item suggestions, and
        // fresh war data. The screen builds at once from whatever is already cached.
        PacketDistributor.sendToServer(RequestMarketSyncC2SPayload.INSTANCE);
        PacketDistributor.sendToServer(RequestWarSyncC2SPayload.INSTANCE);
        rebuild();
    }

    /** Re-lays out the widgets after fresh conference data arrives. */
    public void onDataUpdated() {
        // Only rebuilds, not init, so the layout and the static form values stay as they are.
        rebuild();
    }

    /**
     * Whether a negotiated settlement is still in play, even when no
     * conference is active.
     */
    private static boolean settlementTrackLive(SyncPeaceConferenceS2CPayload data) {
        // True while the player may draft a proposal, must answer one, or a proposal is on record.
        return data.canProposeSettlement() || data.mustAnswerSettlement()
                || !data.settlementTerms().isEmpty();
    }

    private void rebuild() {
        // clearWidgets removes every button and text box, so each build method re-adds its own.
        // The text boxes are recreated from the static form fields, which is why their responders
        // write straight into those fields.
        clearWidgets();
        SyncPeaceConferenceS2CPayload data = ClientPeaceConferenceState.data();
        /* Move off tabs that don't apply to the current conference state
           before building. */
        if (data.active() && tab == Tab.SETTLEMENT) tab = Tab.TERMS;
        else if (!data.active() && tab == Tab.TREATY) tab = Tab.SETTLEMENT;
        /* While a conference is active only victors write terms. */
        if (data.active() && !data.iAmVictor() && tab == Tab.TERMS) tab = Tab.TREATY;

        buildTabs();
        // With nothing in session, only the tab rail is built unless Payments is open; render then
        // shows the "not in session" message instead.
        if (!data.active() && !settlementTrackLive(data) && tab != Tab.PAYMENTS) return;
        switch (tab) {
            case TERMS -> buildTermsWidgets(data);
            case TREATY -> buildTreatyWidgets(data);
            case SETTLEMENT -> buildSettlementWidgets(data);
            case PAYMENTS -> buildPaymentWidgets();
        }
    }

    private void buildTabs() {
        int x = panelX + 6;
        int y = panelY + HEADER_H + 8;
        SyncPeaceConferenceS2CPayload state = ClientPeaceConferenceState.data();
        // Outside a conference anyone may draft terms for a proposal; inside one only victors get
        // the Terms tab, and others see only Treaty and Payments.
        boolean whitePeace = !state.active();
        boolean canWriteTerms = whitePeace || state.iAmVictor();
        Tab[] tabs;
        String[] labels;
        if (whitePeace) {
            tabs = new Tab[]{Tab.TERMS, Tab.SETTLEMENT, Tab.PAYMENTS};
            labels = new String[]{"Terms", "Proposal", "Payments"};
        } else if (canWriteTerms) {
            tabs = new Tab[]{Tab.TERMS, Tab.TREATY, Tab.PAYMENTS};
            labels = new String[]{"Terms", "Treaty", "Payments"};
        } else {
            tabs = new Tab[]{Tab.TREATY, Tab.PAYMENTS};
            labels = new String[]{"Treaty", "Payments"};
        }
        // Buttons stack 20 px apart down the rail, and the current tab is drawn in brass.
        for (int i = 0; i < tabs.length; i++) {
            // Copied per iteration so each button's lambda switches to its own tab.
            Tab target = tabs[i];
            addRenderableWidget(new FTBStyledButton(x, y + i * 20, TAB_RAIL_W, 18,
                    Component.literal(labels[i]), b -> switchTab(target),
                    tab == target ? FTBGuiConstants.ACCENT_BRASS : FTBGuiConstants.BTN_BG_DEFAULT));
        }
    }

    private void switchTab(Tab newTab) {
        tab = newTab;
        UISoundManager.playTabSwitch();
        rebuild();
    }

    // ── Tab: Terms (the victor's demands) ────────────────────────────────────

    private void buildTermsWidgets(SyncPeaceConferenceS2CPayload data) {
        int x = contentX;
        // The left list width is split evenly across the four categories: with listW 184, (184 -
        // 6) / 4 = 44 px each, drawn 42 wide to leave a gap.
        int catW = (termsListW() - 6) / TreatyTermType.Category.values().length;
        for (TreatyTermType.Category cat : TreatyTermType.Category.values()) {
            addRenderableWidget(new FTBStyledButton(x, contentY - 16, catW - 2, 14,
                    Component.literal(shortCategory(cat)), b -> {
                // The clause and scroll are reset because row indices refer to the newly chosen
                // category's list.
                category = cat; selectedTerm = null; termsScroll = 0; rebuild();
            }, category == cat ? FTBGuiConstants.ACCENT_COPPER : FTBGuiConstants.BTN_BG_DEFAULT));
            x += catW;
        }

        /* Lets a victor hand the turn on to the other participants. */
        if (data.iAmVictor() && data.participants().size() > 1) {
            addRenderableWidget(new FTBStyledButton(contentX + 154, actionY, 120, 20,
                    Component.literal("Pass Turn"), b -> action("PASS")));
        }

        // Past this point the clause form is built, only for a selected clause and for a victor or
        // a player who may draft a proposal.
        if (selectedTerm == null || (!data.iAmVictor() && !data.canProposeSettlement())) return;

        /* The form sits in the right half; the half-width is what the labels
           and widgets have to fit inside. */
        int paneX = contentX + contentW / 2 + 6;
        int paneW = (contentX + contentW) - paneX;
        int formY = contentY + FORM_TOP_OFFSET;
        // Chunk and item forms exclude each other; rate and days boxes are added independently. A
        // days box sits at formY + 20 under a rate box, at formY + 40 under the two chunk buttons,
        // and at formY otherwise.
        if (selectedTerm.needsChunks()) {
            int w = Math.min(150, paneW - 8);
            int bx = paneX + (paneW - w) / 2;
            addRenderableWidget(new FTBStyledButton(bx, formY, w, 18,
                    Component.literal("Pick Chunks (" + ClientTreatySelection.size() + ")"), b -> {
                UISoundManager.playButtonClick();
                // Hands chunk picking to the map placement flow with the war id, clause name and
                // current target.
                ClientMapPlacement.beginPeaceDemand(data.warId(), selectedTerm.name(), targetNation);
            }, FTBGuiConstants.ACCENT_BRASS));
            addRenderableWidget(new FTBStyledButton(bx, formY + 20, w, 18,
                    Component.literal("Clear Selection"), b -> {
                ClientMapPlacement.forgetTreatySelection(); rebuild();
            }));
        } else if (selectedTerm.needsItem()) {
            int w = Math.min(150, paneW - 8);
            int bx = paneX + (paneW - w) / 2;
            itemBox = new FTBStyledTextBox(font, bx, formY, w, 16, Component.literal("Item"));
            itemBox.setValue(goodsItemId);
            // Every edit recomputes suggestions and may adopt a valid id; the call below fills the
            // list for the stored id when the form is built.
            itemBox.setResponder(this::refreshItemSuggestions);
            addRenderableWidget(itemBox);
            int aw = Math.min(60, paneW - 8);
            amountBox = new FTBStyledTextBox(font, paneX + (paneW - aw) / 2, formY + 20, aw, 16,
                    Component.literal("Amount"));
            amountBox.setValue(String.valueOf(goodsAmount));
            amountBox.setResponder(v -> {
                // Non-numeric input keeps the previous amount; "5000" becomes 2304 and "0" becomes
                // 1.
                try { goodsAmount = Math.max(1, Math.min(2304, Integer.parseInt(v.trim()))); }
                catch (NumberFormatException ignored) {}
            });
            addRenderableWidget(amountBox);
            refreshItemSuggestions(goodsItemId);
        }
        if (selectedTerm.needsPercent()) {
            int w = Math.min(60, paneW - 8);
            rateBox = new FTBStyledTextBox(font, paneX + (paneW - w) / 2, formY, w, 16,
                    Component.literal("Rate"));
            // Shows only the whole part, so a stored 12.5 appears as "12".
            rateBox.setValue(String.valueOf((int) ratePercent));
            rateBox.setResponder(v -> {
                try { ratePercent = Math.max(1, Math.min(100, Double.parseDouble(v.trim()))); }
                catch (NumberFormatException ignored) {}
            });
            addRenderableWidget(rateBox);
        }
        if (selectedTerm.needsDays()) {
            int dw = Math.min(60, paneW - 8);
            durationBox = new FTBStyledTextBox(font, paneX + (paneW - dw) / 2,
                    selectedTerm.needsPercent() ? formY + 20 : selectedTerm.needsChunks() ? formY + 40 : formY, dw, 16,
                    Component.literal("Days"));
            // A stored 0 shows an empty box with the "Days" hint, and clearing the box stores 0
            // again.
            durationBox.setValue(durationDays > 0 ? String.valueOf(durationDays) : "");
            durationBox.setHint(Component.literal("Days"));
            durationBox.setResponder(v -> {
                if (v.isBlank()) { durationDays = 0; return; }
                try { durationDays = Math.max(0, Math.min(3650, Integer.parseInt(v.trim()))); }
                catch (NumberFormatException ignored) {}
            });
            addRenderableWidget(durationBox);
        }

        // Affordability is fixed when the button is built; typing in the form boxes does not
        // rebuild, so the label and the captured flag can lag the estimate until the next rebuild.
        boolean affordable = estimateCost() <= data.myRemainingWarscore();
        if (data.iAmVictor()) {
            addRenderableWidget(new FTBStyledButton(contentX, actionY, 150, 20,
                    Component.literal(affordable ? "Add Clause" : "Not Enough Warscore"), b -> {
                if (!affordable) { UISoundManager.playError(); return; }
                UISoundManager.playButtonClick();
                submitTerm(data, false);
            }, affordable ? FTBGuiConstants.STATUS_ACTIVE : FTBGuiConstants.BTN_BG_DEFAULT));
        }
        /* A victor's clause is a priced demand; a proposal clause is free. */
        if (data.canProposeSettlement() && !data.settlementSubmitted()) {
            addRenderableWidget(new FTBStyledButton(
                    contentX + (data.iAmVictor() ? 154 : 0), actionY, 150, 20,
                    Component.literal("Add to Proposal"), b -> {
                UISoundManager.playButtonClick();
                submitTerm(data, true);
            }, FTBGuiConstants.ACCENT_BRASS));
        }
    }

    // ── Tab: Settlement (negotiated terms) ──────────────────────────────────

    private void buildSettlementWidgets(SyncPeaceConferenceS2CPayload data) {
        // The answering side gets only Accept and Reject, both sent as conference actions.
        if (data.mustAnswerSettlement()) {
            addRenderableWidget(new FTBStyledButton(contentX, actionY, 150, 20,
                    Component.literal("Accept Peace"), b -> {
                UISoundManager.playPeaceAgreement(); action("SETTLE_ACCEPT");
            }, FTBGuiConstants.STATUS_ACTIVE));
            addRenderableWidget(new FTBStyledButton(contentX + 154, actionY, 150, 20,
                    Component.literal("Reject - Resume War"), b -> {
                UISoundManager.playWarDeclare(); action("SETTLE_REJECT");
            }, FTBGuiConstants.STATUS_WAR));
            return;
        }
        if (!data.canProposeSettlement()) return;
        if (data.settlementSubmitted()) return;
        // Send and Clear appear only once the unsent draft has at least one clause.
        if (!data.settlementTerms().isEmpty()) {
            addRenderableWidget(new FTBStyledButton(contentX, actionY, 150, 20,
                    Component.literal("Send Proposal"), b -> {
                UISoundManager.playButtonClick(); action("SETTLE_SUBMIT");
            }, FTBGuiConstants.ACCENT_COPPER));
            addRenderableWidget(new FTBStyledButton(contentX + 154, actionY, 110, 20,
                    Component.literal("Clear Draft"), b -> {
                UISoundManager.playButtonClick(); action("SETTLE_CLEAR");
            }));
        }
    }

    // ── Tab: Treaty (log + commitments) ──────────────────────────────────────

    private void buildTreatyWidgets(SyncPeaceConferenceS2CPayload data) {
        // Label, action and colour follow iConfirmed at build time; a data update rebuilds them.
        if (data.iAmVictor()) {
            addRenderableWidget(new FTBStyledButton(contentX, actionY, 140, 20,
                    Component.literal(data.iConfirmed() ? "Withdraw Signature" : "Sign Treaty"),
                    b -> action(data.iConfirmed() ? "UNSIGN" : "CONFIRM"),
                    data.iConfirmed() ? FTBGuiConstants.STATUS_WAR : FTBGuiConstants.STATUS_ACTIVE));
        }
        if (data.canOfferWhitePeace()) {
            // Captured so the click sends whichever action matched the label shown.
            boolean offered = data.iOfferedWhitePeace();
            addRenderableWidget(new FTBStyledButton(contentX + 144, actionY, 170, 20,
                    Component.literal(offered ? "Withdraw White Peace" : "Offer White Peace"),
                    b -> action(offered ? "WHITE_PEACE_WITHDRAW" : "WHITE_PEACE")));
        }
    }

    // ── Tab: Payments (obligations you can deliver now) ──────────────────────

    private void buildPaymentWidgets() {
        // Buttons start 10 px below renderPayments' first heading and step the same 26 px, so each
        // sits level with its row's detail line. y advances for every obligation, and a button is
        // added for an owed row only while that row fits above the action bar.
        int y = contentY + 14;
        for (ObligationInfo obligation : ClientObligations.obligations()) {
            if (!obligation.owedByMe() || y + ROW_H < actionY) {
                if (obligation.owedByMe()) {
                    addRenderableWidget(new FTBStyledButton(contentX + contentW - 110, y, 110, 16,
                            Component.literal("Deliver Carried"), b -> {
                        UISoundManager.playButtonClick();
                        // Only the item id is sent; what gets delivered is decided from it.
                        PacketDistributor.sendToServer(new DeliverObligationC2SPayload(
                                obligation.itemId()));
                    }, FTBGuiConstants.ACCENT_COPPER));
                }
            }
            y += 26;
        }
    }

    /**
     * No-op without a clause or target. The quantity slot is shared: it carries days for day-based
     * clauses, the goods amount for item clauses and 0 otherwise, so 30 days sends 30 and 64
     * ingots sends 64. The rate is sent for every clause, and the chunk selection is cleared after
     * sending.
     */
    private void submitTerm(SyncPeaceConferenceS2CPayload data, boolean settlement) {
        if (selectedTerm == null || targetNation == null) return;
        List<String> chunks = new ArrayList<>();
        if (selectedTerm.needsChunks()) {
            for (ChunkDimPos pos : ClientTreatySelection.chunks()) chunks.add(PosCodec.encode(pos));
        }
        PacketDistributor.sendToServer(new PlaceConferenceBidC2SPayload(
                data.warId(), selectedTerm.name(), targetNation, chunks, goodsItemId,
                selectedTerm.needsDays() ? durationDays : (selectedTerm.needsItem() ? goodsAmount : 0),
                ratePercent, settlement));
        ClientMapPlacement.forgetTreatySelection();
    }

    /**
     * Every conference action goes out with the current war id and a fixed 0 as its third value.
     */
    private void action(String action) {
        UISoundManager.playButtonClick();
        PacketDistributor.sendToServer(new ConferenceActionC2SPayload(
                ClientPeaceConferenceState.data().warId(), action, 0));
    }

    /**
     * Market entries come first, matching the id or display name, or all entries when the query is
     * blank; then registry ids containing the query, skipping ones already listed. The list is
     * capped at five, and a blank query adds nothing from the registry. Only a query with a colon
     * that parses to a registered item replaces goodsItemId, so "iron" keeps the old id while
     * "minecraft:gold_ingot" is adopted.
     */
    private void refreshItemSuggestions(String query) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        for (MarketEntryInfo entry : ClientMarketState.entries()) {
            if (matches.size() >= 5) break;
            if (!needle.isEmpty() && !entry.itemId().contains(needle)
                    && !entry.displayName().toLowerCase(Locale.ROOT).contains(needle)) continue;
            matches.add(entry.itemId());
        }
        for (ResourceLocation key : BuiltInRegistries.ITEM.keySet()) {
            if (matches.size() >= 5) break;
            String id = key.toString();
            if (!needle.isEmpty() && id.contains(needle) && !matches.contains(id)) matches.add(id);
        }
        itemSuggestions = matches;
        ResourceLocation parsed = needle.contains(":") ? ResourceLocation.tryParse(needle) : null;
        if (parsed != null && BuiltInRegistries.ITEM.containsKey(parsed)) {
            goodsItemId = needle;
        }
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: the background and frame go first, then the widgets, then the text below.
        // The empty renderBackground override stops super.render from painting over the frame.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        drawFrame(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);

        SyncPeaceConferenceS2CPayload data = ClientPeaceConferenceState.data();
        // Payments render whether or not anything is in session.
        if (tab == Tab.PAYMENTS) {
            renderPayments(graphics);
            return;
        }
        if (!data.active() && !settlementTrackLive(data)) {
            graphics.drawString(font, "No Peace Conference is in session.", contentX, contentY, FTBGuiConstants.TEXT_SECONDARY);
            return;
        }
        renderStatus(graphics, data);
        switch (tab) {
            case TERMS -> renderTerms(graphics, mouseX, mouseY, data);
            case SETTLEMENT -> renderSettlement(graphics, data);
            // Covers the Treaty tab.
            default -> renderTreaty(graphics, data);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render calls this; render already drew the background below the frame.
    }

    /**
     * The proposal transcript beside both sides' Warscore pools.
     */
    private void renderSettlement(GuiGraphics graphics, SyncPeaceConferenceS2CPayload data) {
        // The left half holds the proposal transcript; the right half holds the two Warscore
        // pools.
        int listW = contentW / 2;
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, listW, contentH);
        int y = contentY + 4;
        if (data.settlementTerms().isEmpty()) {
            graphics.drawString(font, "No proposal on the table.", contentX + 4, y, FTBGuiConstants.TEXT_SECONDARY);
            y += 12;
            /* Explain where a proposal is drafted. */
            if (data.canProposeSettlement()) {
                for (String line : wrap("Draft one from the Terms tab with \"Add to Proposal\""
                        + " - clauses there cost no Warscore in a proposal.", listW - 8)) {
                    graphics.drawString(font, line, contentX + 4, y, FTBGuiConstants.TEXT_SECONDARY);
                    y += 10;
                }
            }
        } else {
            String header = data.settlementIsMine() ? "Your proposal" : "Their proposal";
            graphics.drawString(font, header + (data.settlementSubmitted() ? " (sent)" : " (draft)"),
                    contentX + 4, y, FTBGuiConstants.ACCENT_BRASS);
            y += 12;
            // The clamp budgets 20 px per clause; for example, 12 clauses in a 170 px viewport
            // allow up to 70 px of scroll.
            int viewportH = contentY + contentH - y;
            settlementScroll = Math.max(0, Math.min(settlementScroll,
                    Math.max(0, data.settlementTerms().size() * 20 - viewportH)));
            y -= settlementScroll;
            for (ConferenceBidInfo term : data.settlementTerms()) {
                for (String line : wrap(term.summary() + "  (" + term.targetNationName() + ")",
                        listW - 12)) {
                    // Lines scrolled above the panel are skipped but still advance y; the first
                    // line reaching the bottom ends that clause, and later clauses stop at once.
                    if (y + 10 > contentY + contentH) break;
                    if (y >= contentY) {
                        graphics.drawString(font, line, contentX + 4, y, FTBGuiConstants.TEXT_PRIMARY);
                    }
                    y += 10;
                }
            }
            // A footer on the panel's last line says what rejecting does, or that a sent proposal
            // awaits an answer.
            if (data.mustAnswerSettlement()) {
                graphics.drawString(font, fit("Rejecting resumes the war.", listW - 8),
                        contentX + 4, contentY + contentH - 12, FTBGuiConstants.STATUS_WAR);
            } else if (data.settlementSubmitted()) {
                graphics.drawString(font, fit("Waiting on their answer.", listW - 8),
                        contentX + 4, contentY + contentH - 12, FTBGuiConstants.TEXT_SECONDARY);
            }
        }

        int poolX = contentX + listW + 6;
        int poolW = (contentX + contentW) - poolX;
        FTBGuiUtils.drawPanel(graphics, poolX, contentY, poolW, contentH);
        int py = contentY + 4;
        graphics.drawString(font, "Warscore pools", poolX + 4, py, FTBGuiConstants.ACCENT_BRASS);
        py += 12;
        // The same two lists are labelled victors and defeated during a conference, or the two
        // sides of a negotiation otherwise.
        boolean conference = data.active();
        py = renderPool(graphics, conference ? "Victors" : "Your side",
                data.participants(), poolX, py, poolW);
        py += 4;
        renderPool(graphics, conference ? "Defeated" : "Their side",
                data.defeatedParticipants(), poolX, py, poolW);
    }

    private int renderPool(GuiGraphics graphics, String label, List<ConferenceParticipantInfo> pool,
                           int x, int y, int width) {
        // Sums every budget and shows the total truncated, then one line per member with the share
        // as a rounded percent, so 0.333 shows as 33%. Returns the y below the last line drawn for
        // the next pool.
        double total = 0;
        for (ConferenceParticipantInfo p : pool) total += p.budget();
        graphics.drawString(font, label + " - " + (int) total + " total", x + 4, y, FTBGuiConstants.TEXT_PRIMARY);
        y += 11;
        if (pool.isEmpty()) {
            graphics.drawString(font, "  none", x + 4, y, FTBGuiConstants.TEXT_SECONDARY);
            return y + 11;
        }
        for (ConferenceParticipantInfo p : pool) {
            // Stops at the panel bottom, so long pools are cut off.
            if (y + 10 > contentY + contentH) break;
            String line = "  " + p.nationName() + ": "
                    + (int) Math.round(p.share() * 100) + "% (" + (int) p.budget() + ")";
            graphics.drawString(font, fit(line, width - 8), x + 4, y,
                    p.me() ? FTBGuiConstants.ACCENT_BRASS : FTBGuiConstants.TEXT_SECONDARY);
            y += 10;
        }
        return y;
    }

    private void renderStatus(GuiGraphics graphics, SyncPeaceConferenceS2CPayload data) {
        String status;
        // For a victor this reads, for example, "Warscore 120   (your turn)". The line is brass
        // whenever it is the player's turn.
        if (data.iAmVictor()) {
            status = String.format("Warscore %.0f   %s", data.myRemainingWarscore(),
                    data.iConfirmed() ? "(signed)" : data.myTurn() ? "(your turn)" : "(waiting)");
        } else if (!data.active()) {
            status = data.mustAnswerSettlement() ? "Peace proposed to you - accept or reject on the Proposal tab."
                    : "Negotiated peace - no Warscore, any terms, both sides must agree.";
        } else {
            status = data.iAmDefeated() ? "Defeated side - watch the terms and pay what you owe."
                    : "Observing.";
        }
        graphics.drawString(font, status, panelX + 8, panelY + HEADER_H - 11,
                data.myTurn() ? FTBGuiConstants.ACCENT_BRASS : FTBGuiConstants.TEXT_SECONDARY);
        // Right-aligned on the status row; mouseClicked treats that band as a control that cycles
        // the target.
        if (targetNation != null && tab == Tab.TERMS) {
            String against = "vs " + targetNation;
            graphics.drawString(font, against, panelX + panelW - 8 - font.width(against),
                    panelY + HEADER_H - 11, FTBGuiConstants.TEXT_SECONDARY);
        }
    }

    /**
     * The left half used by the clause list; buildTermsWidgets, renderTerms, mouseClicked and
     * mouseScrolled must all agree on it.
     */
    private int termsListW() { return contentW / 2; }

    private static String shortCategory(TreatyTermType.Category category) {
        return switch (category) {
            case TERRITORIAL -> "Land";
            case ECONOMIC -> "Trade";
            case MILITARY -> "War";
            case SOVEREIGNTY -> "Rule";
        };
    }

    private void renderTerms(GuiGraphics graphics, int mouseX, int mouseY, SyncPeaceConferenceS2CPayload data) {
        int listW = termsListW();
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, listW, contentH);
        int contentHeight = termsInCategory().size() * ROW_H;
        // Clamps the scroll so the last row can reach the bottom, counting the 2 px the rows start
        // down. For example, 10 clauses * 18 = 180 px in a 150 px panel allow up to 32.
        termsScroll = Math.max(0, Math.min(termsScroll, Math.max(0, contentHeight + 2 - contentH)));
        FTBGuiUtils.drawScrollbar(graphics, contentX, contentY, listW, contentH, contentHeight, termsScroll);
        // Rows start 2 px down. Rows scrolled above the panel are skipped, and the first row
        // crossing the bottom stops the loop.
        int y = contentY + 2 - termsScroll;
        for (TreatyTermType type : termsInCategory()) {
            if (y + ROW_H > contentY + contentH) break;
            if (y < contentY) { y += ROW_H; continue; }
            // A clause needing a captured capital is locked until the target's capital is in
            // capitalCapturedNations; only a victor's unlocked rows are priced against the
            // remaining Warscore.
            boolean locked = type.requiresCapitalCaptured
                    && !data.capitalCapturedNations().contains(targetNation);
            boolean tooExpensive = !locked && data.iAmVictor()
                    && type.baseCost > data.myRemainingWarscore();
            /* Proposal clauses are free, so only victors can find a row too
               expensive. */
            boolean unavailable = locked || tooExpensive;
            boolean hovered = mouseX >= contentX && mouseX <= contentX + listW
                    && mouseY >= y && mouseY < y + ROW_H;
            if (type == selectedTerm) {
                graphics.fill(contentX + 1, y, contentX + listW - 1, y + ROW_H, FTBGuiConstants.SELECTION_HIGHLIGHT);
            } else if (hovered) {
                graphics.fill(contentX + 1, y, contentX + listW - 1, y + ROW_H, FTBGuiConstants.HOVER_LIGHT);
            }
            int tint = unavailable ? FTBGuiConstants.TEXT_DISABLED : FTBGuiConstants.TEXT_PRIMARY;
            // Victors see a cost column, so their names get 30 px less width.
            boolean priced = data.iAmVictor();
            graphics.drawString(font, fit(type.displayName, listW - (priced ? 40 : 10)),
                    contentX + 4, y + 5, tint);
            if (priced) {
                graphics.drawString(font, String.valueOf(type.baseCost), contentX + listW - 26, y + 5,
                        tooExpensive ? FTBGuiConstants.STATUS_ERROR
                                : locked ? FTBGuiConstants.TEXT_DISABLED : FTBGuiConstants.ACCENT_BRASS);
            }
            y += ROW_H;
        }

        /* Form pane. The description is cut off above the form widgets. */
        int formX = contentX + listW + 6;
        int formW = (contentX + contentW) - formX;
        FTBGuiUtils.drawPanel(graphics, formX, contentY, formW, contentH);
        if (selectedTerm == null) {
            graphics.drawString(font, "Select a clause.", formX + 4, contentY + 6, FTBGuiConstants.TEXT_SECONDARY);
            return;
        }
        int ty = contentY + 4;
        // The description must end 2 px above the form widgets at contentY + FORM_TOP_OFFSET; when
        // the next line will not fit, "..." is drawn in its place.
        int descriptionBottom = contentY + FORM_TOP_OFFSET - 2;
        List<String> lines = wrap(selectedTerm.description, formW - 8);
        for (int i = 0; i < lines.size(); i++) {
            if (ty + 10 > descriptionBottom) {
                graphics.drawString(font, "...", formX + 4, ty, FTBGuiConstants.TEXT_DISABLED);
                break;
            }
            graphics.drawString(font, lines.get(i), formX + 4, ty, FTBGuiConstants.TEXT_SECONDARY);
            ty += 10;
        }
        if (selectedTerm.needsItem() && !itemSuggestions.isEmpty()) {
            // Starts just below the amount box, which spans formY + 20 to formY + 36; the stored
            // id is highlighted.
            int sy = contentY + FORM_TOP_OFFSET + 42;
            for (String id : itemSuggestions) {
                graphics.drawString(font, fit(shortId(id), formW - 8), formX + 4, sy,
                        id.equals(goodsItemId) ? FTBGuiConstants.ACCENT_BRASS : FTBGuiConstants.TEXT_SECONDARY);
                sy += 10;
            }
        }
        // Non-victors only draft proposals, so they see the free note and no cost.
        if (!data.iAmVictor()) {
            graphics.drawString(font, "Free - proposals cost no Warscore", formX + 4,
                    contentY + contentH - 12, FTBGuiConstants.TEXT_SECONDARY);
            return;
        }
        int cost = estimateCost();
        boolean affordable = cost <= data.myRemainingWarscore();
        graphics.drawString(font, "Cost: " + cost + " Warscore", formX + 4, contentY + contentH - 12,
                affordable ? FTBGuiConstants.ACCENT_BRASS : FTBGuiConstants.STATUS_ERROR);
        if (!affordable) {
            graphics.drawString(font, fit("Not enough - you have " + (int) data.myRemainingWarscore() + ".",
                    formW - 8), formX + 4, contentY + contentH - 22, FTBGuiConstants.STATUS_ERROR);
        }
    }

    /**
     * Client-side estimate for display and affordability. Chunks: base + perUnit × count, for
     * example 20 + 5 × 6 = 50. Items: the first positive market average for the id, else 10, then
     * max(base, ceil(unit × amount / 50)); 64 at 12.5 gives 16, so a base of 20 wins. Percent:
     * max(base, ceil(base × rate / 10)); base 30 at 25% gives 75. Anything else costs base.
     */
    private int estimateCost() {
        if (selectedTerm == null) return 0;
        if (selectedTerm.needsChunks()) {
            return selectedTerm.baseCost + selectedTerm.perUnitCost * ClientTreatySelection.size();
        }
        if (selectedTerm.needsItem()) {
            double unit = 10;
            for (MarketEntryInfo entry : ClientMarketState.entries()) {
                if (entry.itemId().equals(goodsItemId) && entry.averagePrice() > 0) {
                    unit = entry.averagePrice();
                    break;
                }
            }
            return (int) Math.max(selectedTerm.baseCost, Math.ceil(unit * goodsAmount / 50.0));
        }
        if (selectedTerm.needsPercent()) {
            return (int) Math.max(selectedTerm.baseCost,
                    Math.ceil(selectedTerm.baseCost * (ratePercent / 10.0)));
        }
        return selectedTerm.baseCost;
    }

    private void renderTreaty(GuiGraphics graphics, SyncPeaceConferenceS2CPayload data) {
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, contentW, contentH);
        if (data.bids().isEmpty()) {
            graphics.drawString(font, "No clauses have been written yet.", contentX + 4, contentY + 6, FTBGuiConstants.TEXT_SECONDARY);
            return;
        }
        // 14 px are kept free at the bottom for the signature line.
        int viewportH = contentH - 14;
        int treatyHeight = data.bids().size() * ROW_H;
        treatyScroll = Math.max(0, Math.min(treatyScroll, Math.max(0, treatyHeight - viewportH)));
        FTBGuiUtils.drawScrollbar(graphics, contentX, contentY, contentW, viewportH, treatyHeight, treatyScroll);
        int y = contentY + 2 - treatyScroll;
        for (ConferenceBidInfo bid : data.bids()) {
            if (y + ROW_H > contentY + viewportH) break;
            if (y < contentY) { y += ROW_H; continue; }
            // Own clauses in primary text, others' in secondary; the right 110 px hold the
            // claimant and cost.
            graphics.drawString(font, fit(bid.summary() + "  (" + bid.targetNationName() + ")", contentW - 110),
                    contentX + 4, y + 5, bid.mine() ? FTBGuiConstants.TEXT_PRIMARY : FTBGuiConstants.TEXT_SECONDARY);
            graphics.drawString(font, bid.claimantName(), contentX + contentW - 100, y + 5, FTBGuiConstants.TEXT_SECONDARY);
            graphics.drawString(font, bid.cost() + " WS", contentX + contentW - 34, y + 5, FTBGuiConstants.ACCENT_BRASS);
            y += ROW_H;
        }
        /* Signature line along the bottom edge. */
        int py = contentY + contentH - 10;
        // Lists every participant, marking those who signed, fitted to one line.
        StringBuilder participants = new StringBuilder();
        for (ConferenceParticipantInfo p : data.participants()) {
            participants.append(p.nationName()).append(p.confirmed() ? " (signed)  " : "  ");
        }
        graphics.drawString(font, fit(participants.toString(), contentW - 8), contentX + 4, py, FTBGuiConstants.TEXT_SECONDARY);
    }

    private void renderPayments(GuiGraphics graphics) {
        FTBGuiUtils.drawPanel(graphics, contentX, contentY, contentW, contentH);
        List<ObligationInfo> obligations = ClientObligations.obligations();
        if (obligations.isEmpty()) {
            graphics.drawString(font, "Your nation has no treaty obligations.", contentX + 4, contentY + 6,
                    FTBGuiConstants.TEXT_SECONDARY);
            return;
        }
        int y = contentY + 4;
        for (ObligationInfo obligation : obligations) {
            // Each obligation takes 26 px; the loop stops when the next one would pass the panel
            // bottom.
            if (y + 26 > contentY + contentH) break;
            String heading = obligation.owedByMe() ? "You owe " + obligation.otherNation()
                    : obligation.otherNation() + " owes you";
            graphics.drawString(font, heading, contentX + 4, y,
                    obligation.owedByMe() ? FTBGuiConstants.STATUS_WAR : FTBGuiConstants.STATUS_ACTIVE);
            // Floored at 0 so an over-delivery shows nothing remaining.
            int remaining = Math.max(0, obligation.required() - obligation.delivered());
            graphics.drawString(font, fit(remaining + "x " + shortId(obligation.itemId())
                    + "  (" + obligation.delivered() + "/" + obligation.required() + " paid)",
                    contentW - 120), contentX + 4, y + 11, FTBGuiConstants.TEXT_PRIMARY);
            y += 26;
        }
        graphics.drawString(font, "Unpaid obligations end the truce protecting you.", contentX + 4,
                contentY + contentH - 10, FTBGuiConstants.TEXT_SECONDARY);
    }

    /**
     * Rebuilt in enum order on each call, so rendering and click mapping always see the same
     * order.
     */
    private List<TreatyTermType> termsInCategory() {
        List<TreatyTermType> result = new ArrayList<>();
        for (TreatyTermType type : TreatyTermType.values()) {
            if (type.category == category) result.add(type);
        }
        return result;
    }

    private static String shortId(String itemId) {
        // Strips only the "minecraft:" namespace; other ids stay whole.
        return itemId.startsWith("minecraft:") ? itemId.substring("minecraft:".length()) : itemId;
    }

    /**
     * Greedy word wrap on single spaces. A word wider than maxWidth is placed alone on a line
     * without being split.
     */
    private List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = current.isEmpty() ? word : current + " " + word;
            if (font.width(candidate) > maxWidth && !current.isEmpty()) {
                lines.add(current.toString());
                current = new StringBuilder(word);
            } else {
                current = new StringBuilder(candidate);
            }
        }
        if (!current.isEmpty()) lines.add(current.toString());
        return lines;
    }

    private String fit(String text, int maxWidth) {
        // A non-positive width yields an empty string; otherwise the text is cut so that it plus
        // "..." fits.
        if (maxWidth <= 0) return "";
        return font.width(text) <= maxWidth ? text
                : font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    private void drawFrame(GuiGraphics graphics) {
        // Panel fill, header band, copper divider, centred title, outline, then a one-pixel
        // highlight along the top edge.
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, FTBGuiConstants.PANEL_BG);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, FTBGuiConstants.HEADER_BG);
        graphics.fill(panelX, panelY + HEADER_H, panelX + panelW, panelY + HEADER_H + 1, FTBGuiConstants.ACCENT_COPPER);
        // The title follows whether a conference is active.
        var titleText = ClientPeaceConferenceState.data().active() ? "Peace Conference" : "White Peace";
        graphics.drawString(font, titleText,
                panelX + (panelW - font.width(titleText)) / 2, panelY + 9, FTBGuiConstants.TEXT_PRIMARY);
        graphics.renderOutline(panelX, panelY, panelW, panelH, FTBGuiConstants.PANEL_BORDER);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, FTBGuiConstants.HIGHLIGHT_TOP);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        SyncPeaceConferenceS2CPayload data = ClientPeaceConferenceState.data();
        // Clause and target clicks are handled only on Terms while something is in session.
        // Example: a click 40 px below contentY with no scroll gives (40 - 2) / 18 = 2, the third
        // clause; with 32 px scroll, (38 + 32) / 18 = 3.
        if (tab == Tab.TERMS && (data.active() || settlementTrackLive(data))) {
            int listW = termsListW();
            if (mouseX >= contentX && mouseX <= contentX + listW
                    && mouseY >= contentY && mouseY <= contentY + contentH) {
                int index = (int) ((mouseY - contentY - 2 + termsScroll) / ROW_H);
                List<TreatyTermType> types = termsInCategory();
                if (index >= 0 && index < types.size()) {
                    selectedTerm = types.get(index);
                    UISoundManager.playListSelect();
                    rebuild();
                    return true;
                }
            }
            /* Clicking the target row steps through the nations you defeated. */
            if (mouseY >= panelY + HEADER_H - 11 && mouseY <= panelY + HEADER_H + 1
                    && mouseX >= contentX + contentW / 2 && !data.defeatedNations().isEmpty()) {
                int at = data.defeatedNations().indexOf(targetNation);
                targetNation = data.defeatedNations().get((at + 1) % data.defeatedNations().size());
                UISoundManager.playListSelect();
                return true;
            }
        }
        // Other clicks reach the widgets.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        boolean overContent = mouseX >= contentX && mouseX <= contentX + contentW
                && mouseY >= contentY && mouseY <= contentY + contentH;
        if (overContent) {
            // One wheel notch of 1.0 moves 18 px, one row. On Terms only the left list scrolls,
            // and Payments never scrolls.
            int delta = (int) (scrollY * ROW_H);
            switch (tab) {
                case TERMS:
                    if (mouseX <= contentX + termsListW()) { termsScroll = Math.max(0, termsScroll - delta); return true; }
                    break;
                case TREATY: treatyScroll = Math.max(0, treatyScroll - delta); return true;
                case SETTLEMENT: settlementScroll = Math.max(0, settlementScroll - delta); return true;
                default: break;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the screen is open.
        return false;
    }
}
