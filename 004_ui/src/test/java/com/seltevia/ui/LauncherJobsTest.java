/*
 * Runs the UI mod against a LauncherBackend that answers from JSON files in a temporary data
 * folder. Before the client starts, the session file path is handed to it through a system
 * property. Before each test, the default answers are rewritten and the number of logged requests
 * is marked. Each test then drives screens by keys, clicks and typed text. Relay calls finish
 * asynchronously, so checks poll: until retries a condition between 50 ms waits, shows waits for a
 * frame holding a text, and request waits for a request line logged after the mark.
 */
package com.seltevia.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sekai.host.StandInClient;
import sekai.host.backend.LauncherBackend;

/**
 * U3, U4, U6–U13, U15: the UI mod against the launcher backend stand-in on a free port, with data
 * written here. 427x240; the coordinates below come from the screens' {@code render} output.
 */
class LauncherJobsTest {
    /**
     * Path prefix of every HUD relay endpoint. A request's answer file is named method + this
     * prefix + path + .json.
     */
    static final String HUD = "/api/minecraft/launcher/hud/";
    /**
     * A generic accepted answer. The NPC screens show its message after posting an intent.
     */
    static final String OK = "{\"ok\":true,\"message\":\"처리했습니다\"}";
    static Path data;
    static LauncherBackend backend;
    static StandInClient client;
    /**
     * Size of the backend's request log when the current test began. since() returns only the
     * lines logged after it.
     */
    static int mark;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        data = dir.resolve("data");
        Path session = dir.resolve("sekai-hud-session.json");
        // Port 0 lets the backend take a free port. The same session path reaches the client
        // through sekai.hud.session, which is set before start because the startup log already
        // reports the loaded session.
        backend = LauncherBackend.start(data, 0, session, "test-token");
        System.setProperty("sekai.hud.session", session.toString());
        client = StandInClient.start();
        // The world is joined once, and every test runs in it.
        client.exec("join");
    }

    @AfterAll
    static void stop() {
        client.quit();
        backend.close();
    }

    @BeforeEach
    void data() throws Exception {
        // Closing any open screen and marking the log keeps each test's request checks to its own
        // traffic.
        client.exec("screen none");
        mark = backend.requests().size();
        // The defaults are a linked player with no class at level 12, a catalog with two classes,
        // 1500 gold, one shop item with stock 12, one auction listing holding a 1200 bid, and one
        // entry in each NPC shop, quest list and gacha.
        put("GET", "rpg", "{\"hasMcLink\":true,\"rpgClass\":null,\"level\":12,\"skillPoints\":3}");
        put("GET", "rpg/catalog", "{\"classes\":[{\"id\":\"WARRIOR\",\"displayName\":\"전사\"},{\"id\":\"MAGE\",\"displayName\":\"마법사\"}],"
                + "\"advancedClasses\":[],\"skills\":[{\"id\":\"slash\",\"displayName\":\"베기\",\"classes\":[\"WARRIOR\"]}],"
                + "\"accessories\":[{\"id\":\"ring\",\"displayName\":\"반지\"}]}");
        put("GET", "wallet", "{\"hasMcLink\":true,\"gold\":1500}");
        put("GET", "shop", "{\"items\":[{\"id\":\"potion\",\"name\":\"체력 물약\",\"price\":50,\"stock\":12}]}");
        put("GET", "auction", "{\"items\":[{\"id\":\"L1\",\"itemName\":\"용의 비늘\",\"startPrice\":1000,\"buyoutPrice\":5000,"
                + "\"currentBid\":1200,\"expiresAt\":\"2099-01-01T00:00:00Z\"}]}");
        put("GET", "weapon-shop", "{\"items\":[{\"id\":\"bow\",\"displayName\":\"참나무 활\",\"price\":300}]}");
        put("GET", "consumable-shop", "{\"items\":[{\"id\":\"scroll\",\"displayName\":\"귀환서\",\"price\":100}]}");
        put("GET", "quest", "{\"active\":[{\"id\":\"q2\",\"title\":\"늑대 사냥\",\"completed\":true}],"
                + "\"available\":[{\"id\":\"q1\",\"title\":\"약초 수집\"}]}");
        put("GET", "gacha", "{\"gold\":1500,\"pools\":[{\"id\":\"pool\",\"name\":\"전설의 무기\",\"costAmount\":100}]}");
        // Intent posts and the three market posts answer as accepted. Tests that need a refusal
        // overwrite them with a body carrying httpStatus.
        put("POST", "rpg/intent", OK);
        for (String p : List.of("shop/purchase", "auction/bid", "auction/buyout")) put("POST", p, "{\"ok\":true}");
    }

    static void put(String method, String path, String json) throws Exception {
        // For example, put("GET", "shop", ...) writes
        // data/GET/api/minecraft/launcher/hud/shop.json. Parent folders are created as needed, and
        // a later put replaces the file.
        Path file = data.resolve(method + HUD + path + ".json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /** Relay calls are asynchronous: 50 ms steps (queued client tasks run after each), up to 5 s. */
    static void until(String what, BooleanSupplier done) {
        // 100 tries at 50 ms each give the 5 s limit. The condition is checked before each wait,
        // so one that is already true returns at once.
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) return;
            client.exec("wait 50");
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until a frame shows {@code text}; returns that frame. */
    static List<String> shows(String text) {
        AtomicReference<List<String>> frame = new AtomicReference<>();
        // Each try renders a new frame and stores it, so the frame returned is the one that
        // matched.
        until(text, () -> frame.updateAndGet(f -> client.exec("render")).stream().anyMatch(l -> l.contains(text)));
        return frame.get();
    }

    /** Waits until the backend has logged, since this test began, a line holding every part. */
    static void request(String... parts) {
        // All parts must appear in the same log line. They are joined with spaces only for the
        // timeout message.
        until(String.join(" ", parts), () -> since().stream().anyMatch(l -> Arrays.stream(parts).allMatch(l::contains)));
    }

    static List<String> since() {
        List<String> all = backend.requests();
        // Keeps only the lines logged after the mark taken before this test.
        return all.subList(mark, all.size());
    }

    static void exec(String... commands) {
        for (String c : commands) client.exec(c);
    }

    @Test
    void sessionRelayAndSocketReachTheOpenShop() {
        // The startup log must name the session with the backend's actual port.
        assertTrue(client.startLog().stream().anyMatch(l -> l.contains("HUD 세션 로드 — backendBase=http://127.0.0.1:" + backend.port())));
        // The socket must open with the token and subscribe to the shop, auction and delivery
        // topics before any push can reach a screen.
        until("subscribe", () -> backend.requests().containsAll(List.of("WS open bearer=ok",
                "WS recv {\"type\":\"subscribe\",\"topics\":[\"shop\",\"auction\",\"delivery\"]}")));

        // G opens the shop, which fetches its list with the bearer token and gets a 200 answer.
        exec("key G");
        request("GET " + HUD + "shop bearer=ok", "-> 200");
        shows("상품 1종");
        // The point (85, 60) selects the first row, and the frame then shows its stock and a muted
        // selection label.
        exec("click 85 60");
        assertTrue(shows("재고 12").contains("  text \"체력 물약 선택됨\" 186,210 #FF8A8F9C"));
        // push must return 1, and the shown stock then follows the pushed value from 12 to 4.
        assertEquals(1, backend.push("{\"type\":\"shop:stock\",\"itemId\":\"potion\",\"stock\":4}"));
        shows("재고 4");
    }

    @Test
    void skillKeyCastsSlotOne() {
        exec("key Q");
        request("POST " + HUD + "rpg/intent bearer=ok", "\"type\":\"cast_skill\"", "\"payload\":{\"slot\":1}");
    }

    @Test
    void rpgScreenSelectsAClassAndShowsARefusal() throws Exception {
        // B opens the RPG screen. With no class yet, it lists the catalog classes next to their
        // ids.
        exec("key B");
        shows("(WARRIOR)");
        // A 409 answer with a message is served for the intent, so the screen has to show the
        // server's own refusal text.
        put("POST", "rpg/intent", "{\"httpStatus\":409,\"message\":\"전직 조건이 맞지 않습니다\"}");
        // The point (60, 95) is the WARRIOR row.
        exec("click 60 95");
        shows("전직 조건이 맞지 않습니다");
        request("\"type\":\"select_class\"", "\"payload\":{\"rpgClass\":\"WARRIOR\"}", "-> 409");

        // Accepted: the screen fetches the state again and shows the class, level and skills.
        put("POST", "rpg/intent", OK);
        // After the class is accepted, the refetched state holds class WARRIOR and the slash skill
        // at level 2.
        put("GET", "rpg", "{\"hasMcLink\":true,\"rpgClass\":\"WARRIOR\",\"level\":12,\"skillPoints\":3,"
                + "\"skills\":[{\"skillId\":\"slash\",\"level\":2}]}");
        exec("click 60 95");
        List<String> frame = shows("전사 Lv 12 · SP 3");
        assertTrue(frame.contains("  text \"현재: 전사\" 24,50 #FFD8503C") && frame.contains("  text \"Lv 12\" 46,22 #FFEDE3C4"), frame.toString());
        // After key 2 the frame must show 베기, the catalog name of the owned skill slash.
        exec("key 2");
        shows("베기");
    }

    @Test
    void skillPickerBindsTheRowClickedAndAClickBesideItOnlyCloses() throws Exception {
        exec("key B");
        shows("(WARRIOR)");
        // The state and catalog change first. The screen is then closed and reopened so it loads
        // the class and the skill with its ACTIVE type.
        put("GET", "rpg", "{\"hasMcLink\":true,\"rpgClass\":\"WARRIOR\",\"skills\":[{\"skillId\":\"slash\",\"level\":2}]}");
        put("GET", "rpg/catalog", "{\"classes\":[{\"id\":\"WARRIOR\",\"displayName\":\"전사\"}],\"advancedClasses\":[],"
                + "\"skills\":[{\"id\":\"slash\",\"displayName\":\"베기\",\"classes\":[\"WARRIOR\"],\"skillType\":\"ACTIVE\"}]}");
        exec("key ESCAPE", "key B");
        shows("현재: 전사");
        // The Z slot's picker: rows 113..145 of a panel at x 103..323.
        exec("key 2", "click 190 210");
        // The picker row shows the skill together with its type label.
        shows("베기  (액티브)");
        // The point (30, 135) lies left of the panel, which spans x 103 to 323, so it only closes
        // the picker. The picker is then reopened, and (150, 135) falls in a row, which binds
        // slash to slot 2.
        exec("click 30 135", "click 190 210", "click 150 135");
        request("\"type\":\"bind_skill\"", "\"payload\":{\"slot\":2,\"skillId\":\"slash\"}");
        // The 200 ms pause gives any stray request time to arrive before the count.
        exec("wait 200");
        assertEquals(1, since().stream().filter(l -> l.contains("bind_skill")).count(), "the click beside the panel binds nothing");
    }

    @Test
    void shopPurchasesTheTypedQuantityAndShowsAServerError() throws Exception {
        exec("key G");
        shows("상품 1종");
        // Selects the potion, focuses the quantity field, deletes one character, types 3 and
        // presses buy.
        exec("click 85 60", "click 250 115", "key BACKSPACE", "type 3", "click 287 140");
        shows("구매가 처리되었습니다.");
        request("POST " + HUD + "shop/purchase", "body={\"itemId\":\"potion\",\"quantity\":3}");

        // The purchase is now refused with 409. The quantity sent is 1 and the message shown is
        // the server's.
        put("POST", "shop/purchase", "{\"httpStatus\":409,\"message\":\"재고가 부족합니다\"}");
        exec("click 250 115", "key BACKSPACE", "click 287 140");
        shows("재고가 부족합니다");
        request("body={\"itemId\":\"potion\",\"quantity\":1} -> 409");

        // The item clicked again while a purchase is in flight leaves buy disabled: one request, not two.
        exec("click 85 60", "click 287 140", "click 85 60", "click 287 140", "wait 200");
        // The two earlier purchases plus the single one from this step make three.
        assertEquals(3, since().stream().filter(l -> l.contains("shop/purchase")).count());
    }

    @Test
    void auctionRefusesALowBidThenBidsBuysOutAndDropsTheSoldListing() {
        exec("key H");
        shows("경매 1건");
        // Selects the listing and focuses the bid field. Four backspaces empty the field before
        // 1000 is typed.
        exec("click 80 60", "click 285 101");
        for (int i = 0; i < 4; i++) exec("key BACKSPACE");
        // 1000 is below the minimum of the current bid plus one, 1201, so it is refused on screen.
        // Typing another 0 makes 10000, which is sent.
        exec("type 1000", "click 326 126");
        shows("현재가보다 높은 금액을 입력하세요 (최소 1201)");
        exec("type 0", "click 326 126");
        shows("입찰이 접수되었습니다.");
        // The point (326, 150) is the buyout button, which posts only the listing id.
        exec("click 326 150");
        shows("즉시구매가 처리되었습니다.");
        request("POST " + HUD + "auction/buyout", "body={\"listingId\":\"L1\"}");
        // Cuts each bid line down to its body. Only the 10000 bid is there, so the refused 1000
        // never reached the backend.
        assertEquals(List.of("body={\"listingId\":\"L1\",\"amount\":10000}"), since().stream()
                .filter(l -> l.contains("auction/bid")).map(l -> l.replaceAll(".* (body=.*) -> .*", "$1")).toList());

        // A buyout push for L1 removes the listing, and the screen reports that the selected
        // auction has ended.
        backend.push("{\"type\":\"auction:buyout\",\"listingId\":\"L1\"}");
        assertFalse(shows("선택한 경매가 종료되었습니다.").stream().anyMatch(l -> l.contains("용의 비늘")));
    }

    /** U9–U13: each NPC screen opened by sekai:open posts its intent and shows the answer's message. */
    @Test
    void npcScreensPostTheirIntents() {
        // Each call opens a screen through the sekai:open payload, clicks, and checks the intent's
        // type and payload. The exchange sends amount 1 in the POINT_TO_GOLD direction.
        npc("exchange", "보유 1500 골드 · 0 보석", "\"type\":\"exchange\"", "\"payload\":{\"direction\":\"POINT_TO_GOLD\",\"amount\":1}", "click 201 183");
        npc("weapon-shop", "무기 1종", "\"type\":\"buy_weapon\"", "\"payload\":{\"equipmentId\":\"bow\"}", "click 85 60", "click 287 140");
        npc("consumable-shop", "잡화 1종", "\"type\":\"buy_consumable\"", "\"payload\":{\"consumableId\":\"scroll\"}", "click 85 60", "click 287 140");
        // The available quest q1 is accepted first. Then the active, completed q2 is reported from
        // the row above it.
        npc("quest", "퀘스트 2건", "\"type\":\"quest_accept\"", "\"payload\":{\"questId\":\"q1\"}", "click 80 78", "click 283 175");
        shows("퀘스트 2건");
        exec("click 80 62", "click 283 175");
        shows("처리했습니다");
        request("\"type\":\"quest_report\"", "\"payload\":{\"questId\":\"q2\"}");
        // The gacha pulls once from its only pool.
        npc("gacha", "무기 가챠 1종", "\"type\":\"gacha_pull_weapon\"", "\"payload\":{\"poolId\":\"pool\",\"count\":1}", "click 80 62", "click 250 175");
    }

    private static void npc(String screen, String loaded, String type, String payload, String... clicks) {
        // The screen name in the JSON decides which NPC screen opens.
        exec("payload sekai:open {\"screen\":\"" + screen + "\"}");
        shows(loaded);
        exec(clicks);
        shows("처리했습니다");
        request("POST " + HUD + "rpg/intent bearer=ok", type, payload);
    }

    @Test
    void accessorySlotClickEquipsAndToastsTheAnswer() throws Exception {
        // The player has a class, and the intent answer carries the message that the toast repeats
        // after its [장비] tag.
        put("GET", "rpg", "{\"hasMcLink\":true,\"rpgClass\":\"WARRIOR\"}");
        put("POST", "rpg/intent", "{\"ok\":true,\"message\":\"반지를 장착했습니다\"}");
        exec("screen inventory");
        // The column (x 114, slots 18 px from y 45) takes clicks once /rpg and the catalog have answered.
        request("GET " + HUD + "rpg/catalog");
        request("GET " + HUD + "rpg bearer");
        // The short wait lets both answers be applied before the click. The point (120, 50) is in
        // the first slot, y 45 to 63.
        exec("wait 100", "click 120 50");
        // Clicking the first slot equips the first catalog accessory, ring, into SLOT_1.
        request("\"type\":\"equip_accessory\"", "\"payload\":{\"accessoryId\":\"ring\",\"slot\":\"SLOT_1\"}");
        shows("[장비] 반지를 장착했습니다");
    }
}
