/*
 * Drives the UI mod without a launcher session, through a StandInClient started in a run folder of
 * its own. It checks the HUD that replaces the vanilla bars with vitals, skill slots, a dungeon
 * panel and toasts fed by sekai payloads. It checks that the nametag, combat, dungeon and open
 * payloads reach their stores and screens, and that leaving the world clears them. It also covers
 * the one-time restore of an unbound inventory key, the disabled narrator and drop keys, the F8
 * widget demo, and the inventory's accessory column without a recipe book button.
 */
package com.seltevia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltevia.ui.widget.demo.SekaiWidgetDemoScreen;
import com.seltevia.uikit.SekaiPalette;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sekai.host.StandInClient;

/** U1, U2, U4, U5, U14–U16 and K1 (rarity colours in the UI) through the stand-in client, without a launcher session. */
class UiJobsTest {
    /**
     * The client reads options.txt from this folder and writes the restore marker under its config
     * folder.
     */
    static Path runDir;
    static StandInClient client;

    @BeforeAll
    static void start() throws Exception {
        // A run folder of our own whose saved options have the inventory key unbound.
        runDir = Files.createTempDirectory("sekai-ui");
        // The property must be set and options.txt written before start, since the inventory key
        // is restored at startup.
        System.setProperty("sekai.run.dir", runDir.toString());
        Files.writeString(runDir.resolve("options.txt"), "key_key.inventory:-1\n");
        client = StandInClient.start();
    }

    @BeforeEach
    void join() {
        // Each test joins a world first, so vitals, payloads and entities act on a live player.
        client.exec("join");
    }

