/*
 * Exercises the minimap through a StandInClient, and each test joins a new flat world. It covers
 * the HUD disc with its terrain texture, compass letters, coordinates and player dot. It then
 * covers the N and M keys, which hide the HUD and open the full map with zoom, drag, arrow pan and
 * recentring. It also checks the switch to cave mode once a roof has stood for eight ticks, and
 * the radar's blip colours, range and height window. Expected pixel positions follow from the disc
 * centre at (373, 54).
 */
package com.seltevia.minimap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sekai.host.StandInClient;

/** N1–N4 through the stand-in client: a fresh flat world for each test, player at 0.5 65 0.5. */
class MinimapJobsTest {
    static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        client = StandInClient.start();
    }

    @BeforeEach
    void join() {
        // Each test starts from a fresh world, so blocks and entities from earlier tests do not
        // show up on the map.
        client.exec("join");
    }

    /**
     * Renders one frame and reports whether any drawn line contains the text.
     */
    private static boolean drawn(String line) {
        return client.exec("render").stream().anyMatch(l -> l.contains(line));
    }

    @Test
    void hudDrawsTerrainDiscCompassAndCoordinates() {
        List<String> frame = client.exec("render");
        // The player's position 0.5, 65, 0.5 is shown in block coordinates, so each 0.5 becomes 0.
        assertTrue(frame.contains("  text \"X:0 Y:65 Z:0\" 337,105 #FFEDE3C4"), frame.toString());
        // Each compass letter must be drawn as its own text line.
        for (String c : List.of("N", "S", "E", "W")) assertTrue(frame.stream().anyMatch(l -> l.startsWith("  text \"" + c + "\"")));
        assertTrue(frame.stream().anyMatch(l -> l.startsWith("  blit sekai-minimap:terrain_")));
        // The player dot at the disc centre (373, 54).
        assertTrue(client.exec("render all").contains("  fill 371,52 375,56 #FFFFFFFF"));

        // A change of the player's Y rebuilds the terrain at once.
        client.exec("block 1 65 0 stone");
        // The stone at x 1 is placed before the move, so the texture rebuilt at the new height has
        // a column higher than its north neighbour.
        client.exec("tp 0.5 66 0.5");
        client.exec("render");

        // Texel (31 + dx, 31 + dz) is block (dx, dz); shade: higher than the north column 1.00, lower 0.70, level 0.86.
        var tex = (DynamicTexture) client.mc.getTextureManager().getTexture(Identifier.fromNamespaceAndPath("sekai-minimap", "terrain_0"));
        var px = tex.getPixels();
        // Texel (32, 31) is block (1, 0), the stone. Because it stands higher than its north, it
        // keeps its full colour 0x707070 at factor 1.00.
        assertEquals(0xFF707070, px.getPixel(32, 31), "stone, higher than its north");
        // Texel (32, 32) is block (1, 1), the grass south of the stone, lower than its north. At
        // 0.70 its red channel becomes 0x7F times 0.70, which is 88.9, truncated to 88.
        assertEquals(0xFF000000 | shade(0x7FB238, 0.70), px.getPixel(32, 32), "grass south of the stone");
        assertEquals(0xFF000000 | shade(0x7FB238, 0.86), px.getPixel(31, 31), "level grass");
        // A corner texel lies outside the disc, so it stays fully transparent with value 0.
        assertEquals(0, px.getPixel(0, 0), "outside the disc");
    }

    /**
     * Scales each 8-bit channel of an RGB value by f, truncating each result. The caller ORs in
     * the alpha.
     */
    private static int shade(int rgb, double f) {
        return ((int) (((rgb >> 16) & 0xFF) * f) << 16) | ((int) (((rgb >> 8) & 0xFF) * f) << 8) | (int) ((rgb & 0xFF) * f);
    }

    @Test
    void nTogglesTheHudAndMOpensTheFullMap() {
        client.exec("key N");
        // The coordinates text stands in for the whole HUD: the first N hides it and the second
        // brings it back.
        assertFalse(drawn("X:0 Y:65"));
        client.exec("key N");
        assertTrue(drawn("X:0 Y:65"));

        assertTrue(client.exec("key M").contains("screen: SekaiMapScreen \"2D세카이 지도\""));
        assertFalse(drawn("X:0 Y:65 Z:0\""), "the HUD disc hides under the full map");
        // The full map opens at zoom 3 of 7. One scroll notch moves it to 2, two EQUAL presses
        // stop at 1 instead of going lower, and MINUS goes back to 2.
        assertTrue(drawn("줌 3/7"));
        client.exec("scroll 100 100 1");
        assertTrue(drawn("줌 2/7"));
        client.exec("key EQUAL");
        client.exec("key EQUAL");
        assertTrue(drawn("줌 1/7"), "zoom stops at the first level");
        client.exec("key MINUS");
        assertTrue(drawn("줌 2/7"));

        client.exec("press 100 100");
        client.exec("move 130 100");
        assertTrue(drawn("중심 X:-10  Z:0"), "dragging 30 px right at 3 px a block pans 10 blocks west");
        client.exec("up 130 100");
        client.exec("key DOWN");
        assertTrue(drawn("중심 X:-10  Z:17"), "one arrow step is a quarter of the half screen");
        client.exec("key SPACE");
        // SPACE recentres on the player, and the frame then shows the biome name plains.
        assertTrue(drawn("중심 X:0  Z:0") && drawn("plains"));

        // M toggles the map closed. After it is reopened, ESCAPE also closes it.
        assertTrue(client.exec("key M").contains("screen: none"));
        client.exec("key M");
        assertTrue(client.exec("key ESCAPE").contains("screen: none"));
    }

    @Test
    void aRoofTurnsTheModeToCaveAfterTheHysteresis() {
        // A stone block three blocks above the player's feet at y 65 acts as the roof.
        client.exec("block 0 68 0 stone");
        client.exec("tick 7");
        // Seven ticks are not enough to switch. The eighth adds the cave tag, and after the roof
        // is removed it takes eight more ticks to drop the tag.
        assertFalse(drawn("[지하]"));
        client.exec("tick 1");
        assertTrue(drawn("X:0 Y:65 Z:0  [지하]"));
        client.exec("block 0 68 0 air");
        client.exec("tick 8");
        assertFalse(drawn("[지하]"));
    }

    @Test
    void radarColoursBlipsByKindWithinRangeAndHeightWindow() {
        // Blips sit 2 px a block from the disc centre (373, 54). This zombie is 4.5 blocks east,
        // so it lands at x 373 + 9 = 382, drawn as a 2x2 fill from 381 to 383.
        client.exec("entity zombie 5 65 0.5");
        // The name makes this zombie a boss with its own red, so only its colour is checked, not
        // its position.
        client.exec("entity zombie 0.5 65 5 Boss");
        client.exec("entity cow -4 65 0.5");
        client.exec("entity slime -4 65 -4");
        client.exec("entity player 0.5 65 -4 Friend");
        // Five blocks above the player this zombie is still shown, but with alpha 0xE9 instead of
        // 0xFF.
        client.exec("entity zombie 0.5 70 -8");
        // Thirty blocks east is beyond radar range, and the next zombie, 20 blocks up, is outside
        // the height window, so neither gets a blip.
        client.exec("entity zombie 30 65 0.5");
        client.exec("entity zombie -8 85 0.5");
        client.exec("tick");
        List<String> fills = client.exec("render all");
        // Disc centre (373, 54); 2 px a block from the player at 0.5, 0.5.
        assertTrue(fills.contains("  fill 381,53 383,55 #FFE0405A"), "hostile");
        assertTrue(fills.stream().anyMatch(l -> l.endsWith("#FFFF3030")), "named monster = boss");
        assertTrue(fills.contains("  fill 363,53 365,55 #FF6FCF7F"), "passive");
        assertTrue(fills.contains("  fill 363,44 365,46 #FFE0405A"), "a slime is hostile, though not a monster");
        assertTrue(fills.contains("  fill 372,44 374,46 #FFFFFFFF"), "player");
        assertTrue(fills.contains("  fill 372,36 374,38 #E9E0405A"), "5 blocks up: faded");
        // Only the east zombie and the slime carry the full hostile colour. The boss, the faded
        // zombie and the two hidden ones do not.
        assertEquals(2, fills.stream().filter(l -> l.endsWith("#FFE0405A")).count(), "out of range and out of the height window are not shown");
    }
}
