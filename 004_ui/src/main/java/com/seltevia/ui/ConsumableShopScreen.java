/*
 * Shows a shop screen that loads consumables from the launcher HUD relay, lays them out as
 * clickable cells in a paged slot grid, and posts a purchase intent for the picked one. init sets
 * the layout and widgets, then, only when the relay has a session, starts two asynchronous
 * fetches: the item list and the wallet. Their callbacks go back onto the client thread through
 * Minecraft.execute before touching screen fields. Item data is kept twice, in items for grid
 * order and in byId for lookup by the id stored as each cell's payload. A successful purchase
 * refreshes only the wallet label.
 */
package com.seltevia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.widget.SekaiButton;
import com.seltevia.ui.widget.SekaiPanel;
import com.seltevia.ui.widget.SekaiSlotGrid;
import com.seltevia.ui.widget.SekaiWidgetColors;
import com.seltevia.uikit.SekaiPalette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ConsumableShopScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/consumable-shop");

    private final SekaiHudRelay relay;
    private final SekaiSlotGrid grid = new SekaiSlotGrid();
    private SekaiButton prevBtn;
    private SekaiButton nextBtn;
    private SekaiButton buyBtn;

    /** /hud/consumable-shop 응답 잡화 정의. */
    private static final class ShopItem {
        final String id;
        final String name;
        final int price;
        final int amount;

        ShopItem(String id, String name, int price, int amount) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.amount = amount;
        }
    }

    private final List<ShopItem> items = new ArrayList<>();
    /**
     * Keyed by item id, so a duplicate id in the response overwrites the earlier map entry while
     * both stay in items, and clicking either cell selects the later one.
     */
    private final Map<String, ShopItem> byId = new HashMap<>();
    /**
     * Null until a grid click resolves to a known id. submitPurchase and the right-hand panel read
     * it.
     */
    private ShopItem selected;

    private String statusLine = "잡화 상점을 불러오는 중…";
    /**
     * Stays null until a wallet response parses, and render skips the line while it is null.
     */
    private String walletLabel;

    private int gridX;
    private int gridY;
    private int panelX;

    /**
     * Positions follow the screen width; for width 480, gridX is 110 and panelX is 270, so the
     * grid sits left of centre and the panel right of it.
     */
    private void computeLayout() {
        gridX = width / 2 - 130;
        gridY = 56;
        panelX = width / 2 + 30;
    }

    public ConsumableShopScreen(SekaiHudRelay relay) {
        super(Component.literal("2D세카이 잡화 상점"));
        this.relay = relay;
    }

    @Override public boolean isPauseScreen() { return false; }

    /** ESC로 화면을 닫는다. */
    @Override public boolean shouldCloseOnEsc() { return true; }

    @Override
    protected void init() {
        computeLayout();
        // The prev/next buttons below are placed 102 pixels under gridY (96 + 6), beneath this
        // grid area.
        grid.bounds(gridX, gridY, 5, 4);
        // The payload is the item id that rebuildGridCells puts in each cell, so the cast matches
        // and selectItem can look it up in byId.
        grid.onClick(cell -> selectItem((String) cell.payload()));
        prevBtn = new SekaiButton(Component.literal("◀ 이전"), grid::prevPage)
                .bounds(gridX, gridY + 96 + 6, 56, 18);
        nextBtn = new SekaiButton(Component.literal("다음 ▶"), grid::nextPage)
                .bounds(gridX + 64, gridY + 96 + 6, 56, 18);
        buyBtn = new SekaiButton(Component.literal("구매"), this::submitPurchase)
                .bounds(panelX, 134, 100, 20)
                .enabled(false);
        // Runs before any fetch so the grid shows the items already held; on the first open the
        // list is empty.
        rebuildGridCells();

        // Without a relay session nothing is requested, the grid stays empty and the status line
        // explains why.
        if (relay != null && relay.hasSession()) {
            relay.fetchJson("/api/minecraft/launcher/hud/consumable-shop", (ok, body) ->
                    Minecraft.getInstance().execute(() -> {
                        if (ok) {
                            applyItemList(body);
                        } else {
                            statusLine = body;
                        }
                    }));
            fetchWallet();
        } else {
            statusLine = "런처 세션이 없어 잡화 상점을 표시할 수 없습니다. (dev/런처 미경유)";
        }
    }

    private void fetchWallet() {
        // A failed request or an unparsable body leaves the previous label in place; a parse error
        // is only logged at debug level.
        relay.fetchJson("/api/minecraft/launcher/hud/wallet", (ok, body) ->
                Minecraft.getInstance().execute(() -> {
                    if (!ok) {
                        return;
                    }
                    try {
                        JsonObject w = JsonParser.parseString(body).getAsJsonObject();
                        if (w.has("hasMcLink") && w.get("hasMcLink").getAsBoolean()) {
                            // A linked account with no gold field shows 0 gold.
                            int gold = w.has("gold") ? w.get("gold").getAsInt() : 0;
                            walletLabel = "보유 " + gold + " 골드";
                        } else {
                            walletLabel = "MC 미연동 — 구매 불가";
                        }
                    } catch (Exception e) {
                        LOGGER.debug("[sekai-ui] 잡화상점 지갑 파싱 실패: {}", e.toString());
                    }
                }));
    }

    /**
     * Both collections are cleared first, so a reload replaces the list rather than appending to
     * it. Entries parsed before a failing one stay in items and are still shown, even though the
     * status line reports a parse error.
     */
    private void applyItemList(String json) {
        items.clear();
        byId.clear();
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            JsonArray arr = obj.getAsJsonArray("items");
            for (int i = 0; i < arr.size(); i++) {
                JsonObject it = arr.get(i).getAsJsonObject();
                // A missing price defaults to 0 and a missing amount to 1; a missing id or
                // displayName throws and ends the loop.
                ShopItem s = new ShopItem(
                        it.get("id").getAsString(),
                        it.get("displayName").getAsString(),
                        it.has("price") ? it.get("price").getAsInt() : 0,
                        it.has("amount") ? it.get("amount").getAsInt() : 1);
                items.add(s);
                byId.put(s.id, s);
            }
            // For example, three parsed entries give "잡화 3종".
            statusLine = items.isEmpty() ? "판매 중인 잡화가 없습니다." : "잡화 " + items.size() + "종";
        } catch (Exception e) {
            LOGGER.warn("[sekai-ui] 잡화 상점 목록 파싱 실패: {}", e.toString());
            statusLine = "잡화 상점 데이터를 해석하지 못했습니다.";
        }
        // Runs on both the success and the failure path, so the grid always matches what items now
        // holds.
        rebuildGridCells();
    }

    /**
     * Builds one cell per item in list order, each with a fixed "COMMON" rarity, a two-line
     * price/amount tooltip and the id as payload.
     */
    private void rebuildGridCells() {
        List<SekaiSlotGrid.Cell> cells = new ArrayList<>();
        for (ShopItem s : items) {
            List<String> tooltip = List.of(
                    "가격: " + s.price + " 골드",
                    "수량: " + s.amount + "개");
            cells.add(new SekaiSlotGrid.Cell(itemStackFor(s), "COMMON", s.name, tooltip, s.id));
        }
        grid.setCells(cells);
    }

    private void selectItem(String id) {
        selected = byId.get(id);
        // Only a known id enables the buy button and updates the status line.
        if (selected != null) {
            buyBtn.enabled(true);
            statusLine = selected.name + " 선택됨";
        }
    }

    /**
     * Does nothing without a selection or a relay session.
     */
    private void submitPurchase() {
        if (selected == null || relay == null || !relay.hasSession()) {
            return;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("consumableId", selected.id);
        // Sent as {type: "buy_consumable", nonce, payload: {consumableId}} to the shared RPG
        // intent endpoint.
        JsonObject intent = new JsonObject();
        intent.addProperty("type", "buy_consumable");
        intent.addProperty("nonce", nonce());
        intent.add("payload", payload);
        statusLine = "구매 요청 중…";
        // Disabled while the request is in flight so repeated clicks do not send more intents.
        buyBtn.enabled(false);
        relay.postJson("/api/minecraft/launcher/hud/rpg/intent", intent.toString(), (ok, resp) ->
                Minecraft.getInstance().execute(() -> {
                    // On success the server's "message" field is shown if present; on failure the
                    // raw response text is shown.
                    statusLine = ok ? extractMessage(resp, "구매가 처리되었습니다.") : resp;
                    // Re-enabled only if a selection still exists when the response arrives.
                    buyBtn.enabled(selected != null);
                    if (ok) {
                        fetchWallet();
                    }
                }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Drawing order matters: scrim, then panels, widgets and text, with the hover tooltip last
        // so it overlays everything else.
        ctx.fill(0, 0, width, height, SekaiPalette.SCRIM);
        ctx.centeredText(font, Component.literal("🧪 2D세카이 잡화 상점"), width / 2, 22, SekaiWidgetColors.FRAME_GOLD);

        // 좌측: 잡화 슬롯 그리드
        SekaiPanel.render(ctx, gridX - 6, 50, gridX + 120 + 2, 150);
        grid.render(ctx, font, mouseX, mouseY);
        prevBtn.render(ctx, font, mouseX, mouseY);
        nextBtn.render(ctx, font, mouseX, mouseY);
        // Shows page()+1, so a page() of 0 reads as "1/…".
        ctx.centeredText(font, Component.literal("페이지 " + (grid.page() + 1) + "/" + grid.pageCount()),
                gridX + 128, 162, SekaiWidgetColors.TEXT_MUTED);

        // 우측: 선택 패널 + 지갑 + 구매
        int sx = panelX;
        SekaiPanel.render(ctx, sx - 6, 50, sx + 110, 162);
        if (selected != null) {
            ctx.text(font, Component.literal(selected.name), sx, 58, SekaiWidgetColors.TEXT_PRIMARY, true);
            ctx.text(font, Component.literal(selected.price + " 골드"), sx, 72, SekaiWidgetColors.TEXT_PRIMARY, true);
            ctx.text(font, Component.literal("수량 " + selected.amount + "개"), sx, 86, SekaiWidgetColors.TEXT_MUTED, true);
        } else {
            ctx.text(font, Component.literal("잡화를 선택하세요"), sx, 72, SekaiWidgetColors.TEXT_MUTED, true);
        }
        buyBtn.render(ctx, font, mouseX, mouseY);
        if (walletLabel != null) {
            ctx.centeredText(font, Component.literal(walletLabel), sx + 50, 156, SekaiWidgetColors.FRAME_GOLD);
        }

        ctx.centeredText(font, Component.literal(statusLine), width / 2, height - 30, SekaiWidgetColors.TEXT_MUTED);
        ctx.centeredText(font, Component.literal("포션·귀환서·음식 골드 구매 · 슬롯 클릭=선택 · ESC 닫기"),
                width / 2, height - 18, SekaiWidgetColors.TEXT_MUTED);
        grid.renderHoverTooltip(ctx, font, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Only left clicks go to the widgets, checked prev, next, buy, then grid; the first that
        // consumes the click wins.
        if (event.button() == 0) {
            double mx = event.x();
            double my = event.y();
            if (prevBtn.mouseClicked(mx, my)) { return true; }
            if (nextBtn.mouseClicked(mx, my)) { return true; }
            if (buyBtn.mouseClicked(mx, my)) { return true; }
            if (grid.mouseClicked(mx, my)) { return true; }
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling anywhere on the screen pages the grid and is always reported as handled.
        grid.scroll(verticalAmount);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * 잡화 id/이름의 하위 문자열로 바닐라 아이템 아이콘을 고른다.
     * 매칭이 없으면 물약 아이콘을 쓴다.
     */
    private static net.minecraft.world.item.ItemStack itemStackFor(ShopItem s) {
        // The id is lowercased but the name is not, so English words in a name match only in
        // lowercase. A null id or name becomes empty.
        String key = (s.id == null ? "" : s.id.toLowerCase()) + " " + (s.name == null ? "" : s.name);
        // Checks run in order and the first hit wins: an id "regen_potion" matches here and gets a
        // splash potion, not the plain potion below.
        if (key.contains("regen") || key.contains("재생") || key.contains("splash")) {
            return new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.SPLASH_POTION);
        }
        if (key.contains("potion") || key.contains("물약") || key.contains("포션")) {
            return new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.POTION);
        }
        if (key.contains("return") || key.contains("귀환") || key.contains("scroll")
                || key.contains("pearl")) {
            return new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.ENDER_PEARL);
        }
        if (key.contains("golden_apple") || key.contains("황금")) {
            return new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.GOLDEN_APPLE);
        }
        if (key.contains("bread") || key.contains("빵") || key.contains("food") || key.contains("음식")) {
            return new net.minecraft.world.item.ItemStack(
                    net.minecraft.world.item.Items.BREAD);
        }
        return new net.minecraft.world.item.ItemStack(
                net.minecraft.world.item.Items.POTION);
    }

    /**
     * Returns the "message" field when it exists and is not JSON null. A non-JSON or non-object
     * body, or a message that cannot be read as a string, falls back.
     */
    private static String extractMessage(String body, String fallback) {
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            if (o.has("message") && !o.get("message").isJsonNull()) {
                return o.get("message").getAsString();
            }
            return fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String nonce() {
        // Joins the hex nanoTime and the hex identity hash of a fresh object with no separator, so
        // the length varies.
        return Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(new Object()));
    }
}