    private static boolean drawn(List<String> frame, String text) {
        return frame.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void hudDrawsVitalsSkillsDungeonAndToastsInPlaceOfTheVanillaHud() {
        // Health 15 of 20, food 10 and the mic property set to sending feed the values checked
        // below. The property is cleared right after the frame so later tests do not see it.
        client.mc.player.setHealth(15);
        client.mc.player.getFoodData().setFoodLevel(10);
        System.setProperty(SekaiPalette.MIC_STATE_KEY, SekaiPalette.MIC_STATE_SENDING);
        // Slot 1 binds slash, which is drawn as its first character 베, and its cooldown with 3000
        // of 6000 ms left is drawn as 3.
        client.exec("payload sekai:vitals {\"mp\":30,\"maxMp\":50,\"rpgClass\":\"WARRIOR\",\"rpgLevel\":12,"
                + "\"skillBindings\":[{\"slot\":1,\"skillId\":\"slash\",\"displayName\":\"베기\"}],"
                + "\"cooldowns\":[{\"key\":\"slash\",\"remainMs\":3000,\"totalMs\":6000}]}");
        // stageIndex 2 is drawn as 구간 3/5, so the index counts from zero.
        client.exec("payload sekai:dungeon {\"active\":true,\"name\":\"고블린 동굴\",\"stageIndex\":2,\"stageTotal\":5,\"mobsRemaining\":7}");
        client.exec("payload sekai:notify {\"level\":\"info\",\"tag\":\"퀘스트\",\"body\":\"고블린 처치\"}");
        List<String> frame = client.exec("render all");
        System.clearProperty(SekaiPalette.MIC_STATE_KEY);

        // These vanilla HUD layers must not be drawn, while the chat layer still is.
        for (String gone : List.of("hotbar", "health_bar", "food_bar", "armor_bar", "experience_level", "info_bar")) {
            assertFalse(drawn(frame, "hud minecraft:" + gone), gone);
        }
        assertTrue(drawn(frame, "hud minecraft:chat"));
        for (String text : List.of("\"15/20\"", "\"30/50\"", "\"50%\"", "\"Lv12\"", "\"베\"", "\"3\"",
                "\"⚔ 고블린 동굴\"", "\"구간 3/5\"", "\"남은 적 7\"", "\"[퀘스트] 고블린 처치\"", "#FF6BD98C")) {
            assertTrue(drawn(frame, text), text);
        }
    }

    @Test
    void serverPayloadsReachTheirStoresAndScreensAndLeavingClearsThem() {
        // The first line of the entity command's output holds the new entity's UUID as its third
        // word.
        UUID fighter = UUID.fromString(client.exec("entity zombie 3 65 3").get(0).split(" ")[2]);
        UUID slime = UUID.fromString(client.exec("entity slime 3 65 -3").get(0).split(" ")[2]);
        client.exec("entity zombie -3 65 3");
        client.exec("payload sekai:nametag {\"uuid\":\"" + fighter + "\",\"nick\":\"고블린왕\"}");
        // The named zombie and the slime are in combat, but the zombie at (-3, 65, 3) is not.
        client.exec("payload sekai:combat {\"inCombat\":[\"" + fighter + "\",\"" + slime + "\"]}");
        client.exec("payload sekai:dungeon {\"active\":true,\"name\":\"던전\"}");
        assertEquals("고블린왕", SekaiNametagStore.get(fighter).getString());

        // One bar (shadow, track, fill, gloss) over the zombie and one over the slime in combat, none over the other.
        List<String> quads = client.exec("render").stream().filter(l -> l.startsWith("  quad ")).toList();
        // Four quads per bar times two bars in combat gives 8.
        assertEquals(8, quads.size(), quads.toString());
        assertTrue(quads.stream().allMatch(q -> q.contains(" 2.") || q.contains(" 3.")), quads.toString());

        // An unknown screen name opens nothing, while shop opens the shop screen.
        assertTrue(client.exec("payload sekai:open {\"screen\":\"nowhere\"}").stream().noneMatch(l -> l.startsWith("screen:")));
        assertTrue(client.exec("payload sekai:open {\"screen\":\"shop\"}").contains("screen: SekaiShopScreen \"2D세카이 상점\""));

        // Leaving the world clears the nametag, combat and dungeon stores.
        client.exec("leave");
        assertNull(SekaiNametagStore.get(fighter));
        assertFalse(SekaiCombatStore.isInCombat(fighter));
        assertFalse(SekaiDungeonStore.current().active());
    }

    @Test
    void skillKeyWithoutASessionShowsTheOverlayMessage() {
        // Without a session, the skill key produces only the overlay line.
        assertEquals(List.of("overlay: 런처 세션이 없어 스킬을 쓸 수 없어요"), client.exec("key Q"));
    }

    @Test
    void narratorAndDropKeysStayOffAndTheInventoryKeyIsRestoredOnce() throws Exception {
        var options = client.mc.options;
        // The -1 saved in options.txt has become 69, the E key. The restore also wrote its marker
        // and saved the options.
        assertEquals(69, options.keyInventory.boundKey(), "restored to E at start");
        assertTrue(Files.exists(runDir.resolve("config/sekai-ui/inventory-key-restored.flag")));
        assertTrue(Files.readString(runDir.resolve("options.txt")).contains("key_key.inventory:69"));
        assertTrue(client.exec("key E").contains("screen: InventoryScreen \"Inventory\""));

        // After one tick the narrator hotkey is off and the drop key is unbound.
        client.exec("tick");
        assertFalse(options.narratorHotkey().get());
        assertTrue(options.keyDrop.isUnbound());

        // Once only: with the marker written, an unbound inventory key stays unbound.
        options.keyInventory.bind(-1);
        // Running the migration again with the marker present must leave -1 in place. The key is
        // then rebound to 69 so the shared client keeps it.
        SekaiKeyOverride.migrateKeyInventoryOnce(client.mc);
        assertTrue(options.keyInventory.isUnbound());
        options.keyInventory.bind(69);
    }

    @Test
    void f8OpensTheWidgetDemoWithPagesNumericFieldAndList() {
        assertTrue(client.exec("key F8").contains("screen: SekaiWidgetDemoScreen \"2D세카이 위젯 데모\""));
        // K1: slot frames take the kit's rarity colours.
        List<String> fills = client.exec("render all");
        assertTrue(drawn(fills, String.format("#%08X", SekaiPalette.RARITY_EPIC)) && drawn(fills, String.format("#%08X", SekaiPalette.RARITY_LEGENDARY)));
        // The point (180, 165) moves the demo to its second page.
        client.exec("click 180 165");
        assertTrue(drawn(client.exec("render"), "페이지 2/2"));
        client.exec("click 250 55");
        // Typing 12a3 into the numeric field keeps only the digits, giving 123.
        client.exec("type 12a3");
        assertTrue(drawn(client.exec("render"), "text \"123\" 237,55"));
        // After the click at (300, 160) the field reads 0 and the demo screen stays open.
        client.exec("click 300 160");
        assertTrue(drawn(client.exec("render"), "text \"0\" 237,55"));
        assertTrue(client.mc.screen instanceof SekaiWidgetDemoScreen);
    }

    @Test
    void playerInventoryHasTheAccessoryColumnAndNoRecipeBookButton() {
        client.exec("screen inventory");
        List<String> frame = client.exec("render");
        // The accessory column header is drawn at (105, 33), with five empty item slots at x 115.
        assertTrue(drawn(frame, "text \"장신구·날개\" 105,33"), frame.toString());
        assertEquals(5, frame.stream().filter(l -> l.startsWith("  item ") && l.contains(" 115,")).count(), "five empty slots");
        // The inventory screen has no widgets at all, so the recipe book button is gone.
        assertTrue(client.mc.screen.widgets().isEmpty(), "no recipe book button");

        // A bare AbstractRecipeBookScreen still gets its Recipe Book button, so only the player
        // inventory loses it.
        client.mc.setScreen(new AbstractRecipeBookScreen(Component.literal("Crafting")) { });
        assertEquals("Recipe Book", client.mc.screen.widgets().get(0).getMessage().getString());
    }
}
