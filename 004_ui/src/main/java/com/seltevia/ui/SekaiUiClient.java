/*
 * Sets up the client side of the mod: it registers eight key mappings, replaces six vanilla HUD
 * elements with Sekai render callbacks, and registers receivers for six server channels. Each
 * receiver moves onto the client thread and passes its JSON to a store, the toast, the static HUD
 * state or the screen router. The launcher session, socket and relay are created only when the
 * client has started, so screen opening and skill casts do nothing until then. A handler at the
 * end of each tick drains key presses into skill intent POSTs or into openScreen, which the open
 * channel also uses.
 */
package com.seltevia.ui;

import com.google.gson.Gson;
import com.mojang.blaze3d.platform.InputConstants;
import com.seltevia.ui.widget.demo.SekaiWidgetDemoScreen;
import com.seltevia.ui.world.SekaiHealthBarRenderer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 2DSekai 인게임 UI 모드 (Client 환경 전용).
 *
 * 순수 네이티브 렌더 HUD · 키 바인딩 · 서버 채널(notify/vitals/open/nametag/combat/dungeon) 수신 등록.
 */
public final class SekaiUiClient implements ClientModInitializer {

    public static final String MOD_ID = "sekai-ui";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Registered once, when the class loads, and shared by all eight mappings so they are listed
     * together in the controls menu.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "main")
    );
    /**
     * Only routeOpen uses this, to parse open signals.
     */
    private final Gson gson = new Gson();

    /** 런처 WS 푸시 수신기. 클라이언트 시작 전엔 null. */
    private SekaiHudSocket hudSocket;

    /** 런처 HUD 릴레이. 클라이언트 시작 전엔 null. */
    private SekaiHudRelay hudRelay;

    /** 릴레이의 정적 레퍼런스. 클라이언트 시작 전엔 null. */
    private static SekaiHudRelay hudRelayStatic;

    /** 클라 측 최신 HUD 상태 (서버→클라 vitals 패킷마다 갱신). */
    private static SekaiHudState hudState = SekaiHudState.empty();

    /** 런처 HUD 릴레이. 미초기화 시 null. */
    public static SekaiHudRelay hudRelay() { return hudRelayStatic; }

    /**
     * Returns the latest snapshot, which applyServerVitals replaces as a whole; before the first
     * vitals packet this is SekaiHudState.empty().
     */
    public static SekaiHudState hudState() { return hudState; }

    /** 인게임 MP — 서버 vitals 패킷 기준 현재값. */
    public static float serverMp() { return hudState.mp(); }

    /** 인게임 MP 상한. @see #serverMp */
    public static float serverMaxMp() { return hudState.maxMp(); }

    @Override
    public void onInitializeClient() {
        // ── 키 바인딩 ──
        KeyMapping toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-ui.toggle_hud",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_B,
                CATEGORY
        ));
        KeyMapping demoKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-ui.widget_demo",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_F8,
                CATEGORY
        ));
        KeyMapping shopKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-ui.shop",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_G,
                CATEGORY
        ));
        KeyMapping auctionKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-ui.auction",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_H, // H=경매장
                CATEGORY
        ));
        // ── RPG 스킬 핫키 Q/Z/X/C = 스킬바 슬롯1~4 (런처 세션 있을 때만 시전 POST) ──
        KeyMapping skill1Key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-ui.skill_1", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Q, CATEGORY));
        KeyMapping skill2Key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-ui.skill_2", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY));
        KeyMapping skill3Key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-ui.skill_3", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY));
        KeyMapping skill4Key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-ui.skill_4", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY));
        // The index i becomes slot i+1 in the tick loop, so this order fixes Q=1, Z=2, X=3, C=4.
        KeyMapping[] skillKeys = {skill1Key, skill2Key, skill3Key, skill4Key};

        // ── 바닐라 HUD 요소 제거 (체력/허기/방어/경험치 레벨/핫바/정보바) ──
        HudElementRegistry.removeElement(VanillaHudElements.HEALTH_BAR);
        HudElementRegistry.removeElement(VanillaHudElements.FOOD_BAR);
        HudElementRegistry.removeElement(VanillaHudElements.ARMOR_BAR);
        HudElementRegistry.removeElement(VanillaHudElements.EXPERIENCE_LEVEL);
        HudElementRegistry.removeElement(VanillaHudElements.HOTBAR);
        HudElementRegistry.removeElement(VanillaHudElements.INFO_BAR);
        // ── Sekai 2D 스택 (순수 네이티브 렌더 — 웹뷰 0) ──
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "sekai_vitals"), SekaiHud::renderVitals);
        // addLast adds each element after the ones before it, so they draw in the order listed,
        // and the toast added below draws last, on top of them.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "sekai_hotbar"), SekaiHud::renderHotbar);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "sekai_skillbar"), SekaiHud::renderSkillBar);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "sekai_rpg"), SekaiHud::renderRpg);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "sekai_dungeon"), SekaiHud::renderDungeon);

        // ── 알림 토스트 ──
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(MOD_ID, "notify_toast"), SekaiNotifyToast::render);

        // ── 월드 체력바 렌더 ──
        SekaiHealthBarRenderer.register();

        // ── 서버 → 클라 notify: 알림 토스트 ──
        PayloadTypeRegistry.clientboundPlay().register(SekaiNotifyPayload.ID, SekaiNotifyPayload.CODEC);
        // Play receivers are not called on the client thread, so every handler here goes through
        // ctx.client().execute before it touches screens, stores or static fields.
        ClientPlayNetworking.registerGlobalReceiver(SekaiNotifyPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> SekaiNotifyToast.push(payload.json())));

        // ── 서버 권위 HUD 상태 (vitals) ──
        PayloadTypeRegistry.clientboundPlay().register(SekaiVitalsPayload.ID, SekaiVitalsPayload.CODEC);
        // Because the swap runs on the client thread, the HUD renderers reading hudState always
        // see either the old snapshot or the new one, never a mix.
        ClientPlayNetworking.registerGlobalReceiver(SekaiVitalsPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> applyServerVitals(payload.json())));

        // ── 풀스크린 전환 신호: screen = 열어야 할 Screen 종류 ──
        PayloadTypeRegistry.clientboundPlay().register(SekaiOpenPayload.ID, SekaiOpenPayload.CODEC);
        // Open signals take the same path as the B/G/H hotkeys, so they are dropped quietly when
        // there is no world or no relay yet.
        ClientPlayNetworking.registerGlobalReceiver(SekaiOpenPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> routeOpen(ctx.client(), payload.json())));

        // ── 네임태그 상태 ──
        PayloadTypeRegistry.clientboundPlay().register(SekaiNametagPayload.ID, SekaiNametagPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(SekaiNametagPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> SekaiNametagStore.accept(payload.json())));

        // ── 전투 프레젠테이션 상태 — SekaiCombatStore ──
        PayloadTypeRegistry.clientboundPlay().register(SekaiCombatPayload.ID, SekaiCombatPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(SekaiCombatPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> SekaiCombatStore.accept(payload.json())));

        // ── 인게임 던전 상태 — SekaiDungeonStore ──
        PayloadTypeRegistry.clientboundPlay().register(SekaiDungeonPayload.ID, SekaiDungeonPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(SekaiDungeonPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> SekaiDungeonStore.accept(payload.json())));
        // 접속 종료 시 잔상 비움
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Only the three stores are cleared here; hudState keeps its last vitals until the
            // next packet.
            SekaiNametagStore.clear();
            SekaiCombatStore.clear();
            SekaiDungeonStore.clear();
        });

        // ── 런처 HUD 세션 + WS 푸시 ──
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // This runs before the session loads and before the tick handler first sees a relay.
            SekaiKeyOverride.migrateKeyInventoryOnce(client); // 키 설정 1회 이관
            // The socket and the relay are built from this one loaded session.
            SekaiHudSession session = SekaiHudSession.load();
            hudSocket = new SekaiHudSocket(session, SekaiHudPush::dispatch);
            hudSocket.start();
            hudRelay = new SekaiHudRelay(session);
            // This static copy lets the static hudRelay() accessor reach the relay that the
            // instance field holds.
            hudRelayStatic = hudRelay;
        });
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // hudSocket is set only by the CLIENT_STARTED callback, so it is checked for null
            // before it is closed.
            if (hudSocket != null) hudSocket.close();
        });

        // Per tick the order is enforce, skill keys, B, G, H, then F8. If B and G are both pressed
        // in one tick, the RPG screen opens first, then the shop replaces it, because the shop
        // check only tests for SekaiShopScreen.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            SekaiKeyOverride.enforce(client);
            // 스킬 핫키: 눌린 횟수만큼 consume
            for (int i = 0; i < skillKeys.length; i++) {
                final int slot = i + 1;
                // consumeClick returns true once for each queued press, so two presses in one tick
                // send two casts. Presses made while there is no world or player are still
                // consumed and dropped by the continue, not kept for later.
                while (skillKeys[i].consumeClick()) {
                    // 월드 접속 + player 있을 때만 시전
                    if (client.level == null || client.player == null) continue;
                    onSkillHotkey(client.player, slot);
                }
            }
            // This key only opens the RPG screen; if that screen is already current, openScreen
            // leaves it as it is.
            while (toggleKey.consumeClick()) {
                // B = RPG 풀스크린
                openScreen(client, "rpg");
            }
            // G/H = 상점/경매 직진입
            while (shopKey.consumeClick()) {
                openScreen(client, "shop");
            }
            while (auctionKey.consumeClick()) {
                openScreen(client, "auction");
            }
            // The demo screen needs no relay, unlike the screens opened through openScreen, so F8
            // works even before the launcher session exists.
            while (demoKey.consumeClick()) {
                // 위젯 데모: 월드 접속 중이고 아직 열려 있지 않을 때만
                if (client.level == null || client.screen instanceof SekaiWidgetDemoScreen) continue;
                client.setScreen(new SekaiWidgetDemoScreen());
            }
        });

        LOGGER.info("[sekai-ui] 2D세카이 인게임 UI 모드 초기화 완료 (client-only, 순수 네이티브 렌더 · 웹뷰 0, B=RPG / G=Shop / H=Auction / F8=Demo / Q·Z·X·C=Skill1~4 · 바닐라 Ctrl+B(내레이터)·Q(드롭) 차단 · sekai:open=NPC Screen 신호)");
    }

    /** 스킬 슬롯 핫키 — 런처 intent 시전 POST (/api/minecraft/launcher/hud/rpg/intent). 세션이 없으면 오버레이 안내. */
    private void onSkillHotkey(Player player, int slot) {
        // Before CLIENT_STARTED, or when the session is missing, the player only sees an overlay
        // notice and nothing is sent.
        if (hudRelay == null || !hudRelay.hasSession()) {
            player.sendOverlayMessage(Component.literal("런처 세션이 없어 스킬을 쓸 수 없어요"));
            return;
        }
        // Builds {"type":"cast_skill","nonce":"…","payload":{"slot":N}}; for example, pressing X
        // sends slot 3.
        com.google.gson.JsonObject payload = new com.google.gson.JsonObject();
        payload.addProperty("slot", slot);
        com.google.gson.JsonObject intent = new com.google.gson.JsonObject();
        intent.addProperty("type", "cast_skill");
        intent.addProperty("nonce", skillNonce());
        intent.add("payload", payload);
        // Only failures are handled, by a warning log; a successful response is ignored.
        hudRelay.postJson("/api/minecraft/launcher/hud/rpg/intent", intent.toString(), (ok, resp) -> {
            if (!ok) LOGGER.warn("[sekai-ui] 스킬 슬롯 {} 시전 실패: {}", slot, resp);
        });
    }

    /** 시전 요청별 nonce. */
    private static String skillNonce() {
        // Joins the hex of System.nanoTime with the hex identity hash of a new object, with no
        // separator, so the length varies. For example, 1a2b and 5e9f3c give "1a2b5e9f3c".
        return Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(new Object()));
    }

    /** open 신호 라우터 — JSON 의 screen = 열 화면. 파싱 실패는 무시. */
    private void routeOpen(Minecraft client, String json) {
        try {
            // fromJson returns null for empty input, which the next line checks. JSON that is not
            // an object, or a screen value that is null, an object or an array, throws and is
            // swallowed by the catch below.
            com.google.gson.JsonObject o = gson.fromJson(json, com.google.gson.JsonObject.class);
            if (o == null || !o.has("screen")) return;
            openScreen(client, o.get("screen").getAsString());
        } catch (Exception ignored) {}
    }

    /**
     * 풀스크린 전환 라우터 — open 신호 / 키 핫키 공용.
     * 같은 화면이 이미 열려 있으면 다시 열지 않는다. 알 수 없는 종류는 무시.
     */
    private void openScreen(Minecraft client, String screen) {
        // Example: before CLIENT_STARTED, hudRelay is null, so open signals and B/G/H presses all
        // do nothing.
        if (client.level == null || hudRelay == null) return; // 월드 접속 상태 + 릴레이 있을 때만
        switch (screen) {
            // Each case tests for its own screen type, so a repeated signal does not rebuild a
            // screen that is already open, while a different Sekai screen that is open is
            // replaced.
            case "rpg"    -> { if (!(client.screen instanceof SekaiRpgScreen)) client.setScreen(new SekaiRpgScreen(hudRelay)); }
            case "shop"    -> { if (!(client.screen instanceof SekaiShopScreen)) client.setScreen(new SekaiShopScreen(hudRelay)); }
            case "auction" -> { if (!(client.screen instanceof SekaiAuctionScreen)) client.setScreen(new SekaiAuctionScreen(hudRelay)); }
            case "exchange" -> { if (!(client.screen instanceof ExchangeScreen)) client.setScreen(new ExchangeScreen(hudRelay)); }
            case "weapon-shop" -> { if (!(client.screen instanceof WeaponShopScreen)) client.setScreen(new WeaponShopScreen(hudRelay)); }
            case "consumable-shop" -> { if (!(client.screen instanceof ConsumableShopScreen)) client.setScreen(new ConsumableShopScreen(hudRelay)); }
            case "quest" -> { if (!(client.screen instanceof QuestDialogScreen)) client.setScreen(new QuestDialogScreen(hudRelay)); } // NPC 퀘스트 대화창
            case "gacha" -> { if (!(client.screen instanceof SekaiGachaScreen)) client.setScreen(new SekaiGachaScreen(hudRelay)); }
            // Matching is exact and case-sensitive, so "RPG" or any unknown name falls through
            // here and is ignored.
            default -> {}
        }
    }

    /** 서버 vitals 페이로드 수신 → HUD 상태 갱신. */
    private void applyServerVitals(String json) {
        // The state is built from this JSON alone, stamped with the wall-clock time of receipt;
        // the previous state is not merged in.
        SekaiHudState next = SekaiHudState.parse(json, System.currentTimeMillis());
        hudState = next;
    }
}
