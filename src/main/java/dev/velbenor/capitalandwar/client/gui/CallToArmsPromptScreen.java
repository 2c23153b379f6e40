/*
 * A prompt for one alliance war, with buttons that send the player's accept or decline choice to
 * the server and then close the screen. init sizes a panel centred on the screen and places the
 * two buttons along its bottom edge. render draws the screen background, the panel frame and three
 * centred text lines, then the buttons on top. The game keeps running while the prompt is open,
 * and Escape closes it without sending any answer.
 */
package dev.velbenor.capitalandwar.client.gui;

import dev.velbenor.capitalandwar.network.payload.AllianceWarRef;
import dev.velbenor.capitalandwar.network.payload.RespondCallToArmsC2SPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Prompt for an alliance {@link AllianceWarRef call to arms}: join the defensive war
 * or decline and leave the alliance.
 */
public class CallToArmsPromptScreen extends Screen {

    private final AllianceWarRef ref;
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public CallToArmsPromptScreen(AllianceWarRef ref) {
        super(Component.literal("Call to Arms"));
        this.ref = ref;
    }

    @Override
    protected void init() {
        // The panel is at most 320 wide and keeps 20 pixels free on each side: a 300-wide screen
        // gives min(320, 260) = 260.
        panelW = Math.min(320, width - 40);
        panelH = 120;
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        int buttonY = panelY + panelH - 32;
        // Two equal buttons with 16-pixel outer margins and an 8-pixel gap: a 320-wide panel gives
        // (320 - 40) / 2 = 140 each.
        int btnW = (panelW - 40) / 2;

        addRenderableWidget(new FTBStyledButton(panelX + 16, buttonY, btnW, 22,
                Component.literal("Join War"), b -> respond(true),
                FTBGuiConstants.STATUS_ACTIVE));
        addRenderableWidget(new FTBStyledButton(panelX + panelW / 2 + 4, buttonY, btnW, 22,
                Component.literal("Decline"), b -> respond(false),
                FTBGuiConstants.STATUS_WAR));
    }

    private void respond(boolean accept) {
        UISoundManager.playButtonClick();
        PacketDistributor.sendToServer(new RespondCallToArmsC2SPayload(ref.warId(), accept));
        // Closes right after sending, so the prompt goes away once a choice is made.
        onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The inherited background is called directly because this class overrides
        // renderBackground as empty; it must sit under the panel, and the widgets drawn by
        // super.render sit on top.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);

        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, FTBGuiConstants.PANEL_BG);
        graphics.renderOutline(panelX, panelY, panelW, panelH, FTBGuiConstants.STATUS_WAR);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, FTBGuiConstants.HIGHLIGHT_TOP);

        String title = "CALL TO ARMS";
        graphics.drawString(font, title, panelX + (panelW - font.width(title)) / 2, panelY + 10, FTBGuiConstants.STATUS_WAR);

        String line1 = ref.defenderName() + " has been attacked by " + ref.attackerName() + "!";
        graphics.drawString(font, line1, panelX + (panelW - font.width(line1)) / 2, panelY + 28, FTBGuiConstants.TEXT_PRIMARY);

        String line2 = "Join the defensive war, or decline and leave the alliance.";
        graphics.drawString(font, line2, panelX + (panelW - font.width(line2)) / 2, panelY + 42, FTBGuiConstants.TEXT_SECONDARY);

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render calls this; render already drew the background below the panel.
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }
}
