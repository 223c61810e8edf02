/*
 * Shows a live auction list on the left and a bid panel for the selected row on the right, with a
 * status line at the bottom. init lays out the widgets, registers the push consumer and asks the
 * relay for the list; the reply is applied on the client thread into entries and byId. Auction
 * push messages patch those same two structures, after which a copy of entries is handed to the
 * scroll list again. Selecting a row enables the buttons and pre-fills the minimum bid, and the
 * bid and buyout handlers post requests and update the status from each reply. removed()
 * unregisters the consumer that init registered.
 */
package com.seltevia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.widget.SekaiButton;
import com.seltevia.ui.widget.SekaiPanel;
import com.seltevia.ui.widget.SekaiScrollList;
import com.seltevia.ui.widget.SekaiTextField;
import com.seltevia.ui.widget.SekaiWidgetColors;
import com.seltevia.uikit.SekaiPalette;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SekaiAuctionScreen extends Screen {

    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/auction");

    private final SekaiHudRelay relay;

    /**
     * Only receives copies of entries through setItems, so redrawing never depends on later edits
     * to entries.
     */
    private final SekaiScrollList<AuctionEntry> list = new SekaiScrollList<>();
    /**
     * The buttons and the field are created in init before the push consumer is registered, so
     * removeEntry and selectEntry can use them.
     */
    private SekaiButton bidBtn;
    private SekaiButton buyoutBtn;
    private SekaiTextField amountField;

    /** 원본 목록(가변) — push 패치 적용 후 list 에 재주입. */
    private final List<AuctionEntry> entries = new ArrayList<>();

    /** id → entry (push 패치 대상 빠른 조회). */
    private final Map<String, AuctionEntry> byId = new HashMap<>();

    /**
     * Null means no row is chosen, and both submit handlers then return early; the object is
     * shared with entries, so bid patches to it show up in the panel.
     */
    private AuctionEntry selected;
    /**
     * Replaced by the fetch result, by patches that end the selected listing, by selection, and by
     * request progress and replies.
     */
    private String statusLine = "경매를 불러오는 중…";

    // push 소비자 참조 보관 — removed() 에서 같은 참조로 해제.
    private final BiConsumer<String, String> pushConsumer = this::onPush;

    // 레이아웃(init 에서 width 기반 계산).
    private int listX;
    private int panelX;

    /**
     * Centres the two columns on the screen: at width 480, listX is 60 and the 230-wide list ends
     * at 290, while panelX is 304 and its frame starts at 298.
     */
    private void computeLayout() {
        listX = width / 2 - 180;
        panelX = width / 2 + 64;
    }

    /** 한 경매 레코드 — 목록/패치 공용. */
    private static final class AuctionEntry {
        final String id;
        final String itemName;
        final String itemRarity;
        final String currency;
        final int itemLevel;
        final int startPrice;
        /**
         * Null means the listing has no buyout, which hides the buyout line and keeps the buyout
         * button disabled.
         */
        final Integer buyoutPrice; // null 가능
        /**
         * Zero means no bid yet; bid patches overwrite this value in place.
         */
        int currentBid;
        /**
         * Zero when the expiry was missing or unparsable, which formatRemaining shows as closed.
         */
        long expiresAtEpochMs;

        AuctionEntry(String id, String itemName, String itemRarity, int itemLevel,
                     int startPrice, Integer buyoutPrice, int currentBid, String currency, long expiresAtEpochMs) {
            this.id = id;
            this.itemName = itemName;
            this.itemRarity = itemRarity;
            this.itemLevel = itemLevel;
            this.startPrice = startPrice;
            this.buyoutPrice = buyoutPrice;
            this.currentBid = currentBid;
            this.currency = currency;
            this.expiresAtEpochMs = expiresAtEpochMs;
        }

        /**
         * With currentBid 500 the minimum is 501; with no bid (0) and startPrice 300 the minimum
         * is the start price, 300.
         */
        int minBid() {
            return currentBid > 0 ? currentBid + 1 : startPrice;
        }
    }

    /**
     * relay may be null, in which case init shows a no-session message instead of fetching.
     */
    public SekaiAuctionScreen(SekaiHudRelay relay) {
        super(Component.literal("2D세카이 경매장"));
        this.relay = relay;
    }

    @Override
    public boolean isPauseScreen() {
        return false; // 경매 열려도 게임 계속(실시간 경매).
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    protected void init() {
        // Positions are recomputed every time init runs, so widget bounds follow the current
        // width.
        computeLayout();

        // The list starts at y 56 and is height minus 120 tall, leaving room for the status and
        // help lines at the bottom.
        list.bounds(listX, 56, 230, height - 120)
            .rowHeight(22)
            .renderer(this::renderRow)
            .onRowClick(this::selectEntry);

        // 입찰 패널(우측): 입찰가 필드 + 입찰/즉구 버튼(선택 전엔 비활성).
        amountField = new SekaiTextField(font, panelX, 96, 110, 18, Component.literal("입찰가"))
            .numericOnly();

        bidBtn = new SekaiButton(Component.literal("입찰"), this::submitBid)
            .bounds(panelX, 120, 110, 20)
            .enabled(false);
        buyoutBtn = new SekaiButton(Component.literal("즉시구매"), this::submitBuyout)
            .bounds(panelX, 144, 110, 20)
            .enabled(false);

        // 이 화면이 열려 있는 동안 push 소비자 등록.
        SekaiHudPush.setConsumer(pushConsumer);

        // 초기 경매 목록 fetch (세션 필수 — 비동기).
        if (relay != null && relay.hasSession()) {
            // The callback may run off the client thread, so execute moves the work onto it;
            // entries and the widgets are only touched there. On failure the body text is shown as
            // the status.
            relay.fetchJson("/api/minecraft/launcher/hud/auction", (ok, body) -> {
                Minecraft.getInstance().execute(() -> {
                    if (ok) applyAuctionList(body);
                    else statusLine = body; // 실패 사유 그대로 표시
                });
            });
        } else {
            // Without a relay or session nothing is fetched, and the list stays empty apart from
            // whatever pushes add through patches.
            statusLine = "런처 세션이 없어 경매를 표시할 수 없습니다. (dev/런처 미경유)";
        }
    }

    @Override
    public void removed() {
        // 이 화면이 닫히면 패치 소비자 해제.
        SekaiHudPush.clearConsumer(pushConsumer);
        // Clearing the consumer first stops further patches from reaching a closed screen.
        super.removed();
    }

    /**
     * REST 경매 목록 적용(전면 재주입).
     * 응답 형태: `{items:[{id,itemName,itemRarity,itemLevel,startPrice,buyoutPrice|null,
     * currentBid,currency,expiresAt(iso)}]}`.
     */
    private void applyAuctionList(String json) {
        // Both collections are cleared before parsing, so a reply that fails entirely leaves the
        // list empty.
        entries.clear();
        byId.clear();
        try {
            // Any exception stops the loop; items parsed before it stay in entries and are still
            // shown, together with the failure status.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            JsonArray arr = obj.getAsJsonArray("items");
            for (int i = 0; i < arr.size(); i++) {
                JsonObject it = arr.get(i).getAsJsonObject();
                // Treats an absent key and a JSON null alike, giving a listing without buyout.
                Integer buyout = (it.has("buyoutPrice") && !it.get("buyoutPrice").isJsonNull())
                    ? it.get("buyoutPrice").getAsInt() : null;
                // id and itemName are required and throw if missing; every other field falls back
                // to a default such as COMMON, GOLD, 0, or expiry 0.
                AuctionEntry e = new AuctionEntry(
                    it.get("id").getAsString(),
                    it.get("itemName").getAsString(),
                    it.has("itemRarity") ? it.get("itemRarity").getAsString() : "COMMON",
                    it.has("itemLevel") ? it.get("itemLevel").getAsInt() : 0,
                    it.has("startPrice") ? it.get("startPrice").getAsInt() : 0,
                    buyout,
                    it.has("currentBid") ? it.get("currentBid").getAsInt() : 0,
                    it.has("currency") ? it.get("currency").getAsString() : "GOLD",
                    parseIso(it.has("expiresAt") ? it.get("expiresAt").getAsString() : null)
                );
                entries.add(e);
                // If an id repeats, byId keeps the later entry while entries keeps both.
                byId.put(e.id, e);
            }
            statusLine = entries.isEmpty() ? "진행 중인 경매가 없습니다." : "경매 " + entries.size() + "건";
        } catch (Exception ex) {
            LOGGER.warn("[sekai-ui] 경매 목록 파싱 실패: {}", ex.toString());
            statusLine = "경매 데이터를 해석하지 못했습니다.";
        }
        // A fresh copy is passed on every call, including after a failure.
        list.setItems(new ArrayList<>(entries));
    }

    /**
     * 라이브 패치 진입점. `auction:bid` = 현재가/만료 갱신, `auction:buyout|cancel
     * |expire` = 항목 제거(낙찰/취소/만료).
     */
    public void applyPatch(String type, JsonObject obj) {
        // Messages without listingId are dropped before any change, and the list is not re-set.
        String listingId = obj.has("listingId") ? obj.get("listingId").getAsString() : null;
        if (listingId == null) return;
        switch (type) {
            case "auction:bid": {
                // Bids for ids not loaded are ignored, but the list is still re-set below.
                AuctionEntry e = byId.get(listingId);
                if (e != null) {
                    // The pushed bid replaces the old one as given, even if it is lower.
                    if (obj.has("currentBid")) e.currentBid = obj.get("currentBid").getAsInt();
                    if (obj.has("expiresAt") && !obj.get("expiresAt").isJsonNull())
                        e.expiresAtEpochMs = parseIso(obj.get("expiresAt").getAsString());
                }
                break;
            }
            case "auction:buyout":
            case "auction:cancel":
            case "auction:expire":
                // Buyout, cancel and expire messages all remove the listing in the same way.
                removeEntry(listingId);
                break;
            default:
                break; // 미지의 타입은 무시
        }
        // The list is re-set for every message that had a listingId, including unknown types.
        list.setItems(new ArrayList<>(entries));
    }

    /** id 로 항목(+원본 목록) 제거 — 선택 중이던 항목이면 선택 해제. */
    private void removeEntry(String listingId) {
        byId.remove(listingId);
        // Stops after the first match, so only one duplicate is removed from entries.
        for (Iterator<AuctionEntry> it = entries.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(listingId)) { it.remove(); break; }
        }
        // If the ended listing was selected, the selection is dropped and both buttons are
        // disabled, so neither handler can submit it.
        if (selected != null && selected.id.equals(listingId)) {
            selected = null;
            bidBtn.enabled(false);
            buyoutBtn.enabled(false);
            statusLine = "선택한 경매가 종료되었습니다.";
        }
    }

    /** push 소비자. auction 타입만 파싱해 바로 패치 적용. */
    private void onPush(String type, String json) {
        // Only types with the auction: prefix get as far as applyPatch; every other push type is
        // ignored here.
        if (type == null || !type.startsWith("auction:")) return;
        try {
            // Malformed JSON or a bad field value is logged at debug level and dropped without
            // changing state.
            applyPatch(type, JsonParser.parseString(json).getAsJsonObject());
        } catch (Exception e) {
            LOGGER.debug("[sekai-ui] auction push 파싱 실패: {}", e.toString());
        }
    }

    private void selectEntry(AuctionEntry e) {
        selected = e;
        bidBtn.enabled(true);
        // The bid button is enabled for any selected listing, but buyout only when a buyout price
        // exists.
        buyoutBtn.enabled(e.buyoutPrice != null);
        // 입찰 필드 기본값 = 최소 입찰가(빠른 입찰 용).
        amountField.setText(String.valueOf(e.minBid()));
        statusLine = e.itemName + " 선택됨 (최소 입찰 " + e.minBid() + ")";
    }

    private void submitBid() {
        // Without a selection or a live session the click does nothing and the status is
        // unchanged.
        if (selected == null || relay == null || !relay.hasSession()) return;
        int amount = amountField.getInt();
        // With a minimum of 501, an amount of 500 is rejected locally and no request is sent.
        if (amount < selected.minBid()) {
            statusLine = "현재가보다 높은 금액을 입력하세요 (최소 " + selected.minBid() + ")";
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("listingId", selected.id);
        body.addProperty("amount", amount);
        statusLine = "입찰 요청 중…";
        // The button stays disabled until the reply arrives, so only one bid request is in flight
        // from this button.
        bidBtn.enabled(false);
        relay.postJson("/api/minecraft/launcher/hud/auction/bid", body.toString(), (ok, resp) ->
            Minecraft.getInstance().execute(() -> {
                statusLine = ok ? "입찰이 접수되었습니다." : resp;
                // Re-enabled only if a listing is still selected, since a push may have cleared it
                // while the request was pending.
                bidBtn.enabled(selected != null);
            }));
    }

    private void submitBuyout() {
        // A listing without buyout price also returns early, matching the disabled button state.
        if (selected == null || selected.buyoutPrice == null || relay == null || !relay.hasSession()) return;
        JsonObject body = new JsonObject();
        body.addProperty("listingId", selected.id);
        statusLine = "즉시구매 요청 중…";
        buyoutBtn.enabled(false);
        relay.postJson("/api/minecraft/launcher/hud/auction/buyout", body.toString(), (ok, resp) ->
            Minecraft.getInstance().execute(() -> {
                statusLine = ok ? "즉시구매가 처리되었습니다." : resp;
                // Re-enabled only if the current selection still offers a buyout.
                buyoutBtn.enabled(selected != null && selected.buyoutPrice != null);
            }));
    }

    /**
     * Draws back to front: scrim and title, then the list, panel frame and details, widgets, and
     * finally the status and help lines.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // 배경 dim + 타이틀.
        ctx.fill(0, 0, width, height, SekaiPalette.SCRIM);
        ctx.centeredText(font, Component.literal("⚖ 2D세카이 경매장"), width / 2, 22, SekaiWidgetColors.FRAME_GOLD);

        // 좌: 경매 목록.
        list.render(ctx, font, mouseX, mouseY);

        // 우: 선택 항목 상세 + 입찰 패널.
        SekaiPanel.render(ctx, panelX - 6, 50, panelX + 120, 174);
        // The panel reads the shared entry object, so a bid patch to it is visible on the next
        // frame.
        if (selected != null) {
            ctx.text(font, Component.literal(selected.itemName), panelX, 58,
                SekaiWidgetColors.rarityColor(selected.itemRarity), true);
            ctx.text(font, Component.literal("Lv." + selected.itemLevel + " · 현재가 " + bidLabel(selected)), panelX, 72,
                SekaiWidgetColors.TEXT_PRIMARY, true);
            if (selected.buyoutPrice != null) {
                ctx.text(font, Component.literal("즉구 " + selected.buyoutPrice + " " + currencyLabel(selected.currency)), panelX, 84,
                    SekaiWidgetColors.TEXT_MUTED, true);
            }
        } else {
            ctx.text(font, Component.literal("매물을 선택하세요"), panelX, 72, SekaiWidgetColors.TEXT_MUTED, true);
        }
        amountField.render(ctx, mouseX, mouseY, delta);
        bidBtn.render(ctx, font, mouseX, mouseY);
        buyoutBtn.render(ctx, font, mouseX, mouseY);

        // 하단 상태 + 도움말.
        ctx.centeredText(font, Component.literal(statusLine), width / 2, height - 30, SekaiWidgetColors.TEXT_MUTED);
        ctx.centeredText(font, Component.literal("행 클릭=선택 · 휠=스크롤 · ESC 닫기 · 실시간 입찰"), width / 2,
            height - 18, SekaiWidgetColors.TEXT_MUTED);
    }

    /**
     * Each 22-pixel row has the name at y+2 and the price at y+12; the remaining time sits at y+6,
     * between the two lines, on the right.
     */
    private void renderRow(GuiGraphicsExtractor ctx, Font font,
                           AuctionEntry e, int x, int y, int w, int h, boolean hovered) {
        // 1행: 아이템명(레어도 색) + 레벨.
        int nameColor = SekaiWidgetColors.rarityColor(e.itemRarity);
        ctx.text(font, Component.literal(e.itemName + " Lv." + e.itemLevel), x, y + 2, nameColor, true);
        // 2행: 현재가 + 우측에 잔여 시간.
        String bid = "현재가 " + bidLabel(e);
        ctx.text(font, Component.literal(bid), x, y + 12, SekaiWidgetColors.TEXT_MUTED, true);
        String remain = formatRemaining(e.expiresAtEpochMs);
        // Measuring the text width lets it end exactly at the row's right edge.
        int rw = font.width(remain);
        ctx.text(font, Component.literal(remain), x + w - rw, y + 6,
            hovered ? SekaiWidgetColors.TEXT_PRIMARY : SekaiWidgetColors.TEXT_MUTED, true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Left clicks go to the bid button, the buyout button and then the list, and the first
        // that consumes the click ends handling.
        if (event.button() == 0) {
            double mx = event.x();
            double my = event.y();
            if (bidBtn.mouseClicked(mx, my)) return true;
            if (buyoutBtn.mouseClicked(mx, my)) return true;
            if (list.mouseClicked(mx, my)) return true;
        }
        // The field sees every click the buttons and list did not consume, including other mouse
        // buttons.
        amountField.mouseClicked(event, doubled);
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scroll is sent to the list and consumed wherever the pointer is.
        list.scroll(verticalAmount);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the screen before the amount field can see the key.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // Keys reach the field only while it has focus; otherwise the default screen handling
        // applies.
        if (amountField.isFocused() && amountField.keyPressed(event)) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (amountField.isFocused() && amountField.charTyped(event)) return true;
        return super.charTyped(event);
    }

    // ── 포매팅 유틸 ───────────────────────────────────────────────────────

    private static String currencyLabel(String currency) {
        // Any currency other than GEM, ignoring case and including null, is labelled as gold.
        return "GEM".equalsIgnoreCase(currency) ? "보석" : "골드";
    }

    private static String bidLabel(AuctionEntry e) {
        // Uses the same base as minBid: the current bid if any, otherwise the start price.
        int shown = e.currentBid > 0 ? e.currentBid : e.startPrice;
        return shown + " " + currencyLabel(e.currency);
    }

    private static long parseIso(String iso) {
        // Null, blank or unparsable input becomes 0, which formatRemaining renders as closed.
        if (iso == null || iso.isBlank()) return 0L;
        try {
            return Instant.parse(iso).toEpochMilli();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** 잔여 ms → "3시간 12분" / "45분 3초" / "12초" 같은 친근 포매팅. */
    private static String formatRemaining(long expiresAtEpochMs) {
        // For 11,523,000 ms left: sec is 11523, so h is 3, m is 12 and s is 3, giving "3시간 12분";
        // with 2,703 seconds left it gives "45분 3초".
        long remain = expiresAtEpochMs - System.currentTimeMillis();
        // Listings already past expiry, and those with expiry 0, show as closed.
        if (remain <= 0) return "마감";
        long sec = remain / 1000;
        long h = sec / 3600;
        long m = (sec % 3600) / 60;
        long s = sec % 60;
        if (h > 0) return h + "시간 " + m + "분";
        if (m > 0) return m + "분 " + s + "초";
        return s + "초";
    }
}
