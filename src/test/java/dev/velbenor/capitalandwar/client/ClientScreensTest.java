/*
 * Drives the client screens through console lines (client, inventory, click, clickat, tick,
 * screen, map, hud) and checks the text, widgets and icons they print. Every test starts from
 * Game.twoNations, and most switch the local client to a player before opening screens. Some state
 * is injected straight into TreatySavedData, such as DMZ and easement zones, so the map can be
 * checked without negotiating a treaty. The background test renders single frames itself and
 * inspects the fill colours GuiGraphics records.
 */
package dev.velbenor.capitalandwar.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.velbenor.capitalandwar.Game;
import dev.velbenor.capitalandwar.war.peace.TreatySavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** J41-J43 on the stand-in client: the mod's screens, HUD, toasts and map icons, as the local player sees them. */
class ClientScreensTest {
    /** The colour the game's menu background leaves in the stand-in's drawing. */
    private static final int MENU_BACKGROUND = 0xC0101010;

    /** J41: the inventory buttons open Economy, War and Nation, and from there Forts and the peace screen. */
    @Test
    void inventoryButtonsOpenTheScreens() {
        // "tick 2" gives the server time to answer before the inventory buttons are read; later
        // clicks are followed by ticks for the same reason.
        Game game = Game.twoNations();
        String out = game.play("client Alice", "tick 2", "inventory", "screen");
        assertTrue(out.contains("[widget] Economy") && out.contains("[widget] War") && out.contains("[widget] Nation"), out);

        out = game.play("click Economy", "tick 2", "screen");
        assertTrue(out.contains("EconomyScreen") && out.contains("[text] Borduria"), out);

        // Declare tab: pick Borduria from the list, press the Declare War button
        out = game.play("inventory", "click War", "tick 2", "click Declare War", "tick 2", "clickat 60 104",
                "clickat 60 185", "tick 2", "click Active Wars", "tick 2", "screen");
        assertTrue(out.contains("[Bob] Avalon has declared war on Borduria!"), out);
        assertTrue(out.contains("[text] Avalon vs Borduria - PREP"), out);

        out = game.play("inventory", "click Forts", "tick 2", "screen");
        assertTrue(out.contains("FortsSupplyLinesScreen") && out.contains("[text] vs Borduria"), out);

        out = game.play("inventory", "click Nation", "tick 2", "click Overview", "screen");
        // Avalon holds only its capital chunk in twoNations, so the overview shows one claimed
        // chunk. Only the prefix is matched, because the limit after "/ " is not fixed here.
        assertTrue(out.contains("[text] Nation: Avalon") && out.contains("[text] Claimed Chunks: 1 / "), out);

        out = game.play("inventory", "click War", "tick 2", "click White Peace", "tick 2", "screen");
        assertTrue(out.contains("PeaceConferenceScreen") && out.contains("[text] vs Borduria"), out);
    }

    /** J41: each screen draws the menu background once a frame, before its panel and widgets. */
    @Test
    void screensDrawTheBackgroundOnceUnderTheirPanel() {
        Game game = Game.twoNations();
        // Carol's Economy screen is opened once before her frame is measured, which primes her
        // client for the Nation screen. The alliance and Alice's declaration give her a pending
        // Call to Arms, so her Nation click opens the prompt screen measured first.
        game.play("join Carol", "Carol /ftbteams party create Carpathia", "tp Carol 3000 64 3000",
                "Carol /ftbchunks claim", "Bob /alliance create Pact", "Bob /alliance invite Carpathia",
                "Carol /alliance accept Pact", "give Bob minecraft:gold_ingot 10", "Bob /shop sell 20", "tick 20",
                "Alice /war declare Borduria", "client Carol", "inventory", "click Economy", "tick 3", "close");
        List<String> frames = new ArrayList<>();
        frames.add(backgrounds(game, "inventory", "click Nation", "tick 3"));
        // "key escape" closes Carol's prompt before the local client switches to Alice.
        frames.add(backgrounds(game, "key escape", "client Alice", "inventory", "click Economy", "tick 2"));
        frames.add(backgrounds(game, "click Market", "tick 2", "clickat 100 81", "tick 2"));
        frames.add(backgrounds(game, "inventory", "click War", "tick 2"));
        frames.add(backgrounds(game, "inventory", "click Forts", "tick 2"));
        frames.add(backgrounds(game, "inventory", "click Nation", "tick 2"));
        frames.add(backgrounds(game, "inventory", "click War", "tick 2", "click White Peace", "tick 2"));
        assertEquals(List.of("CallToArmsPromptScreen [0]", "EconomyScreen [0]", "MarketChartScreen [0]",
                "WarScreen [0]", "FortsSupplyLinesScreen [0]", "NationScreen [0]", "PeaceConferenceScreen [0]"), frames);
    }

