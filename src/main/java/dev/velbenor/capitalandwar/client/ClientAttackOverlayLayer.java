package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.CapitalAndWar;
import dev.velbenor.capitalandwar.network.payload.ActiveAttackInfo;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * HUD banner listing the active attacks. Drawn via a GuiLayer above the boss overlay, so it
 * neither steals input focus nor blocks clicks.
 */
@EventBusSubscriber(modid = "capital_and_war", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientAttackOverlayLayer {

    private static final int MAX_LINES = 3;
    private static final int LINE_HEIGHT = 9;
    private static final float SCALE = 0.8F;
    /**
     * Distance of the banner's bottom edge from the bottom of the screen, keeping it clear of the hotbar.
     */
    private static final int HOTBAR_CLEARANCE = 52;
    private static final int TITLE_COLOR = 0xFFD9C6A5;
    private static final int TEXT_COLOR = 0xFFC8BFB0;
    private static final int URGENT_COLOR = 0xFFE06C4F;

    private ClientAttackOverlayLayer() {}

    @SubscribeEvent
    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, CapitalAndWar.rl("attack_overlay"), new Layer());
    }

    private static final class Layer implements LayeredDraw.Layer {
        @Override
        public void render(GuiGraphics graphics, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            // Nothing is drawn before a player exists or while the GUI is hidden.
            if (mc.player == null || mc.options.hideGui)
                return;

            List<ActiveAttackInfo> attacks = ClientActiveAttacks.attacks();
            if (attacks.isEmpty())
                return;

            // At most three attacks are listed; the header still counts all of them.
            int shown = Math.min(attacks.size(), MAX_LINES);
            // One header line plus one line per shown attack.
            int blockHeight = (shown + 1) * LINE_HEIGHT;
            // The block's bottom edge sits just above the hotbar.
            int bottom = graphics.guiHeight() - HOTBAR_CLEARANCE;

            // The push/pop pair keeps the scale from leaking into layers drawn after this one.
            graphics.pose().pushPose();
            graphics.pose().scale(SCALE, SCALE, 1F);
            // Compensate for the pose scale so the banner stays centred at the de-scaled size.
            int centerX = Math.round((graphics.guiWidth() / 2F) / SCALE);
            // Places the scaled block so it ends at bottom. E.g. GUI height 240 with two attacks:
            // blockHeight 27, bottom 188, y = round((188 - 21.6) / 0.8) = 208, which is drawn at
            // 166.4, so the block ends at 188.
            int y = Math.round((bottom - blockHeight * SCALE) / SCALE);

            String header = attacks.size() == 1
                    ? "Under Attack"
                    : "Under Attack (" + attacks.size() + ")";
            graphics.drawCenteredString(mc.font, header, centerX, y, TITLE_COLOR);
            y += LINE_HEIGHT;

            for (int i = 0; i < shown; i++) {
                ActiveAttackInfo attack = attacks.get(i);
                // A total of zero or less shows 0% instead of dividing by zero.
                int percent = attack.total() <= 0 ? 0
                        : (int) Math.round(attack.progress() / attack.total() * 100.0);
                String line = attack.kind() + " " + attack.blockX() + "," + attack.blockZ() + " " + percent + "%";
                // Attacks at 50% or more are drawn in the urgent colour.
                graphics.drawCenteredString(mc.font, line, centerX, y, percent >= 50 ? URGENT_COLOR : TEXT_COLOR);
                y += LINE_HEIGHT;
            }
            graphics.pose().popPose();
        }
    }
}
