package com.seltevia.ui.mixin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.SekaiEquipSlots;
import com.seltevia.ui.SekaiHudRelay;
import com.seltevia.ui.SekaiNotifyToast;
import com.seltevia.ui.SekaiUiClient;
import com.seltevia.ui.widget.SekaiEquipSlot;
import com.seltevia.ui.widget.SekaiRoundPanel;
import com.seltevia.ui.widget.SekaiWidgetColors;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 플레이어 인벤토리에 라운드 패널과 장신구/날개 슬롯 칸(인벤토리 왼쪽 바깥)을 그린다.
 *
 * <p>AbstractContainerScreen 에 적용되지만 InventoryScreen 일 때만 동작한다. 슬롯을 클릭하면
 * relay 의 /rpg/intent 로 장착/해제 요청을 보내고, 결과가 ok 면 상태를 다시 불러온다.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class InventoryScreenMixin {

    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    @Shadow @Final protected int imageWidth;
    @Shadow @Final protected int imageHeight;

    /** 이 Mixin 이 적용된 화면이 플레이어 인벤토리(InventoryScreen)인가. 콜백 첫 줄 가드용. */
    @Unique
    private boolean sekai$isPlayerInventory() {
        // The cast through Object lets instanceof compile, since the mixin class is unrelated to
        // InventoryScreen at compile time; at runtime this is the screen the mixin is applied to.
        return (Object) this instanceof InventoryScreen;
    }

    /** 슬롯 → 현재 장착된 항목 id. */
    @Unique
    private final Map<String, String> sekai$equipped = new LinkedHashMap<>();
    @Unique
    private final List<String[]> sekai$accessoryCatalog = new ArrayList<>(); // [id, displayName]
    @Unique
    private final List<String[]> sekai$wingCatalog = new ArrayList<>();      // [id, displayName] 날개 전용
    @Unique private final List<SekaiEquipSlot> sekai$slots = new ArrayList<>();

    /**
     * 서버 장착 상태의 MC-link 여부.
     * <ul>
     *   <li>UNKNOWN — /rpg 응답 도착 전. 초기값.</li>
     *   <li>LINKED — /rpg 응답 hasMcLink=true. 슬롯 표시 + 클릭 가능.</li>
     *   <li>UNLINKED — /rpg 응답 hasMcLink=false(또는 없음). 슬롯 칸을 그리지 않는다.</li>
     * </ul>
     */
    @Unique
    private enum Link { UNKNOWN, LINKED, UNLINKED }
    @Unique
    private Link sekai$linkState = Link.UNKNOWN;

    /** 상태/카탈로그 fetch 를 한 번만. (init 이 리사이즈·재오픈마다 호출됨) */
    @Unique
    private boolean sekai$fetched = false;

    /** RPG 클래스 식별자(/rpg). null = 미선택 → 슬롯 클릭 시 클래스 선택 안내만 띄운다. */
    @Unique
    private String sekai$rpgClass = null;

    /** 인벤토리 init — 슬롯 배치 + (1회) 상태/카탈로그 fetch. */
    @Inject(method = "init()V", at = @At("TAIL"))
    private void sekai$onInit(CallbackInfo ci) {
        if (!sekai$isPlayerInventory()) return;
        sekai$layoutSlots();
        // fetch 1회: 상태/카탈로그를 두 번 요청하지 않게(리사이즈·재오픈 중복 방지).
        if (!sekai$fetched) {
            // Set before the requests go out, so a later init on this same screen instance, e.g.
            // after a resize, only re-lays out the slots and does not fetch again.
            sekai$fetched = true;
            sekai$fetchCatalog();
            sekai$fetchState();
        }
    }

    /** 슬롯을 인벤토리 왼쪽 바깥에 세로 배치한다 — 왼쪽 여유가 없으면 오른쪽 바깥으로. */
    @Unique
    private void sekai$layoutSlots() {
        sekai$slots.clear();
        int size = 18;
        int step = 18;
        int slotX = leftPos - 11;
        // Falls back to the right side when the left column would start within 4 px of the screen
        // edge, e.g. leftPos 10 gives 10 - 11 = -1, so the column moves to leftPos + imageWidth +
        // 10.
        if (slotX < 4) slotX = leftPos + imageWidth + 10;
        int top = topPos + 8;
        for (int i = 0; i < SekaiEquipSlots.OVERLAY_SLOTS.size(); i++) {
            String id = SekaiEquipSlots.OVERLAY_SLOTS.get(i);
            // Slots stack 18 px apart from topPos + 8, so the third slot (i = 2) sits at topPos +
            // 44.
            int y = top + i * step;
            sekai$slots.add(new SekaiEquipSlot(id, SekaiEquipSlots.label(id))
                    .bounds(slotX, y).size(size).armorTone(true));
        }
    }

    @Inject(method = "extractContents(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V", at = @At("TAIL"))
    private void sekai$renderOverlay(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!sekai$isPlayerInventory()) return;
        Font font = Minecraft.getInstance().font;
        sekai$renderRoundInventory(ctx);
        sekai$renderAccessoryColumn(ctx, font, mouseX, mouseY);
    }

    /** 라운드 패널 — 인벤토리 영역(슬롯 칸이 보이면 그 칸까지 포함)을 둥근 패널로 감싼다. */
    @Unique
    private void sekai$renderRoundInventory(GuiGraphicsExtractor ctx) {
        int px1 = leftPos - 6;
        int px2 = leftPos + imageWidth + 6;
        // Widens the panel while the column is drawn, which includes the UNKNOWN state; all slots
        // share one x, so the first slot gives the column's horizontal extent.
        if (sekai$linkState != Link.UNLINKED && !sekai$slots.isEmpty()) {
            SekaiEquipSlot col = sekai$slots.get(0);
            px1 = Math.min(px1, col.x() - 6);
            px2 = Math.max(px2, col.x() + col.size() + 6);
        }
        SekaiRoundPanel.render(ctx, px1, topPos - 6, px2, topPos + imageHeight + 6, 0);
    }

    /**
     * 슬롯 칸 + 제목 텍스트. UNLINKED 면 그리지 않고, LINKED 일 때만 장착 항목을 표시한다.
     */
    @Unique
    private void sekai$renderAccessoryColumn(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY) {
        if (sekai$linkState == Link.UNLINKED || sekai$slots.isEmpty()) return;
        SekaiEquipSlot first = sekai$slots.get(0);
        ctx.centeredText(font, Component.literal("장신구·날개"),
                first.x() + first.size() / 2, first.y() - 12, SekaiWidgetColors.TEXT_PRIMARY);
        for (SekaiEquipSlot slot : sekai$slots) {
            // In the UNKNOWN state every slot is drawn empty, whatever the map holds.
            String equippedId = (sekai$linkState == Link.LINKED) ? sekai$equipped.get(slot.slot) : null;
            slot.render(ctx, font, equippedId, false, null, mouseX, mouseY);
        }
    }

    /** 슬롯 클릭 — 좌클릭 = 장착(다음 항목 순환), 우클릭 = 해제. 슬롯 위 클릭은 소비한다. */
    @Inject(method = "mouseClicked(Lnet/minecraft/client/input/MouseButtonEvent;Z)Z", at = @At("HEAD"), cancellable = true)
    private void sekai$onClick(MouseButtonEvent event, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        // Only a LINKED screen intercepts clicks; in UNKNOWN and UNLINKED the click falls through
        // to normal inventory handling.
        if (!sekai$isPlayerInventory() || sekai$linkState != Link.LINKED) return;
        double mx = event.x();
        double my = event.y();
        for (SekaiEquipSlot slot : sekai$slots) {
            if (!slot.contains(mx, my)) continue;
            // /rpg 에서 클래스가 아직 없으면 장착 불가 → 클래스 선택을 안내한다.
            if (sekai$rpgClass == null) {
                sekai$toast("warn", "RPG", "먼저 RPG 메뉴(B)에서 클래스를 선택하세요.");
                // Setting a return value on a cancellable HEAD inject skips the vanilla handler,
                // so the click never reaches the inventory slot underneath.
                cir.setReturnValue(true);
                return;
            }
            // Button 1 is right, 0 is left; any other button on a slot does nothing but is still
            // consumed below.
            if (event.button() == 1) sekai$unequip(slot.slot);
            else if (event.button() == 0) sekai$cycleEquip(slot.slot);
            cir.setReturnValue(true);
            return;
        }
    }

    /** 비어 있으면 첫 항목, 이미 끼었으면 다음 항목으로 순환한다 (날개 슬롯이면 날개 전용 카탈로그). */
    @Unique
    private void sekai$cycleEquip(String slot) {
        List<String[]> catalog = SekaiEquipSlots.isWingSlot(slot) ? sekai$wingCatalog : sekai$accessoryCatalog;
        if (catalog.isEmpty()) {
            sekai$toast("warn", "장비", "장비 목록을 불러오는 중이에요. 잠시 후 다시 시도해주세요.");
            // The click itself is not retried; the catalog refills in the background and the user
            // has to click again.
            sekai$fetchCatalog(); // 재시도 유도
            return;
        }
        String current = sekai$equipped.get(slot);
        int next = 0;
        if (current != null) {
            for (int i = 0; i < catalog.size(); i++) {
                // Advances with wraparound, e.g. three items with the current one at index 2 gives
                // (2 + 1) % 3 = 0. If the equipped id is not in the catalog, next stays 0 and the
                // first item is sent.
                if (catalog.get(i)[0].equals(current)) { next = (i + 1) % catalog.size(); break; }
            }
        }
        String id = catalog.get(next)[0];
        if (SekaiEquipSlots.isWingSlot(slot)) {
            JsonObject p = new JsonObject();
            p.addProperty("equipmentId", id);
            sekai$sendIntent("equip_wing", p);
        } else {
            JsonObject p = new JsonObject();
            p.addProperty("accessoryId", id);
            p.addProperty("slot", slot);
            sekai$sendIntent("equip_accessory", p);
        }
    }

    @Unique
    private void sekai$unequip(String slot) {
        // Checks only the locally cached state, so a slot that looks empty sends nothing.
        if (sekai$equipped.get(slot) == null) return;
        JsonObject p = new JsonObject();
        if (SekaiEquipSlots.isWingSlot(slot)) {
            // Wings are unequipped through unequip_item with the fixed slot name WING, not the
            // overlay slot id.
            p.addProperty("slot", "WING");
            sekai$sendIntent("unequip_item", p);
        } else {
            p.addProperty("slot", slot);
            sekai$sendIntent("unequip_accessory", p);
        }
    }

    @Unique
    private SekaiHudRelay sekai$relay() {
        return SekaiUiClient.hudRelay();
    }

    /** 장착 변경 전송 → 결과 ok 면 성공 토스트 + 상태 재fetch 로 슬롯 반영. */
    @Unique
    private void sekai$sendIntent(String type, JsonObject payload) {
        SekaiHudRelay relay = sekai$relay();
        if (relay == null || !relay.hasSession()) {
            sekai$toast("warn", "장비", "런처 세션이 없어 장착할 수 없어요.");
            return;
        }
        JsonObject intent = new JsonObject();
        intent.addProperty("type", type);
        intent.addProperty("nonce", sekai$nonce());
        intent.add("payload", payload);
        relay.postJson("/api/minecraft/launcher/hud/rpg/intent", intent.toString(), (httpOk, resp) ->
                Minecraft.getInstance().execute(() -> {
                    if (!httpOk) {
                        sekai$toast("error", "장비", (resp != null && !resp.isEmpty())
                                ? resp : "장착 요청에 실패했어요.");
                        return;
                    }
                    String msg = sekai$resultMessage(resp);
                    if (sekai$resultOk(resp)) {
                        // 성공: 메시지가 있으면 토스트, 슬롯은 상태 재fetch 로 반영.
                        if (msg != null) sekai$toast("success", "장비", msg);
                        // Slots never change optimistically; they update only when the refreshed
                        // /rpg state arrives.
                        sekai$fetchState();
                    } else {
                        sekai$toast("warn", "장비", msg != null ? msg : "장착할 수 없어요.");
                    }
                }));
    }

    /** 장착 응답 {ok,...} → ok 여부. */
    @Unique
    private boolean sekai$resultOk(String resp) {
        try {
            JsonObject o = JsonParser.parseString(resp).getAsJsonObject();
            // A missing ok, or a response that fails to parse, counts as failure.
            return o.has("ok") && o.get("ok").getAsBoolean();
        } catch (Exception e) { return false; }
    }

    /** 장착 응답 {ok,message} → message 텍스트(성공 토스트 본문·실패 사유). 없으면 null. */
    @Unique
    private String sekai$resultMessage(String resp) {
        try {
            JsonObject o = JsonParser.parseString(resp).getAsJsonObject();
            if (!o.has("message") || o.get("message").isJsonNull()) return null;
            String m = o.get("message").getAsString();
            // An empty message is treated the same as an absent one.
            return m.isEmpty() ? null : m;
        } catch (Exception e) { return null; }
    }

    /** 인게임 텍스트 알림 — SekaiNotifyToast 로 토스트 푸시. */
    @Unique
    private void sekai$toast(String level, String tag, String body) {
        JsonObject o = new JsonObject();
        o.addProperty("level", level);
        o.addProperty("tag", tag);
        o.addProperty("body", body);
        SekaiNotifyToast.push(o.toString());
    }

    /** 서버 장착 상태 fetch → 슬롯 장착 항목 채움 + hasMcLink 로 연결 상태 갱신. */
    @Unique
    private void sekai$fetchState() {
        SekaiHudRelay relay = sekai$relay();
        if (relay == null || !relay.hasSession()) return;
        relay.fetchJson("/api/minecraft/launcher/hud/rpg", (ok, body) ->
                Minecraft.getInstance().execute(() -> { if (ok) sekai$applyState(body); }));
    }

    /** 장착 가능 카탈로그 fetch → 장신구/날개 카탈로그 캐시. */
    @Unique
    private void sekai$fetchCatalog() {
        SekaiHudRelay relay = sekai$relay();
        if (relay == null || !relay.hasSession()) return;
        relay.fetchJson("/api/minecraft/launcher/hud/rpg/catalog", (ok, body) ->
                Minecraft.getInstance().execute(() -> { if (ok) sekai$applyCatalog(body); }));
    }

    /** /rpg 상태 JSON → hasMcLink 연결 상태 + RPG 클래스 + 현재 장착 슬롯 채움. */
    @Unique
    private void sekai$applyState(String json) {
        // Cleared first, so if parsing throws partway the map keeps only the entries read before
        // the error; the link state and class change only if parsing got that far.
        sekai$equipped.clear();
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            // hasMcLink 가 없거나 false 면 UNLINKED.
            boolean linked = obj.has("hasMcLink") && obj.get("hasMcLink").getAsBoolean();
            sekai$linkState = linked ? Link.LINKED : Link.UNLINKED;
            // RPG 클래스 식별자 — null 이면 미선택.
            sekai$rpgClass = (obj.has("rpgClass") && !obj.get("rpgClass").isJsonNull())
                    ? obj.get("rpgClass").getAsString() : null;
            if (obj.has("equipment")) {
                JsonArray arr = obj.getAsJsonArray("equipment");
                for (JsonElement el : arr) {
                    JsonObject e = el.getAsJsonObject();
                    // Equipment and accessory entries share one map keyed by slot, so an accessory
                    // with the same slot name overwrites the equipment entry.
                    sekai$equipped.put(e.get("slot").getAsString(), e.get("equipmentId").getAsString());
                }
            }
            if (obj.has("accessories")) {
                JsonArray arr = obj.getAsJsonArray("accessories");
                for (JsonElement el : arr) {
                    JsonObject a = el.getAsJsonObject();
                    sekai$equipped.put(a.get("slot").getAsString(), a.get("accessoryId").getAsString());
                }
            }
        } catch (Exception e) {
            SekaiUiClient.LOGGER.warn("[sekai-ui] E 오버레이 상태 파싱 실패: {}", e.toString());
        }
    }

    /** /rpg/catalog → 장신구(accessories)/날개(equipment 중 WING) 카탈로그(id + 이름) 캐시. */
    @Unique
    private void sekai$applyCatalog(String json) {
        // Both lists are emptied before parsing; a failed parse leaves them empty or partial, and
        // cycleEquip re-requests when the chosen list is empty.
        sekai$accessoryCatalog.clear();
        sekai$wingCatalog.clear();
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            // Gson returns null for an absent key here, so a missing section yields an empty
            // catalog.
            JsonArray acc = obj.getAsJsonArray("accessories");
            if (acc != null) for (JsonElement el : acc) {
                JsonObject a = el.getAsJsonObject();
                sekai$accessoryCatalog.add(new String[]{a.get("id").getAsString(), a.get("displayName").getAsString()});
            }
            JsonArray eq = obj.getAsJsonArray("equipment");
            if (eq != null) for (JsonElement el : eq) {
                JsonObject e = el.getAsJsonObject();
                String slot = e.has("slot") ? e.get("slot").getAsString() : "";
                if ("WING".equals(slot)) {
                    sekai$wingCatalog.add(new String[]{e.get("id").getAsString(), e.get("displayName").getAsString()});
                }
            }
        } catch (Exception e) {
            SekaiUiClient.LOGGER.warn("[sekai-ui] E 오버레이 카탈로그 파싱 실패: {}", e.toString());
        }
    }

    @Unique
    private static String sekai$nonce() {
        return Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(new Object()));
    }
}
