/*
 * A four-tab client economy panel (transfers, player shop, market, daily bonus) that draws state
 * synced from the server and sends one request payload per button press. init lays out the panel
 * from the screen size, builds the header and the current tab's widgets, and asks the server for
 * economy data, plus market data when the Market tab is open. Switching tabs reruns init, while
 * onDataUpdated only rebuilds widgets, so text typed into boxes is carried through the String
 * fields that the responders update. render and the mouse handlers each recompute the same list
 * geometry, so a click maps to the row that was drawn under it. The shop and market lists are
 * filtered and sorted again on every frame and every click, from ClientEconomyGuiState and
 * ClientMarketState.
 */
package dev.velbenor.capitalandwar.client.gui;

import dev.velbenor.capitalandwar.client.ClientEconomyGuiState;
import dev.velbenor.capitalandwar.client.ClientMarketState;
import dev.velbenor.capitalandwar.network.payload.ClaimDailyBonusC2SPayload;
import dev.velbenor.capitalandwar.network.payload.DepositCoinsC2SPayload;
import dev.velbenor.capitalandwar.network.payload.MarketEntryInfo;
import dev.velbenor.capitalandwar.network.payload.NationSummary;
import dev.velbenor.capitalandwar.network.payload.PayC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestEconomySyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RequestMarketSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ShopBuyC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ShopCancelC2SPayload;
import dev.velbenor.capitalandwar.network.payload.ShopListingInfo;
import dev.velbenor.capitalandwar.network.payload.ShopSellC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncEconomyDataS2CPayload;
import dev.velbenor.capitalandwar.network.payload.TreasuryDepositC2SPayload;
import dev.velbenor.capitalandwar.network.payload.TreasuryWithdrawC2SPayload;
import dev.velbenor.capitalandwar.network.payload.WithdrawCoinsC2SPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-only consolidated Economy panel. The GUI is a render+input layer over the
 * server-synced {@code SyncEconomyDataS2CPayload}.
 */
public class EconomyScreen extends Screen {
    /**
     * Pixel height of every list row. The click handlers divide by this same value to turn a mouse
     * y into a row index, so drawing and hit-testing must keep using one constant.
     */
    private static final int ROW_HEIGHT = 18;
    /**
     * Height of the header strip. The tab icons sit at panelY + 3, and drawBalance centres its
     * text vertically inside this height.
     */
    private static final int HEADER_H = 26;
    /**
     * Side of each square header button. Buttons step by ICON_SIZE + 4, and drawBalance reserves
     * this width for the refresh button.
     */
    private static final int ICON_SIZE = 20;
    /**
     * Height of one action row. init stacks three of these with 2 px gaps above the panel's bottom
     * edge.
     */
    private static final int ACTION_BAR_H = 24;

    /**
     * Decides which widgets buildTabWidgets creates, and which branch render, mouseClicked and
     * mouseScrolled take.
     */
    private enum Tab { TRANSFERS, SHOP, MARKET, DAILY_BONUS }

    /**
     * Survives init and rebuild; only switchTab changes it, and it does so before re-running init.
     */
    private Tab tab = Tab.TRANSFERS;

    /**
     * Recomputed in init from the current screen size, so a resize or a tab switch picks up new
     * dimensions.
     */
    private int panelX, panelY, panelW, panelH;
    /**
     * contentH is derived from actionY, so contentY + contentH always equals actionY - 6, the
     * bottom of the shop list.
     */
    private int contentX, contentY, contentW, contentH;
    /** Bottom rows of action buttons: {@code actionY} is the primary row, {@code actionY2} the secondary, {@code actionY3} the third. */
    private int actionY, actionY2, actionY3;
    /**
     * Pixel offset into the shop list. It is reset to 0 on switchTab and held within the list
     * height by renderShop.
     */
    private int listScroll = 0;

    /**
     * Id of the shop row last clicked, or null before any click. doBuy and doCancel send nothing
     * while it is null. It is not cleared on rebuild, so a selection that has left the list keeps
     * its id but has no highlighted row.
     */
    private UUID selectedListingId;

    /**
     * Lives outside the box so the filter survives the widget rebuilds that follow data updates,
     * sort changes and toggles.
     */
    private String shopSearchQuery = "";
    /**
     * Same role as the shop query, for the market list.
     */
    private String marketSearchQuery = "";
    /** Typed text of the boxes below, kept in fields as the search queries are, since every rebuild recreates the boxes. */
    private String transferTarget = "";
    private String transferAmount = "";
    private String coinAmount = "";
    private String shopPrice = "";

    /**
     * Replaced by a new box on each build of the Market tab; the query field holds the text across
     * rebuilds.
     */
    private FTBStyledTextBox marketSearchBox;

    /**
     * Shared by the shop and market lists; the label is the text shown on each tab's sort button.
     */
    private enum SortMode {
        NAME("Sort: A-Z"),
        PRICE_LOW("Sort: Price ↑"),
        PRICE_HIGH("Sort: Price ↓");

        final String label;
        SortMode(String label) { this.label = label; }
        /**
         * Cycles through the constants and wraps, e.g. PRICE_HIGH has ordinal 2, (2 + 1) % 3 = 0,
         * so it returns NAME.
         */
        SortMode next() { return values()[(ordinal() + 1) % values().length]; }
    }

