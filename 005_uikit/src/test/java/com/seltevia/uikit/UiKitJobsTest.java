/*
 * Starts the client and checks that the kit is among its mods and wrote its load line to the start
 * log. It then checks that SekaiPalette.rarityColor maps rarity names in any letter case, and
 * sends unknown names and null to the common colour.
 */
package com.seltevia.uikit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import sekai.host.StandInClient;

/** K1: the kit loads as a mod; rarity strings map to their colours, anything else to common. */
class UiKitJobsTest {
    @Test
    void kitLoadsAndColoursRarities() throws Exception {
        StandInClient client = StandInClient.start();
        assertTrue(client.modIds().contains(SekaiUiKitInit.MOD_ID));
        assertTrue(client.startLog().stream().anyMatch(l -> l.contains("공유 디자인 토큰 라이브러리 로드")));

        assertEquals(SekaiPalette.RARITY_EPIC, SekaiPalette.rarityColor("epic"));
        // Mixed case and upper case map the same way as lower case.
        assertEquals(SekaiPalette.RARITY_LEGENDARY, SekaiPalette.rarityColor("Legendary"));
        assertEquals(SekaiPalette.RARITY_RARE, SekaiPalette.rarityColor("RARE"));
        assertEquals(SekaiPalette.RARITY_COMMON, SekaiPalette.rarityColor("mythic"));
        assertEquals(SekaiPalette.RARITY_COMMON, SekaiPalette.rarityColor(null));
    }
}
