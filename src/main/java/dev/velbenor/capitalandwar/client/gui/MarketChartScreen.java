/*
 * Draws a candlestick price chart for one item, based on history the server sends back. init lays
 * out the panel and sends a history request. onHistoryReceived stores the candles only if the
 * payload is for this item. render fits as many of the newest candles as the width allows, scales
 * the price axis to just those candles, and labels the high, the low and the latest close. Closing
 * the screen, whether with Back or Escape, opens the EconomyScreen instead of leaving the GUI.
 */
package dev.velbenor.capitalandwar.client.gui;

import dev.velbenor.capitalandwar.network.payload.RequestPriceHistoryC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncPriceHistoryS2CPayload;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Candlestick view for one item after SyncPriceHistoryS2CPayload arrives. */
public class MarketChartScreen extends Screen {
    private static final int HEADER_H = 26;
    private static final int UP_COLOR = 0xFF7A9A5B;
    private static final int DOWN_COLOR = 0xFFB2453A;

    /**
     * itemId is what the history request uses and what incoming payloads are matched against.
     * displayName is only used for text.
     */
    private final String itemId;
    private final String displayName;
    /**
     * candles starts empty, so until history arrives, render shows the "no history" message.
     */
    private List<SyncPriceHistoryS2CPayload.CandleInfo> candles = List.of();

    private int panelX, panelY, panelW, panelH;
    private int chartX, chartY, chartW, chartH;

    public MarketChartScreen(String itemId, String displayName) {
        super(Component.literal(displayName + " - Price History"));
        this.itemId = itemId;
        this.displayName = displayName;
    }

    @Override
    protected void init() {
        panelW = Math.min(420, this.width - 20);
        panelH = Math.min(260, this.height - 20);
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;

        // The 40-pixel left inset leaves room for the price labels drawn at panelX + 6.
        chartX = panelX + 40;
        chartY = panelY + HEADER_H + 10;
        chartW = panelW - 50;
        chartH = panelH - HEADER_H - 34;

        this.addRenderableWidget(new FTBStyledButton(panelX + panelW - 78, panelY + panelH - 24, 70, 18, Component.literal("Back"), b -> {
            UISoundManager.playButtonClick();
            onClose();
        }));

        // The request is sent on each init, which includes every resize, so the history is fetched
        // again each time.
        PacketDistributor.sendToServer(new RequestPriceHistoryC2SPayload(itemId));
    }

    public void onHistoryReceived(SyncPriceHistoryS2CPayload payload) {
        // Payloads for other items are ignored, so a late reply for a different chart can't
        // replace this one.
        if (payload.itemId().equals(itemId)) candles = payload.candles();
    }

    @Override
    public void onClose() {
        // This is reached both by the Back button and by Escape, and both return to the economy
        // screen.
        minecraft.setScreen(new EconomyScreen());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        drawFrame(g);
        super.render(g, mouseX, mouseY, partialTick);

        FTBGuiUtils.drawPanel(g, chartX, chartY, chartW, chartH);

        if (candles.isEmpty()) {
            g.drawString(font, "No trading history yet for " + displayName + ".", chartX + 6, chartY + 6, 0xFFA9997F);
            return;
        }

        int n = candles.size();
        // Each candle gets at least 2 pixels. With chartW 370 and 50 candles, slot is 7 and bodyW
        // is 5, and all 50 are drawn.
        int slot = Math.max(2, chartW / Math.max(1, n));
        int bodyW = Math.max(1, slot - 2);
        // When the candles don't fit, the oldest are skipped. With 300 candles, slot is 2, 185
        // fit, and first is 115.
        int first = Math.max(0, n - chartW / Math.max(2, slot));

        double low = Double.MAX_VALUE;
        double high = -Double.MAX_VALUE;
        // The scale spans the drawn candles only, so the skipped older ones neither squeeze it nor
        // show their extremes in the labels.
        for (SyncPriceHistoryS2CPayload.CandleInfo c : candles.subList(first, n)) {
            low = Math.min(low, c.low());
            high = Math.max(high, c.high());
        }
        // A flat range would divide by zero in priceToY, so it is widened to one unit above the
        // low.
        if ((high - low) < 0.0001) high = low + 1;

        for (int i = first; i < n; i++) {
            SyncPriceHistoryS2CPayload.CandleInfo c = candles.get(i);
            // Candles are placed by their position after first, starting one pixel inside the
            // chart panel.
            int x = chartX + (i - first) * slot + 1;
            // A candle whose close equals its open counts as up.
            boolean up = c.close() >= c.open();
            int color = up ? UP_COLOR : DOWN_COLOR;
            int highY = priceToY(c.high(), low, high);
            int lowY = priceToY(c.low(), low, high);
            int openY = priceToY(c.open(), low, high);
            int closeY = priceToY(c.close(), low, high);
            int wickX = x + bodyW / 2;
            // Higher prices map to smaller y values, so the wick runs from highY down to lowY.
            g.fill(wickX, highY, wickX + 1, lowY, color);
            int top = Math.min(openY, closeY);
            int bottom = Math.max(openY, closeY);
            // The body is at least 1 pixel tall, so a candle with open equal to close still shows.
            g.fill(x, top, x + bodyW, Math.max(bottom, top + 1), color);
        }

        g.drawString(font, String.format("$%.1f", high), panelX + 6, chartY - 2, 0xFFA9997F);
        g.drawString(font, String.format("$%.1f", low), panelX + 6, chartY + chartH - 8, 0xFFA9997F);
        // It is safe to take the last candle here because the empty case returned earlier.
        SyncPriceHistoryS2CPayload.CandleInfo last = candles.get(candles.size() - 1);
        // The footer shows the newest close, its volume field labelled as stock, and the total
        // candle count, including any that were not drawn.
        g.drawString(font, String.format("Latest $%.2f   Stock %d   %d periods", last.close(), last.volume(), candles.size()), chartX, panelY + panelH - 20, 0xFFD9A441);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super.render calls this; render already drew the background below the frame.
    }

    private int priceToY(double price, double low, double high) {
        // The price is mapped into the chart with a 2-pixel inset. The low lands at chartY +
        // chartH - 2 and the high at chartY + 2.
        double ratio = (price - low) / (high - low);
        return chartY + chartH - 2 - (int) (ratio * (chartH - 4));
    }

    /**
     * This matches the frame in FortsSupplyLinesScreen, except that the header edge is gold rather
     * than red.
     */
    private void drawFrame(GuiGraphics g) {
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE81C1714);
        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xF4292019);
        g.fill(panelX, panelY + HEADER_H, panelX + panelW, panelY + HEADER_H + 1, 0xFFD9A441);
        String text = this.title.getString();
        int tw = font.width(text);
        g.drawString(font, text, panelX + (panelW - tw) / 2, panelY + 9, 0xFFEDE3D2);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF5B4632);
        g.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, 0x2EF0DEC0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
