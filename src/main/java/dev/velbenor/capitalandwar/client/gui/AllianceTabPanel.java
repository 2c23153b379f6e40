/*
 * Builds and draws the alliance tab from the client's last alliance snapshot. buildWidgets lays
 * out action rows top-down with a running y. It adds Call to Arms accept/decline pairs, then
 * joinable ally wars. Next come either alliance creation plus pending invites, or, for a leader,
 * the invite box, a filtered nation picker and kick buttons. Separate-peace buttons close the
 * list. Each list stops once a row would cross into the summary block. render fills the
 * background, an optional right-hand list of all alliances, and a status summary inside that
 * reserved block.
 */
package dev.velbenor.capitalandwar.client.gui;

import dev.velbenor.capitalandwar.client.ClientAllianceGuiState;
import dev.velbenor.capitalandwar.client.ClientEconomyGuiState;
import dev.velbenor.capitalandwar.client.ClientWarGuiState;
import dev.velbenor.capitalandwar.network.payload.AcceptAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.AllianceWarRef;
import dev.velbenor.capitalandwar.network.payload.CreateAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.InviteAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.KickAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.LeaveAllianceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.NationSummary;
import dev.velbenor.capitalandwar.network.payload.RequestAllianceSyncC2SPayload;
import dev.velbenor.capitalandwar.network.payload.RespondCallToArmsC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SeparatePeaceC2SPayload;
import dev.velbenor.capitalandwar.network.payload.SyncAllianceDataS2CPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The “Alliance” tab: create, join or leave an alliance, invite and kick nations,
 * answer Calls to Arms and make separate peace, plus a read-only list of every
 * alliance on the server.
 */
public final class AllianceTabPanel {

    /**
     * Line height for text drawn by render, separate from the widget row height actionBarH.
     */
    private static final int ROW_HEIGHT = 14;
    /** Number of text lines in the bottom summary block. */
    private static final int SUMMARY_LINES = 3;

    private AllianceTabPanel() {}

    /** Asks the server for a fresh alliance snapshot. */
    public static void requestSync() {
        PacketDistributor.sendToServer(RequestAllianceSyncC2SPayload.INSTANCE);
    }

    /** Y where the bottom summary block starts; widget rows stop above it. */
    private static int bottomBlockTop(int contentY, int contentH, int actionBarH) {
        // Reserves 42 pixels (three 14-pixel lines) plus a 4-pixel gap above the action bar:
        // contentY 40, contentH 200, actionBarH 24 gives 40 + 200 - 24 - 42 - 4 = 170.
        return contentY + contentH - actionBarH - 42 - 4;
    }

    /** The text-box filter for which nation to invite; the button list under it narrows as you type. */
    private static String inviteFilter = "";

    /** Picks a nation out of the filtered invite list, putting its exact name into the text box. */
    private static void setInviteTarget(FTBStyledTextBox box, String name) {
        // The filter is set before the box value, so if the box's responder runs it finds the
        // value equal to the filter and does not call onFilterChanged.
        inviteFilter = name;
        box.setValue(name);
    }