    /** Sell mode: false = whole stack, true = any amount. */
    private boolean sellAllowPartial = false;
    /** Buy quantity: 0 = all, otherwise 1/8/16/32/64. */
    private int buyQuantity = 0;
    /**
     * Shop and market keep separate sort modes, so cycling one tab's order leaves the other
     * unchanged.
     */
    private SortMode marketSort = SortMode.NAME;
    private SortMode shopSort = SortMode.NAME;

    /**
     * These references point at the boxes from the latest build; the do* methods read their
     * current text when a button fires.
     */
    private FTBStyledTextBox transferTargetBox;
    private FTBStyledTextBox transferAmountBox;

    /**
     * Read only by doWithdrawCoins; the preset buttons overwrite its text.
     */
    private FTBStyledTextBox coinAmountBox;

    /**
     * Read only by doSell.
     */
    private FTBStyledTextBox shopPriceBox;
    private FTBStyledTextBox shopSearchBox;

    /**
     * The title set here is both what drawFrame centres and what drawBalance measures to avoid
     * overlapping it.
     */
    public EconomyScreen() {
        super(Component.literal("Economy"));
    }

    @Override
    protected void init() {
        // The panel is capped at 460x350 and keeps a 10 px margin on smaller screens, e.g. width
        // 400 gives panelW 380 and panelX 10.
        panelW = Math.min(460, width - 20);
        panelH = Math.min(350, height - 20);
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        contentX = panelX + 8;
        contentY = panelY + HEADER_H + 6;
        contentW = panelW - 16;
        // Three stacked action rows at the bottom of the panel.
        actionY = panelY + panelH - ACTION_BAR_H * 3 - 10;
        actionY2 = actionY + ACTION_BAR_H + 2;
        actionY3 = actionY2 + ACTION_BAR_H + 2;
        // Worked example for a 400 px tall screen: panelH 350, panelY 25, actionY 25 + 350 - 72 -
        // 10 = 293, contentY 57, contentH 293 - 57 - 6 = 230.
        contentH = actionY - contentY - 6;

        // Economy data is requested on every init, so on open and on each tab switch. Market data
        // is requested only when the Market tab is the one being built.
        buildHeader();
        buildTabWidgets();
        requestSync();
        if (tab == Tab.MARKET) requestMarketSync();
    }

    /**
     * Lays out the four tab buttons left to right at ICON_SIZE + 4 spacing; the flag passed to
     * each marks the active tab.
     */
    private void buildHeader() {
        int x = panelX + 6;
        int y = panelY + 3;
        addRenderableWidget(new IconButton(x, y, ICON_SIZE, new ItemStack(Items.GOLD_NUGGET),
                tab == Tab.TRANSFERS, Component.literal("Transfers"),
                b -> switchTab(Tab.TRANSFERS)));
        x += ICON_SIZE + 4;
        addRenderableWidget(new IconButton(x, y, ICON_SIZE, new ItemStack(Items.CHEST),
                tab == Tab.SHOP, Component.literal("Auction House / Player Shop"),
                b -> switchTab(Tab.SHOP)));
        x += ICON_SIZE + 4;
        addRenderableWidget(new IconButton(x, y, ICON_SIZE, new ItemStack(Items.GOLD_BLOCK),
                tab == Tab.MARKET, Component.literal("Market"),
                b -> switchTab(Tab.MARKET)));
        x += ICON_SIZE + 4;
        addRenderableWidget(new IconButton(x, y, ICON_SIZE, new ItemStack(Items.CLOCK),
                tab == Tab.DAILY_BONUS, Component.literal("Daily Bonus"),
                b -> switchTab(Tab.DAILY_BONUS)));
        x += ICON_SIZE + 4;

        // Right-aligned against the panel edge with a 6 px inset; drawBalance places the balance
        // just left of this button.
        int refreshX = panelX + panelW - 6 - ICON_SIZE;
        // Refresh requests economy data only; the market has its own Refresh Market button.
        addRenderableWidget(new IconButton(refreshX, y, ICON_SIZE, new ItemStack(Items.COMPASS),
                false, Component.literal("Refresh"), b -> requestSync()));
    }

    /**
     * Resets scroll because each tab's list is different, then clears every widget and re-runs
     * init, which also recomputes layout and re-sends the sync requests.
     */
    private void switchTab(Tab newTab) {
        tab = newTab;
        listScroll = 0;
        clearWidgets();
        init();
    }

    /**
     * Unlike switchTab, this skips init(), so layout is kept and no economy sync is requested.
     * onDataUpdated relies on this, so an incoming update does not trigger another request.
     */
    private void rebuild() {
        clearWidgets();
        buildHeader();
        buildTabWidgets();
    }

    private void requestSync() {
        PacketDistributor.sendToServer(RequestEconomySyncC2SPayload.INSTANCE);
    }

    private void requestMarketSync() {
        PacketDistributor.sendToServer(RequestMarketSyncC2SPayload.INSTANCE);
    }

    /**
     * Rebuilds the widgets so that data-dependent controls, such as the officer-only withdraw
     * button, match the newest sync. Typed text is restored from the fields.
     */
    public void onDataUpdated() {
        rebuild();
    }