    /** Plays the lines, draws one frame of the open screen and names it with where the background fills fall. */
    private static String backgrounds(Game game, String... lines) {
        game.play(lines);
        // Renders one frame of whatever screen the lines left open. The mouse is at -1, -1, off
        // every widget, so no hover state changes what is drawn.
        Screen screen = Minecraft.getInstance().screen;
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
        screen.render(graphics, -1, -1, 0);
        // Records the positions of menu-background fills in draw order. A result of "[0]" means
        // exactly one background fill and that it came first; "[]" or "[0, 5]" would fail the
        // equality check in the test.
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < graphics.fills().size(); i++) {
            if (graphics.fills().get(i) == MENU_BACKGROUND) {
                at.add(i);
            }
        }
        // Requires at least one fill other than the background, so a screen that draws only the
        // background fails here with its name.
        assertTrue(graphics.fills().size() > at.size(), screen + " draws no panel");
        return screen.getClass().getSimpleName() + " " + at;
    }

    /** J42: the defenders' HUD lists the attack on their capital; the server's toast pops for the local player. */
    @Test
    void hudShowsTheAttackAndServerToastsReachThePlayer() {
        Game game = Game.twoNations();
        // Bob is the local client, standing at spawn, while Alice stands in Borduria's capital
        // chunk at -1000, -1000. The 40 ticks let the HUD state reach Bob's client.
        game.play("Alice /war declare Borduria", "/war admin skip-prep Avalon Borduria", "tick 20", "client Bob",
                "tp Bob 0 64 0", "tp Alice -1000 64 -1000", "tick 40");
        String hud = game.play("hud");
        assertTrue(hud.contains("[Bob] [hud] Under Attack @"), hud);
        assertTrue(hud.contains("[Bob] [hud] Capital -1000,-1000 "), hud);

        String toast = game.play("Alice /war ceasefire offer Borduria 2", "tick");
        assertTrue(toast.contains("[Bob] [toast] Ceasefire Offered: Avalon has offered a 2-hour ceasefire."), toast);

        // Once Alice leaves for her own capital and 20 ticks pass, the HUD must drop the attack
        // line.
        game.play("tp Alice 1000 64 1000", "tick 20");
        assertFalse(game.play("hud").contains("Under Attack"));
    }

    /** J43: a fort picked on the map in placement mode, then capture targets, DMZ and easement icons on both maps. */
    @Test
    void mapShowsPlacementCellsTargetsDmzAndEasements() {
        Game game = Game.twoNations();
        game.play("client Alice", "tp Alice 1016 64 1000", "Alice /ftbchunks claim");
        // Eight planks at x 1010 to 1017 lie in chunk x 63, which Alice just claimed. Eight is
        // exactly FortStructureValidator's minimum, so one fewer would make the placement fail.
        for (int x = 1010; x < 1018; x++) {
            game.play("setblock " + x + " 64 1000 minecraft:oak_planks");
        }
        game.play("Alice /war declare Borduria", "tick 2", "inventory", "click War", "tick 2", "inventory",
                "click Forts", "tick 2", "click Pick on Map", "tick 20");
        String map = game.play("screen", "map");
        assertTrue(map.contains("[screen] Wrapper \"Map\""), map);
        assertTrue(map.contains("[map] PlacementIcon at 1016,1000 #663FA9F5: Click to place here (1016, 1000)"), map);

        // "map 1016 1000" clicks the placement cell. The fort message, the waypoint and the Forts
        // screen listing "Fort 1" all follow from that click.
        String pick = game.play("map 1016 1000", "tick", "map", "close", "tick", "screen");
        assertTrue(pick.contains("[Alice] [Capital & War] Fort established at 1016, 1000."), pick);
        assertTrue(pick.contains("[map] PlacementIcon at 1016,1000 #99C0392B"), pick);
        assertTrue(pick.contains("[map] waypoint at 1016,1000 #8B4513: Avalon - Fort 1"), pick);
        assertTrue(pick.contains("FortsSupplyLinesScreen") && pick.contains("[text] - Fort 1"), pick);

        var server = game.console.server();
        UUID avalon = team(game, "Alice"), borduria = team(game, "Bob");
        TreatySavedData treaties = TreatySavedData.get(server.overworld());
        // An expiry one hour (3,600,000 ms) ahead keeps both zones in force for the rest of the
        // test.
        long later = System.currentTimeMillis() + 3_600_000L;
        // A DMZ on chunk 0,0 (blocks 0 to 15, centre 8,8) and an easement on chunk 1,0 (blocks 16
        // to 31, centre 24,8) give the two highlight positions checked below.
        treaties.dmzZones.add(new TreatySavedData.Dmz(new ChunkDimPos(Level.OVERWORLD, 0, 0),
                List.of(new ChunkDimPos(Level.OVERWORLD, 0, 0)), borduria, avalon, later));
        treaties.easements.add(new TreatySavedData.Easement(avalon, borduria,
                List.of(new ChunkDimPos(Level.OVERWORLD, 1, 0)), later));
        // The 600 ticks after skip-prep let the map pick up the active war and the new zones.
        // -1000,-1000 is Borduria's capital, which Alice's war targets.
        map = game.play("/war admin skip-prep Avalon Borduria", "tick 600", "map");
        assertTrue(map.contains("[map] ChunkHighlightIcon at -1000,-1000 #5533CC44"), map);
        assertTrue(map.contains("[map] ChunkHighlightIcon at 8,8 #66FFB020"), map);
        assertTrue(map.contains("[map] ChunkHighlightIcon at 24,8 #6640C8D0"), map);
        // The placement cells are no longer drawn after the fort was placed and the war went live.
        assertFalse(map.contains("PlacementIcon"), map);
        // The minimap shows the same highlights.
        assertTrue(map.contains("[minimap] ChunkHighlightIcon at -1000,-1000 #5533CC44"), map);
        assertTrue(map.contains("[minimap] ChunkHighlightIcon at 8,8 #66FFB020"), map);
        assertTrue(map.contains("[minimap] ChunkHighlightIcon at 24,8 #6640C8D0"), map);
    }

    /**
     * The War screen follows a conference proposal without a refresh, and the Peace Conference's
     * "vs" label steps through the defeated nations when clicked.
     */
    @Test
    void peaceScreensFollowTheConference() {
        Game game = Game.twoNations();
        // Carol accepts the Call to Arms, so the defeated side holds two nations, Borduria and
        // Carpathia. Avalon's warscore is set to 100 so Alice can propose a peace conference.
        game.play("join Carol", "Carol /ftbteams party create Carpathia", "tp Carol 3000 64 3000",
                "Carol /ftbchunks claim", "Bob /alliance create Pact", "Bob /alliance invite Carpathia",
                "Carol /alliance accept Pact", "Alice /war declare Borduria", "tick 2",
                "Carol /alliance callarms accept", "/war admin skip-prep Avalon Borduria", "tick 20",
                "/war admin warscore Avalon Borduria set Avalon 100", "client Alice");
        String out = game.play("inventory", "click War", "tick 2", "click Propose Peace Conference", "tick 2", "screen");
        assertTrue(out.contains("[widget] Withdraw Conference Offer"), out);
        // The entry changes to "[conference?]" and the button to Withdraw right after the
        // proposal, without reopening the screen.
        assertTrue(out.contains("Avalon vs Borduria - ACTIVE [conference?]"), out);

        out = game.play("Bob /war conference accept Avalon", "tick 2", "click Open Peace Conference", "tick 2",
                "screen", "clickat 420 29", "screen");
        assertTrue(out.contains("[text] vs Borduria @396,25"), out);
        assertTrue(out.contains("[text] vs Carpathia @390,25"), out);
    }

    /**
     * Maps a player name to the id of their FTBTeams party; orElseThrow fails the test if the
     * player has no team.
     */
    private static UUID team(Game game, String player) {
        UUID id = game.console.server().getPlayerList().getPlayerByName(player).getUUID();
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(id).orElseThrow().getTeamId();
    }
}