    /**
     * Widgets for the alliance tab. {@code onFilterChanged} runs when the invite filter text changes.
     */
    public static List<AbstractWidget> buildWidgets(Font font, int contentX, int contentY, int contentW, int contentH,
            int actionBarH, Runnable onFilterChanged) {
        List<AbstractWidget> widgets = new ArrayList<>();
        SyncAllianceDataS2CPayload data = ClientAllianceGuiState.data();
        int y = contentY;
        int bottomTop = bottomBlockTop(contentY, contentH, actionBarH);

        for (AllianceWarRef ref : data.callToArms()) {
            // A row is added only if its full actionBarH height ends at or above bottomTop; the
            // rest of the list is dropped, and each later list keeps the same check.
            if (y + actionBarH > bottomTop) break;
            String label = ref.attackerName() + " vs " + ref.defenderName();
            // Buttons are 4 pixels shorter than the row step, leaving a gap between rows.
            widgets.add(new FTBStyledButton(contentX, y, 150, actionBarH - 4, Component.literal("Accept: " + label), b -> {
                UISoundManager.playWarDeclare();
                PacketDistributor.sendToServer(new RespondCallToArmsC2SPayload(ref.warId(), true));
            }, FTBGuiConstants.STATUS_WAR));
            widgets.add(new FTBStyledButton(contentX + 154, y, 90, actionBarH - 4, Component.literal("Decline"), b -> {
                UISoundManager.playButtonClick();
                PacketDistributor.sendToServer(new RespondCallToArmsC2SPayload(ref.warId(), false));
            }, FTBGuiConstants.STATUS_ACTIVE));
            y += actionBarH;
        }

        // Wars of allies that can be joined.
        for (AllianceWarRef ref : data.joinableWars()) {
            if (y + actionBarH > bottomTop) break;
            widgets.add(new FTBStyledButton(contentX, y, 244, actionBarH - 4, Component.literal(
                    "Join ally's war: " + ref.attackerName() + " vs " + ref.defenderName()), b -> {
                UISoundManager.playWarDeclare();
                // Joining an ally's war sends the same Call to Arms response with accept set to
                // true.
                PacketDistributor.sendToServer(new RespondCallToArmsC2SPayload(ref.warId(), true));
            }, FTBGuiConstants.ACCENT_COPPER));
            y += actionBarH;
        }

        if (!data.hasAlliance()) {
            // Not in an alliance: create one, or accept a pending invite.
            FTBStyledTextBox nameBox = new FTBStyledTextBox(font, contentX, y, 150, 20, Component.literal("Alliance name"));
            nameBox.setHint(Component.literal("New alliance name"));
            widgets.add(nameBox);
            widgets.add(new FTBStyledButton(contentX + 154, y, 130, 20, Component.literal("Create Alliance"), b -> {
                // A blank name sends nothing, and the name is trimmed before sending.
                if (!nameBox.getValue().isBlank()) {
                    UISoundManager.playSuccess();
                    PacketDistributor.sendToServer(new CreateAllianceC2SPayload(nameBox.getValue().trim()));
                }
            }, FTBGuiConstants.ACCENT_BRASS));
            // Steps past the 20-pixel text box plus a 4-pixel gap.
            y += 24;
            for (String allianceName : data.pendingInviteAllianceNames()) {
                if (y + actionBarH > bottomTop) break;
                widgets.add(new FTBStyledButton(contentX, y, 220, actionBarH - 4, Component.literal("Accept invite: " + allianceName), b -> {
                    UISoundManager.playSuccess();
                    PacketDistributor.sendToServer(new AcceptAllianceC2SPayload(allianceName));
                }, FTBGuiConstants.STATUS_ACTIVE));
                y += actionBarH;
            }
        } else {
            // In an alliance: invite nations and kick members (leader only), and leave.
            FTBStyledTextBox inviteBox = new FTBStyledTextBox(font, contentX, y, 150, 20, Component.literal("Nation"));
            inviteBox.setHint(Component.literal("Type to filter nations"));
            // Restores the stored filter, because the box is created anew on every rebuild.
            inviteBox.setValue(inviteFilter);
            inviteBox.setResponder(value -> {
                // Only a real change stores the filter and calls onFilterChanged. Setting the same
                // text again during a rebuild therefore starts no further rebuild.
                if (!value.equals(inviteFilter)) {
                    inviteFilter = value;
                    onFilterChanged.run();
                }
            });
            // The invite box is created for every member but only added, and so shown, for the
            // leader; non-leaders get only the Leave button from this branch.
            if (data.isLeader()) {
                widgets.add(inviteBox);
                widgets.add(new FTBStyledButton(contentX + 154, y, 90, 20, Component.literal("Invite"), b -> {
                    if (!inviteBox.getValue().isBlank()) {
                        UISoundManager.playButtonClick();
                        PacketDistributor.sendToServer(new InviteAllianceC2SPayload(inviteBox.getValue().trim()));
                    }
                }, FTBGuiConstants.ACCENT_BRASS));
                y += 24;
                // Nations outside the alliance that match the filter; clicking one fills the text box.
                String myNation = ClientEconomyGuiState.data().nationName();
                // Lower-casing both sides with Locale.ROOT makes the match case-insensitive
                // whatever the system locale; an empty needle lists every eligible nation.
                String needle = inviteFilter.trim().toLowerCase(Locale.ROOT);
                for (NationSummary nation : ClientWarGuiState.nations()) {
                    if (y + actionBarH > bottomTop) break;
                    // Skips the player's own nation and nations already in the alliance.
                    if (nation.name().equals(myNation) || data.memberNames().contains(nation.name())) continue;
                    if (!needle.isEmpty() && !nation.name().toLowerCase(Locale.ROOT).contains(needle)) continue;
                    widgets.add(new FTBStyledButton(contentX, y, 244, actionBarH - 4, Component.literal(nation.name()),
                            b -> setInviteTarget(inviteBox, nation.name())));
                    y += actionBarH;
                }
                for (String member : data.memberNames()) {
                    if (member.equals(data.leaderName())) continue; // can't kick the leader
                    if (y + actionBarH > bottomTop) break;
                    widgets.add(new FTBStyledButton(contentX, y, 180, actionBarH - 4, Component.literal("Kick " + member), b -> {
                        UISoundManager.playButtonClick();
                        PacketDistributor.sendToServer(new KickAllianceC2SPayload(member));
                    }, FTBGuiConstants.STATUS_WAR));
                    y += actionBarH;
                }
            }
            // Pinned to the action bar below the summary block rather than placed at y, so it
            // shows even when the lists above run out of room.
            widgets.add(new FTBStyledButton(contentX, contentY + contentH - actionBarH, 130, actionBarH - 4, Component.literal("Leave Alliance"), b -> {
                UISoundManager.playButtonClick();
                PacketDistributor.sendToServer(LeaveAllianceC2SPayload.INSTANCE);
            }, FTBGuiConstants.STATUS_WAR));
        }

        // Separate Peace for each eligible war.
        for (AllianceWarRef ref : data.separatePeaceEligible()) {
            if (y + actionBarH > bottomTop) break;
            String label = ref.attackerName() + " vs " + ref.defenderName();
            widgets.add(new FTBStyledButton(contentX, y, 220, actionBarH - 4, Component.literal("Separate Peace: " + label), b -> {
                UISoundManager.playPeaceAgreement();
                PacketDistributor.sendToServer(new SeparatePeaceC2SPayload(ref.warId()));
            }, FTBGuiConstants.ACCENT_BRASS));
            y += actionBarH;
        }
        return widgets;
    }