    /**
     * Reads the synced payload once per build. Widgets that depend on it, such as the officer
     * check, only change on the next rebuild.
     */
    private void buildTabWidgets() {
        SyncEconomyDataS2CPayload data = ClientEconomyGuiState.data();
        switch (tab) {
            case TRANSFERS -> {
                // The target box takes the content width minus 100 px, leaving 96 px for the
                // amount box plus a 4 px gap.
                transferTargetBox = new FTBStyledTextBox(font, contentX, contentY, contentW - 100, 20,
                        Component.literal("Target"));
                transferTargetBox.setHint(Component.literal("Player or nation name"));
                // The stored text is restored first, and the responder then keeps the field
                // current, so the next rebuild can restore it again.
                transferTargetBox.setValue(transferTarget);
                transferTargetBox.setResponder(v -> transferTarget = v);
                addRenderableWidget(transferTargetBox);

                transferAmountBox = new FTBStyledTextBox(font, contentX + contentW - 96, contentY,
                        96, 20, Component.literal("Amount"));
                transferAmountBox.setHint(Component.literal("Amount"));
                transferAmountBox.setValue(transferAmount);
                transferAmountBox.setResponder(v -> transferAmount = v);
                addRenderableWidget(transferAmountBox);

                // Pay, Deposit and Withdraw all read the one amount box; Pay also needs a
                // non-blank target.
                addRenderableWidget(new FTBStyledButton(contentX, actionY, 100, 20, Component.literal("Pay"),
                        b -> { UISoundManager.playButtonClick(); doPay(); }, 0xFFD9A441));
                addRenderableWidget(new FTBStyledButton(contentX + 104, actionY, 160, 20,
                        Component.literal("Deposit to Treasury"),
                        b -> { UISoundManager.playButtonClick(); doDeposit(); }, 0xFF7A9A5B));
                // The withdraw button exists only when the synced data marks the player as an
                // officer, so doWithdraw is reachable only then.
                if (data.isOfficer()) {
                    addRenderableWidget(new FTBStyledButton(contentX + 268, actionY, 170, 20,
                            Component.literal("Withdraw from Treasury"),
                            b -> { UISoundManager.playButtonClick(); doWithdraw(); }, 0xFFB4713A));
                }

                // Physical coin exchange on the second row: amount box + presets on the left,
                // withdraw coins / deposit coins on the right.
                coinAmountBox = new FTBStyledTextBox(font, contentX, actionY2, 50, 20,
                        Component.literal("Coins"));
                coinAmountBox.setHint(Component.literal("Amt"));
                // Caps typed input at three characters, so the box holds at most 999 as a whole
                // number.
                coinAmountBox.setMaxLength(3);
                coinAmountBox.setValue(coinAmount);
                coinAmountBox.setResponder(v -> coinAmount = v);
                addRenderableWidget(coinAmountBox);
                // The preset buttons replace the box text with a fixed value instead of adding to
                // it.
                addRenderableWidget(new FTBStyledButton(contentX + 54, actionY2, 26, 20,
                        Component.literal("+1"), b -> coinAmountBox.setValue("1")));
                addRenderableWidget(new FTBStyledButton(contentX + 82, actionY2, 30, 20,
                        Component.literal("+10"), b -> coinAmountBox.setValue("10")));
                addRenderableWidget(new FTBStyledButton(contentX + 114, actionY2, 30, 20,
                        Component.literal("+64"), b -> coinAmountBox.setValue("64")));
                addRenderableWidget(new FTBStyledButton(contentX + 148, actionY2, 110, 20,
                        Component.literal("Withdraw Coins"),
                        b -> { UISoundManager.playButtonClick(); doWithdrawCoins(); }, 0xFFB4713A));
                // Deposit Coins carries no amount, so how many coins are taken is decided by the
                // server.
                addRenderableWidget(new FTBStyledButton(contentX + 262, actionY2, 110, 20,
                        Component.literal("Deposit Coins"),
                        b -> { UISoundManager.playButtonClick(); PacketDistributor.sendToServer(DepositCoinsC2SPayload.INSTANCE); }, 0xFF7A9A5B));
            }
            case SHOP -> {
                // Search is a live client-side filter, so it updates on every keystroke.
                shopSearchBox = new FTBStyledTextBox(font, contentX, contentY, contentW, 20,
                        Component.literal("Search"));
                shopSearchBox.setHint(Component.literal("Search item name..."));
                shopSearchBox.setValue(shopSearchQuery);
                shopSearchBox.setResponder(v -> shopSearchQuery = v);
                addRenderableWidget(shopSearchBox);

                // The price typed here is sent as-is with the sale; the item sold is not chosen on
                // this screen.
                shopPriceBox = new FTBStyledTextBox(font, contentX, actionY, 90, 20, Component.literal("Price"));
                shopPriceBox.setHint(Component.literal("Price"));
                shopPriceBox.setValue(shopPrice);
                shopPriceBox.setResponder(v -> shopPrice = v);
                addRenderableWidget(shopPriceBox);
                addRenderableWidget(new FTBStyledButton(contentX + 96, actionY, 140, 20,
                        Component.literal("Sell Held Item"),
                        b -> { UISoundManager.playButtonClick(); doSell(); }, 0xFF7A9A5B));

                addRenderableWidget(new FTBStyledButton(contentX, actionY2, 120, 20,
                        Component.literal("Buy Selected"),
                        b -> { UISoundManager.playPriceUp(); doBuy(); }, 0xFFD9A441));
                addRenderableWidget(new FTBStyledButton(contentX + 124, actionY2, 120, 20,
                        Component.literal("Cancel Selected"),
                        b -> { UISoundManager.playButtonClick(); doCancel(); }));
                // Cycling the sort rebuilds the widgets so that the button label shows the new
                // mode.
                addRenderableWidget(new FTBStyledButton(contentX + 248, actionY2, 110, 20,
                        Component.literal(shopSort.label),
                        b -> { UISoundManager.playButtonClick(); shopSort = shopSort.next(); rebuild(); }));
                // Sell mode applies to the next sale; button to the right of "Sell Held Item".
                addRenderableWidget(new FTBStyledButton(contentX + 240, actionY, 150, 20,
                        Component.literal(sellAllowPartial ? "Selling: any amount" : "Selling: whole stack"),
                        b -> { UISoundManager.playButtonClick(); sellAllowPartial = !sellAllowPartial; rebuild(); },
                        sellAllowPartial ? 0xFFD9A441 : 0xAA221B16));
                // Buy quantity applies to the next purchase; button just below the sort button.
                addRenderableWidget(new FTBStyledButton(contentX + 248, actionY3, 110, 20,
                        Component.literal(buyQuantity <= 0 ? "Buy: all" : "Buy: " + buyQuantity),
                        b -> {
                            UISoundManager.playButtonClick();
                            // Cycles 0 → 1 → 8 → 16 → 32 → 64 → 0. The default arm takes 64 and
                            // any other value back to 0, meaning buy all.
                            buyQuantity = switch (buyQuantity) {
                                case 0 -> 1;
                                case 1 -> 8;
                                case 8 -> 16;
                                case 16 -> 32;
                                case 32 -> 64;
                                default -> 0;
                            };
                            rebuild();
                        }));
            }
            case MARKET -> {
                // Live client-side filter over the synced market entries.
                marketSearchBox = new FTBStyledTextBox(font, contentX, contentY, contentW / 2, 14,
                        Component.literal("Search"));
                marketSearchBox.setHint(Component.literal("Search the market..."));
                marketSearchBox.setValue(marketSearchQuery);
                marketSearchBox.setResponder(v -> marketSearchQuery = v);
                addRenderableWidget(marketSearchBox);

                addRenderableWidget(new FTBStyledButton(contentX, actionY, 140, 20,
                        Component.literal("Refresh Market"),
                        b -> { UISoundManager.playButtonClick(); requestMarketSync(); }, 0xFFD9A441));
                addRenderableWidget(new FTBStyledButton(contentX + 144, actionY, 110, 20,
                        Component.literal(marketSort.label),
                        b -> { UISoundManager.playButtonClick(); marketSort = marketSort.next(); rebuild(); }));
            }
            case DAILY_BONUS -> {
                // The claim payload is sent whether or not the synced data says the bonus is
                // ready.
                addRenderableWidget(new FTBStyledButton(contentX, actionY, 160, 20,
                        Component.literal("Claim Daily Bonus"),
                        b -> { UISoundManager.playSuccess(); PacketDistributor.sendToServer(ClaimDailyBonusC2SPayload.INSTANCE); }, 0xFFB4713A));
            }
        }
    }