    public static void render(GuiGraphics graphics, Font font, int contentX, int contentY, int contentW, int contentH,
            int actionBarH) {
        // The fill reaches 4 pixels left of and above the content area as a margin.
        graphics.fill(contentX - 4, contentY - 4, contentX + contentW, contentY + contentH, FTBGuiConstants.INNER_PANEL_BG);

        SyncAllianceDataS2CPayload data = ClientAllianceGuiState.data();
        int summaryW = contentW;
        // The alliance list column starts 292 pixels right of contentX and is drawn only when at
        // least 90 pixels remain: contentW 420 leaves 128.
        int listX = contentX + 292;
        int listW = (contentX + contentW) - listX;
        if (listW >= 90) {
            // Wide pane: shorten the status copy so it doesn't run into the alliance
            // list, which stays in the top-right column.
            summaryW = 284;
            graphics.drawString(font, "Alliances on this server", listX, contentY, FTBGuiConstants.ACCENT_BRASS);
            int listY = contentY + ROW_HEIGHT;
            if (data.allAlliances().isEmpty()) {
                graphics.drawString(font, "None yet.", listX, listY, FTBGuiConstants.TEXT_SECONDARY);
            } else {
                for (String entry : data.allAlliances()) {
                    // Stops before a line would run past the bottom of the content area.
                    if (listY + ROW_HEIGHT > contentY + contentH) break;
                    // Entries that start with the player's alliance name followed by " (" are
                    // drawn in the active colour.
                    boolean mine = data.hasAlliance() && entry.startsWith(data.allianceName() + " (");
                    graphics.drawString(font, fit(font, entry, listW), listX, listY,
                            mine ? FTBGuiConstants.STATUS_ACTIVE : FTBGuiConstants.TEXT_SECONDARY);
                    listY += ROW_HEIGHT;
                }
            }
        }

        // The summary begins 2 pixels into the reserved block, which fits the three 14-pixel lines
        // drawn below.
        int y = bottomBlockTop(contentY, contentH, actionBarH) + 2;
        if (data.hasAlliance()) {
            graphics.drawString(font, fit(font, "Alliance: " + data.allianceName() + " (leader: " + data.leaderName() + ")", summaryW), contentX, y, FTBGuiConstants.TEXT_PRIMARY);
            y += ROW_HEIGHT;
            graphics.drawString(font, fit(font, "Members: " + String.join(", ", data.memberNames()), summaryW), contentX, y, FTBGuiConstants.TEXT_SECONDARY);
            y += ROW_HEIGHT;
            if (!data.callToArms().isEmpty()) {
                graphics.drawString(font, fit(font, "Answer Calls to Arms above, or with /alliance callarms.", summaryW), contentX, y, FTBGuiConstants.STATUS_PREP);
            }
        } else if (!data.pendingInviteAllianceNames().isEmpty()) {
            graphics.drawString(font, fit(font, "You have alliance invites - accept one with the buttons above,", summaryW), contentX, y, FTBGuiConstants.TEXT_PRIMARY);
            y += ROW_HEIGHT;
            graphics.drawString(font, fit(font, "or with /alliance accept <name>.", summaryW), contentX, y, FTBGuiConstants.TEXT_SECONDARY);
        } else {
            graphics.drawString(font, "Your nation isn't in an alliance.", contentX, y, FTBGuiConstants.TEXT_SECONDARY);
        }
    }

    private static String fit(Font font, String text, int maxWidth) {
        if (maxWidth > 0 && font.width(text) > maxWidth) {
            // Keeps the prefix that fits in maxWidth minus the ellipsis width, then appends "...";
            // a maxWidth of zero or less returns the text unchanged.
            return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
        }
        return text;
    }
}