    /**
     * A blank, unparsable or non-positive amount becomes a no-op, as does a target that is empty
     * after trimming.
     */
    private void doPay() {
        double amt = parseOrDefault(transferAmountBox.getValue(), 0);
        String target = transferTargetBox.getValue().trim();
        if (amt > 0 && !target.isEmpty()) {
            PacketDistributor.sendToServer(new PayC2SPayload(target, amt));
        }
    }

    private void doDeposit() {
        double amt = parseOrDefault(transferAmountBox.getValue(), 0);
        if (amt > 0) PacketDistributor.sendToServer(new TreasuryDepositC2SPayload(amt));
    }

    private void doWithdraw() {
        double amt = parseOrDefault(transferAmountBox.getValue(), 0);
        if (amt > 0) PacketDistributor.sendToServer(new TreasuryWithdrawC2SPayload(amt));
    }

    /**
     * The cast truncates toward zero, e.g. "2.9" sends 2 and "0.5" becomes 0, so nothing is sent.
     */
    private void doWithdrawCoins() {
        int amt = (int) parseOrDefault(coinAmountBox.getValue(), 0);
        if (amt > 0) PacketDistributor.sendToServer(new WithdrawCoinsC2SPayload(amt));
    }

    /**
     * Sends the current sell-mode flag with the price; toggling the mode later does not affect
     * sales already sent.
     */
    private void doSell() {
        double price = parseOrDefault(shopPriceBox.getValue(), 0);
        if (price > 0) PacketDistributor.sendToServer(new ShopSellC2SPayload(price, sellAllowPartial));
    }

    /**
     * buyQuantity 0 is sent as-is and means buy the whole listing.
     */
    private void doBuy() {
        if (selectedListingId != null) {
            PacketDistributor.sendToServer(new ShopBuyC2SPayload(selectedListingId, buyQuantity));
        }
    }

    private void doCancel() {
        if (selectedListingId != null) {
            PacketDistributor.sendToServer(new ShopCancelC2SPayload(selectedListingId));
        }
    }

    /**
     * Returns def for null or blank input, trims before parsing, and turns any
     * NumberFormatException into def, so callers only need a > 0 check.
     */
    private static double parseOrDefault(String s, double def) {
        try { return s == null || s.isBlank() ? def : Double.parseDouble(s.trim()); }
        catch (NumberFormatException ex) { return def; }
    }

    /**
     * String.format without a Locale uses the default locale, so the decimal separator follows the
     * system settings; two decimals are always shown.
     */
    private static String fmt(double amount) { return String.format("%.2f", amount); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float pt) {
        // The background is drawn explicitly here because the override below is empty. That keeps
        // super.render from painting the background over the frame.
        super.renderBackground(graphics, mouseX, mouseY, pt);
        drawFrame(graphics);
        // Widgets are drawn before the tab content, so list rows and labels render on top of any
        // widget they overlap.
        super.render(graphics, mouseX, mouseY, pt);

        SyncEconomyDataS2CPayload data = ClientEconomyGuiState.data();
        switch (tab) {
            case TRANSFERS -> renderTransfers(graphics, mouseX, mouseY, data);
            case SHOP -> renderShop(graphics, mouseX, mouseY, data);
            case MARKET -> renderMarket(graphics, mouseX, mouseY);
            case DAILY_BONUS -> renderDailyBonus(graphics, data);
        }
        // Drawn last, on top of everything else.
        drawBalance(graphics);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float pt) {
        // super.render calls this; render already drew the background below the frame.
    }

    /**
     * Draws the balance in the header. It renders at 2x when it fits between the title and the
     * header's refresh button, and drops to 1x otherwise so the two never overlap.
     */
    private void drawBalance(GuiGraphics graphics) {
        // Reads the balance from the latest synced payload on every frame.
        SyncEconomyDataS2CPayload data = ClientEconomyGuiState.data();
        String text = "$" + fmt(data.balance());

        // Title is centred to panelX + (panelW - titleWidth) / 2; its right edge is
        // therefore panelX + (panelW + titleWidth) / 2.
        int titleRight = panelX + (panelW + font.width(title.getString())) / 2;
        int reserved = ICON_SIZE; // compass button
        int x1 = panelX + panelW - 12 - reserved;
        // Scale 2 is chosen only if the doubled text's left edge still clears titleRight by 8 px.
        // Example: panelX 10, panelW 460, title width 36 gives titleRight 258 and x1 438; text 42
        // px wide gives 438 - 84 = 354 > 266, so scale 2.
        int scale = (x1 - font.width(text) * 2) > (titleRight + 8) ? 2 : 1;

        int w = font.width(text) * scale;
        int x = panelX + panelW - 12 - reserved - w;
        // The font is treated as 9 px tall, e.g. at scale 2 the offset is (26 - 18) / 2 = 4.
        int y = panelY + (HEADER_H - 9 * scale) / 2;

        // Push and pop bracket the translate and scale so that later drawing is not enlarged or
        // shifted.
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(scale, scale, 1f);
        graphics.drawString(font, text, 0, 0, 0xFFD9A441);
        graphics.pose().popPose();
    }

    private void drawFrame(GuiGraphics graphics) {
        // Layers, in order: panel body, header strip, a one-pixel separator under the header,
        // centred title, outline, then a faint top highlight line.
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE81C1714);
        graphics.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xF4292019);
        graphics.fill(panelX, panelY + HEADER_H, panelX + panelW, panelY + HEADER_H + 1, 0xFF7A9A5B);
        String titleText = title.getString();
        graphics.drawString(font, titleText,
                panelX + (panelW - font.width(titleText)) / 2, panelY + 9, 0xFFEDE3D2);
        graphics.renderOutline(panelX, panelY, panelW, panelH, 0xFF5B4632);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, 0x2EF0DEC0);
    }

    /** Shaded panel with border used by the tabs; see {@link FTBGuiUtils}. */
    private void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        FTBGuiUtils.drawPanel(graphics, x, y, w, h);
    }

    // ---- Transfers tab -------------------------------------------------------

    private void renderTransfers(GuiGraphics graphics, int mouseX, int mouseY, SyncEconomyDataS2CPayload data) {
        // mouseClicked repeats refY, refH and colW exactly, so a click lands on the row drawn at
        // that position.
        int refY = contentY + 30;
        int refH = actionY - 6 - refY;
        int colW = (contentW - 8) / 2;
        // The panel height is floored at 20 px, so it stays visible when the action rows squeeze
        // the space.
        drawPanel(graphics, contentX, refY, colW, Math.max(20, refH));
        // Column labels sit 10 px above the panels, in the gap between the target box and the
        // lists.
        graphics.drawString(font, "Nations (click to select):", contentX + 2, refY - 10, 0xFFA9997F);
        int y = refY + 2;
        // Rows start 2 px below the panel top and advance by ROW_HEIGHT, matching the (mouseY -
        // refY - 2) / ROW_HEIGHT formula in mouseClicked.
        for (NationSummary n : data.nations()) {
            boolean hovered = mouseX >= contentX && mouseX <= contentX + colW
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (hovered) graphics.fill(contentX + 1, y, contentX + colW - 1, y + ROW_HEIGHT, 0x22F0DEC0);
            graphics.drawString(font, n.name(), contentX + 6, y + 4, 0xFFEDE3D2);
            y += ROW_HEIGHT;
        }
        // The second column starts one column width plus the 8 px gap to the right, the same
        // offset mouseClicked tests.
        int c2x = contentX + colW + 8;
        drawPanel(graphics, c2x, refY, colW, Math.max(20, refH));
        graphics.drawString(font, "Online players (click to select):", c2x + 2, refY - 10, 0xFFA9997F);
        y = refY + 2;
        for (String p : data.onlinePlayers()) {
            boolean hovered = mouseX >= c2x && mouseX <= c2x + colW
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (hovered) graphics.fill(c2x + 1, y, c2x + colW - 1, y + ROW_HEIGHT, 0x22F0DEC0);
            graphics.drawString(font, p, c2x + 6, y + 4, 0xFFEDE3D2);
            y += ROW_HEIGHT;
        }
    }

    // ---- Market tab ----------------------------------------------------------

    private void renderMarket(GuiGraphics graphics, int mouseX, int mouseY) {
        // The list is filtered and sorted anew on each frame, so typing in the search box reorders
        // it at once.
        List<MarketEntryInfo> entries = filteredMarketEntries();
        int listY = contentY + 28;
        int listH = actionY - 6 - listY;
        drawPanel(graphics, contentX, listY, contentW, listH);

        // Column layout: share of the list width for item, sellers, stock, price, exporters.
        int nameW = contentW * 40 / 100;
        int sellersX = contentX + nameW;
        // Columns are percentages of contentW, e.g. contentW 444 gives the item column 177 px wide
        // and stock, price and exporters at offsets 244, 301 and 364.
        int qtyX = contentX + contentW * 55 / 100;
        int priceX = contentX + contentW * 68 / 100;
        int nationX = contentX + contentW * 82 / 100;
        graphics.drawString(font, "Item", contentX + 4, listY - 10, 0xFFA9997F);
        graphics.drawString(font, "Sellers", sellersX, listY - 10, 0xFFA9997F);
        graphics.drawString(font, "Stock", qtyX, listY - 10, 0xFFA9997F);
        graphics.drawString(font, "Avg", priceX, listY - 10, 0xFFA9997F);
        graphics.drawString(font, "Exporters", nationX, listY - 10, 0xFFA9997F);

        // Right-aligned on the search box's line, in the half of the row the search box leaves
        // empty.
        String hint = "click a row for its price chart";
        graphics.drawString(font, hint, contentX + contentW - font.width(hint),
                contentY + 2, 0xFFA9997F);

        if (entries.isEmpty()) {
            graphics.drawString(font, "Nothing is currently listed for sale.",
                    contentX + 4, listY + 6, 0xFFA9997F);
            return;
        }

        int y = listY + 2;
        // Only whole rows that fit are drawn, e.g. listH 200 gives 196 / 18 = 10 rows; this list
        // does not scroll.
        int maxRows = (listH - 4) / ROW_HEIGHT;
        int shown = Math.min(entries.size(), maxRows);
        for (int i = 0; i < shown; i++) {
            MarketEntryInfo e = entries.get(i);
            boolean hovered = mouseX >= contentX && mouseX <= contentX + contentW
                    && mouseY >= y && mouseY < y + ROW_HEIGHT;
            if (hovered) graphics.fill(contentX + 1, y, contentX + contentW - 1, y + ROW_HEIGHT, 0x22F0DEC0);

            // Item and exporter text is clipped with fitText to its column width so it does not
            // run into the next column.
            graphics.drawString(font, fitText(e.displayName(), nameW - 8), contentX + 4, y + 5, 0xFFEDE3D2);
            graphics.drawString(font, String.valueOf(e.sellerCount()), sellersX, y + 5, 0xFFA9997F);
            graphics.drawString(font, String.valueOf(e.totalQuantity()), qtyX, y + 5, 0xFFA9997F);
            graphics.drawString(font, "$" + fmt(e.averagePrice()), priceX, y + 5, 0xFFD9A441);
            // Exporting nations are joined with commas, or shown as "-" when the list is empty.
            String nations = e.exportingNations().isEmpty() ? "-" : String.join(", ", e.exportingNations());
            graphics.drawString(font, fitText(nations, contentX + contentW - nationX - 4), nationX, y + 5, 0xFFA9997F);
            y += ROW_HEIGHT;
        }

        // When entries exceed the visible rows, a count of hidden entries is shown instead of a
        // scrollbar.
        if (entries.size() > shown) {
            graphics.drawString(font, "+" + (entries.size() - shown) + " more - narrow the search to see them",
                    contentX + 4, listY + listH - 10, 0xFFA9997F);
        }
    }

    /** The market entries after the current search filter and sort applied. */
    private List<MarketEntryInfo> filteredMarketEntries() {
        // The query is trimmed and lowercased with Locale.ROOT. An entry matches if its display
        // name contains the query ignoring case, or if its item id contains the lowercased query
        // as written.
        String query = marketSearchQuery.trim().toLowerCase(Locale.ROOT);
        List<MarketEntryInfo> out = new ArrayList<>();
        for (MarketEntryInfo e : ClientMarketState.entries()) {
            if (!query.isEmpty()
                    && !e.displayName().toLowerCase(Locale.ROOT).contains(query)
                    && !e.itemId().contains(query)) {
                continue;
            }
            out.add(e);
        }
        switch (marketSort) {
            // Name order ignores case; both price orders compare the average price.
            case NAME -> out.sort(Comparator.comparing(MarketEntryInfo::displayName, String.CASE_INSENSITIVE_ORDER));
            case PRICE_LOW -> out.sort(Comparator.comparingDouble(MarketEntryInfo::averagePrice));
            case PRICE_HIGH -> out.sort(Comparator.comparingDouble(MarketEntryInfo::averagePrice).reversed());
        }
        return out;
    }

    /**
     * Returns "" when there is no room at all. Otherwise text that fits is returned whole, and
     * longer text is cut to maxWidth minus the width of "...", which is then appended, so the
     * result stays within maxWidth.
     */
    private String fitText(String text, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    // ---- Shop tab ------------------------------------------------------------

    private int shopListY() {
        // Shared by renderShop and mouseClicked so that drawing and hit-testing use one list top.
        return contentY + 24;
    }

    /** Shop listings after the current search filter and sort applied. */
    private List<ShopListingInfo> filteredShopListings(SyncEconomyDataS2CPayload data) {
        // Shop search matches the item name only, ignoring case.
        String query = shopSearchQuery.trim().toLowerCase(Locale.ROOT);
        List<ShopListingInfo> out = new ArrayList<>();
        for (ShopListingInfo listing : data.shopListings()) {
            if (query.isEmpty() || listing.itemName().toLowerCase(Locale.ROOT).contains(query)) {
                out.add(listing);
            }
        }
        switch (shopSort) {
            case NAME -> out.sort(Comparator.comparing(ShopListingInfo::itemName, String.CASE_INSENSITIVE_ORDER));
            // Price sorts compare unit price, not the listing total, so a 64-item stack and a
            // single item are ranked fairly.
            case PRICE_LOW -> out.sort(Comparator.comparingDouble(EconomyScreen::unitPriceOf));
            case PRICE_HIGH -> out.sort(Comparator.comparingDouble(EconomyScreen::unitPriceOf).reversed());
        }
        return out;
    }

    private static double unitPriceOf(ShopListingInfo listing) {
        // The count is floored at 1, so a zero count divides by 1, e.g. price 64 and count 16 give
        // 4.0, while count 0 gives 64.0.
        return listing.price() / Math.max(1, listing.count());
    }

    private void renderShop(GuiGraphics graphics, int mouseX, int mouseY, SyncEconomyDataS2CPayload data) {
        int listY = shopListY();
        int listH = actionY - 6 - listY;
        drawPanel(graphics, contentX, listY, contentW, listH);

        List<ShopListingInfo> listings = filteredShopListings(data);
        if (listings.isEmpty()) {
            // Separates an empty shop from a search that filtered every listing out.
            String msg = data.shopListings().isEmpty()
                    ? "The shop has no listings right now."
                    : "No listings match your search.";
            graphics.drawString(font, msg, contentX + 6, listY + 6, 0xFFA9997F);
            return;
        }

        // The wheel only floors the offset; its top end is held to the list height here.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, listings.size() * ROW_HEIGHT - listH)));
        FTBGuiUtils.drawScrollbar(graphics, contentX, listY, contentW, listH,
                listings.size() * ROW_HEIGHT, listScroll);
        // Rows are placed in list space and shifted up by the scroll offset; mouseClicked adds
        // listScroll back to invert this.
        int y = listY + 2 - listScroll;
        for (ShopListingInfo l : listings) {
            // Rows wholly outside the panel are skipped but still advance y; rows that are partly
            // visible are drawn.
            if (y + ROW_HEIGHT >= listY && y <= listY + listH) {
                // Selection is matched by id, so the highlight follows a listing after the list is
                // re-sorted or filtered.
                boolean selected = l.id().equals(selectedListingId);
                boolean hovered = mouseX >= contentX && mouseX <= contentX + contentW
                        && mouseY >= y && mouseY < y + ROW_HEIGHT;
                if (selected) graphics.fill(contentX + 1, y, contentX + contentW - 1, y + ROW_HEIGHT, 0x55D9A441);
                else if (hovered) graphics.fill(contentX + 1, y, contentX + contentW - 1, y + ROW_HEIGHT, 0x22F0DEC0);
                // An empty icon stack is skipped, leaving the icon slot blank.
                if (!l.icon().isEmpty()) graphics.renderItem(l.icon(), contentX + 3, y);
                String you = l.mine() ? " [yours]" : "";
                String text = l.count() + "x " + l.itemName() + " - $" + fmt(l.price())
                        + " (seller: " + l.sellerName() + ")" + you;
                graphics.drawString(font, text, contentX + 24, y + 5, 0xFFEDE3D2);
            }
            y += ROW_HEIGHT;
        }
    }

    // ---- Daily Bonus tab -----------------------------------------------------

    private void renderDailyBonus(GuiGraphics graphics, SyncEconomyDataS2CPayload data) {
        // Shows either a ready message or the playtime progress, plus a countdown while the ready
        // time is still ahead.
        drawPanel(graphics, contentX, contentY, contentW, actionY - 6 - contentY);
        int y = contentY + 8;
        if (data.dailyBonusReady()) {
            graphics.drawString(font, "Your daily bonus is ready to claim!", contentX + 8, y, 0xFF7A9A5B);
        } else {
            int have = data.dailyBonusActiveSeconds();
            int need = data.dailyBonusRequiredSeconds();
            graphics.drawString(font,
                    "Active playtime: " + (have / 60) + "m / " + (need / 60) + "m required.",
                    contentX + 8, y, 0xFFA9997F);
            y += 14;
            // The ready time is compared against the client clock in epoch milliseconds; no
            // countdown is shown once it has passed.
            long remainingMs = data.dailyBonusReadyAt() - System.currentTimeMillis();
            if (remainingMs > 0) {
                // Example: 5,430,000 ms remaining gives 1h and (5,430,000 % 3,600,000) / 60,000 =
                // 30m.
                long h = remainingMs / 3_600_000L;
                long m = (remainingMs % 3_600_000L) / 60_000L;
                graphics.drawString(font, "Next claim available in: " + h + "h " + m + "m",
                        contentX + 8, y, 0xFFA9997F);
            }
        }
    }

    // ---- Click handling ------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Each branch recomputes its tab's list geometry from the same fields render uses; a hit
        // returns true, and anything else falls through to the widgets via super.
        SyncEconomyDataS2CPayload data = ClientEconomyGuiState.data();
        if (tab == Tab.TRANSFERS) {
            int refY = contentY + 30;
            int refH = actionY - 6 - refY;
            int colW = (contentW - 8) / 2;
            if (mouseY >= refY && mouseY <= refY + Math.max(20, refH)) {
                // Example: mouseY = refY + 40 gives 38 / 18 = row 2. The cast truncates toward
                // zero, so a click in the 2 px top margin also counts as row 0.
                int row = (int) ((mouseY - refY - 2) / ROW_HEIGHT);
                if (mouseX >= contentX && mouseX <= contentX + colW) {
                    List<NationSummary> nations = data.nations();
                    if (row >= 0 && row < nations.size()) {
                        // Clicking a nation or player name fills the target box with that name,
                        // ready for Pay.
                        transferTargetBox.setValue(nations.get(row).name());
                        return true;
                    }
                } else if (mouseX >= contentX + colW + 8 && mouseX <= contentX + colW + 8 + colW) {
                    List<String> players = data.onlinePlayers();
                    if (row >= 0 && row < players.size()) {
                        transferTargetBox.setValue(players.get(row));
                        return true;
                    }
                }
            }
        } else if (tab == Tab.MARKET) {
            // Same listY and listH as renderMarket, so hit rows line up with drawn rows.
            int listY = contentY + 28;
            int listH = actionY - 6 - listY;
            if (mouseX >= contentX && mouseX <= contentX + contentW
                    && mouseY >= listY && mouseY <= listY + listH) {
                // Only the first maxRows entries are drawn, so row is held to the same
                // (listH - 4) / ROW_HEIGHT limit renderMarket uses and cannot reach an entry that
                // was not rendered.
                int row = (int) ((mouseY - listY - 2) / ROW_HEIGHT);
                List<MarketEntryInfo> entries = filteredMarketEntries();
                if (row >= 0 && row < Math.min(entries.size(), (listH - 4) / ROW_HEIGHT)) {
                    MarketEntryInfo e = entries.get(row);
                    UISoundManager.playListSelect();
                    // Opens the price chart for the clicked item, replacing this screen.
                    minecraft.setScreen(new MarketChartScreen(e.itemId(), e.displayName()));
                    return true;
                }
            }
        } else if (tab == Tab.SHOP) {
            // The bottom bound contentY + contentH equals actionY - 6, the same bottom renderShop
            // gives the list panel.
            int listY = shopListY();
            if (mouseX >= contentX && mouseX <= contentX + contentW
                    && mouseY >= listY && mouseY <= contentY + contentH) {
                // Adding listScroll converts screen y to list y, e.g. offset 36 and a click 20 px
                // below listY give (20 + 36 - 2) / 18 = row 3.
                int row = (int) ((mouseY - listY + listScroll - 2) / ROW_HEIGHT);
                List<ShopListingInfo> listings = filteredShopListings(data);
                if (row >= 0 && row < listings.size()) {
                    // Only the id is stored; the highlight appears on the next frame, and the Buy
                    // and Cancel buttons act on it.
                    selectedListingId = listings.get(row).id();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (tab == Tab.SHOP) {
            // The scroll area is the whole content rectangle, including the search box line above
            // the list.
            if (mouseX >= contentX && mouseX <= contentX + contentW
                    && mouseY >= contentY && mouseY <= contentY + contentH) {
                // A positive scrollY (wheel up) lowers listScroll by one row per notch; for
                // example, scrollY 1.0 moves 18 px. The value is only clamped at 0 here; renderShop
                // holds its top end to the list height.
                listScroll = Math.max(0, listScroll - (int) (scrollY * ROW_HEIGHT));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
