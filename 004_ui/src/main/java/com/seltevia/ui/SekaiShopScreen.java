/*
 * Shows the server's shop items as a paged 5×4 slot grid and sends a purchase for the selected
 * item with a typed quantity. init lays out the widgets, registers the push consumer and, when the
 * relay has a session, fetches the item list and the wallet. Each network callback is handed to
 * Minecraft.execute before it touches screen fields. applyShopList fills items and byId, and
 * rebuildGridCells turns them into grid cells. A shop:stock push changes a stock value through
 * byId and rebuilds the cells. The purchasing flag keeps the buy button disabled until the
 * purchase callback returns, and removed unregisters the push consumer.
 */
package com.seltevia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.widget.SekaiButton;
import com.seltevia.ui.widget.SekaiPanel;
import com.seltevia.ui.widget.SekaiSlotGrid;
import com.seltevia.ui.widget.SekaiTextField;
import com.seltevia.ui.widget.SekaiWidgetColors;
import com.seltevia.uikit.SekaiPalette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 2D세카이 상점 GUI — 서버 {@code /api/minecraft/launcher/hud/shop} 의 상품을 5×4 아이템
 * 그리드로 보여주고, 선택한 상품을 수량 입력과 함께 {@code /shop/purchase} 로 구매 요청한다.
 * 슬롯 위에 커서를 올리면 가격·재고 등이 툴팁으로 뜨고, 구매 영역 아래쪽에 GOLD/GEM
 * 보유 잔액이 표시된다.
 *
 * <p><b>상태 반영:</b> 열 때 상품 목록과 잔액({@code /wallet})을 한 번씩 가져오고, WS
 * {@code shop:stock} 푸시가 오면 해당 itemId 의 재고를 갱신해 다시 그린다.
 */
public final class SekaiShopScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/shop");

    /**
     * May be null. init and submitPurchase check it before any request, and fetchWallet is only
     * called after that check.
     */
    private final SekaiHudRelay relay;
    /**
     * Created once per screen, so its cells and page survive init reruns on resize; init only
     * reapplies bounds and the click handler.
     */
    private final SekaiSlotGrid grid = new SekaiSlotGrid();
    private SekaiButton prevBtn, nextBtn, buyBtn;
    /** True while a purchase request is in flight; selecting an item then leaves buy disabled. */
    private boolean purchasing;
    private SekaiTextField qtyField;

    /**
     * Keeps server order for the grid, while byId points at the same objects, so a stock update
     * through byId changes what the grid shows. With a duplicate id, both entries stay here but
     * byId keeps the later one.
     */
    private final List<ShopItem> items = new ArrayList<>();
    private final Map<String, ShopItem> byId = new HashMap<>();
    private ShopItem selected;
    /**
     * Replaced by the parsed item count, an empty-shop notice, a parse error, or the raw body of a
     * failed request.
     */
    private String statusLine = "상점을 불러오는 중…";
    /** {@code /wallet} 응답에서 채운 잔액 표시 문자열. null 이면 아직 받지 못한 상태. */
    private String walletLabel;

    /**
     * Held in a field because each evaluation of this::onPush may create a new object; setConsumer
     * and clearConsumer must receive the same reference.
     */
    private final BiConsumer<String, String> pushConsumer = this::onPush;

    /** init()에서 계산되는 레이아웃 좌표. */
    private int gridX;
    private int gridY;
    private int panelX;

    /**
     * Centers the two columns on the screen. For example, width 400 gives gridX 70 and panelX 230.
     */
    private void computeLayout() {
        gridX = width / 2 - 130;
        gridY = 56;
        panelX = width / 2 + 30;
    }

    /**
     * All fields except stock are final, because only stock pushes change an item after parsing.
     */
    private static final class ShopItem {
        final String id, name, category, rarity, currency;
        final int price;
        Integer stock; // null = unlimited
        ShopItem(String id, String name, String category, String rarity, int price, String currency, Integer stock) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.rarity = rarity;
            this.price = price;
            this.currency = currency;
            this.stock = stock;
        }
    }

    public SekaiShopScreen(SekaiHudRelay relay) {
        super(Component.literal("2D세카이 상점"));
        this.relay = relay;
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return true; }

    @Override
    protected void init() {
        computeLayout();
        // Five columns by four rows, so one page holds 20 items.
        grid.bounds(gridX, gridY, 5, 4);
        // The payload is the item id that rebuildGridCells stores in each cell, so the cast to
        // String holds for cells built here.
        grid.onClick(cell -> selectItem((String) cell.payload()));
        // The paging buttons sit 6 px below gridY + 96, and the next button is offset 64 px so the
        // two 56 px buttons don't overlap.
        prevBtn = new SekaiButton(Component.literal("◀ 이전"), grid::prevPage).bounds(gridX, gridY + 96 + 6, 56, 18);
        nextBtn = new SekaiButton(Component.literal("다음 ▶"), grid::nextPage).bounds(gridX + 64, gridY + 96 + 6, 56, 18);

        // Numeric-only input that starts at 1. A resize recreates it, which resets the typed
        // quantity.
        qtyField = new SekaiTextField(font, panelX, 110, 100, 18, Component.literal("수량")).numericOnly();
        qtyField.setText("1");
        // init also runs on resize, so a selected item stays buyable, and stays blocked while a
        // purchase is in flight.
        buyBtn = new SekaiButton(Component.literal("구매"), this::submitPurchase)
            .bounds(panelX, 134, 100, 20).enabled(selected != null && !purchasing);

        // Refills the cells from the items already loaded, so a resize doesn't blank the grid
        // while no new list arrives.
        rebuildGridCells();

        // 열 때는 상품 목록 + 지갑 잔액을 각각 1회 GET 한다. 재고는 화면이 열려 있는 동안
        // shop:stock push 로 갱신된다.
        SekaiHudPush.setConsumer(pushConsumer);
        // Without a session neither request is sent, walletLabel stays null, and only the session
        // message shows. A failed list request puts its body straight into the status line.
        if (relay != null && relay.hasSession()) {
            relay.fetchJson("/api/minecraft/launcher/hud/shop", (ok, body) ->
                Minecraft.getInstance().execute(() -> {
                    if (ok) applyShopList(body);
                    else statusLine = body;
                }));
            fetchWallet();
        } else {
            statusLine = "런처 세션이 없어 상점을 표시할 수 없습니다. (dev/런처 미경유)";
        }
    }

    /**
     * A failed request or bad JSON leaves walletLabel as it was, so the balance line stays hidden.
     * Missing gold or gem counts as 0, e.g. {"hasMcLink":true,"gold":120} gives 120 gold and 0
     * gems. A missing hasMcLink is treated as not linked.
     */
    private void fetchWallet() {
        relay.fetchJson("/api/minecraft/launcher/hud/wallet", (ok, body) ->
            Minecraft.getInstance().execute(() -> {
                if (!ok) return;
                try {
                    JsonObject w = JsonParser.parseString(body).getAsJsonObject();
                    // hasMcLink=false면 잔액 대신 미연동 안내로 대체한다.
                    if (w.has("hasMcLink") && w.get("hasMcLink").getAsBoolean()) {
                        int gold = w.has("gold") ? w.get("gold").getAsInt() : 0;
                        int gem = w.has("gem") ? w.get("gem").getAsInt() : 0;
                        walletLabel = "보유 " + gold + " 골드 · " + gem + " 보석";
                    } else {
                        walletLabel = "MC 미연동 — 구매 불가";
                    }
                } catch (Exception e) { LOGGER.debug("[sekai-ui] 지갑 파싱 실패: {}", e.toString()); }
            }));
    }

    @Override
    public void removed() {
        // Passes the same field reference that init registered.
        SekaiHudPush.clearConsumer(pushConsumer);
        super.removed();
    }

    /**
     * Clearing first means an item that fails mid-array keeps the items parsed before it. Those
     * still reach the grid through the final rebuild, while the status line shows the parse error.
     */
    private void applyShopList(String json) {
        items.clear();
        byId.clear();
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            JsonArray arr = obj.getAsJsonArray("items");
            for (int i = 0; i < arr.size(); i++) {
                JsonObject it = arr.get(i).getAsJsonObject();
                // stock 필드가 없거나 null이면 재고 무제한으로 처리.
                Integer stock = it.has("stock") && !it.get("stock").isJsonNull() ? it.get("stock").getAsInt() : null;
                // Only id and name are required; a missing one throws and stops parsing. The
                // others default to an empty category, COMMON, price 0 and GOLD.
                ShopItem si = new ShopItem(
                    it.get("id").getAsString(),
                    it.get("name").getAsString(),
                    it.has("category") ? it.get("category").getAsString() : "",
                    it.has("rarity") ? it.get("rarity").getAsString() : "COMMON",
                    it.has("price") ? it.get("price").getAsInt() : 0,
                    it.has("currency") ? it.get("currency").getAsString() : "GOLD",
                    stock);
                items.add(si);
                byId.put(si.id, si);
            }
            // For example, three parsed items give "상품 3종".
            statusLine = items.isEmpty() ? "판매 중인 상품이 없습니다." : "상품 " + items.size() + "종";
        } catch (Exception e) {
            LOGGER.warn("[sekai-ui] 상점 목록 파싱 실패: {}", e.toString());
            statusLine = "상점 데이터를 해석하지 못했습니다.";
        }
        rebuildGridCells();
    }

    /**
     * Builds a fresh cell list every time rather than editing cells in place, so any item change
     * needs a full rebuild.
     */
    private void rebuildGridCells() {
        List<SekaiSlotGrid.Cell> cells = new ArrayList<>();
        for (ShopItem si : items) {
            // 재고가 있으면 수량을 그대로 보여주고, 무제한(null)이면 "무제한"으로 표기한다.
            String stockLabel = si.stock == null ? "재고: 무제한" : "재고: " + si.stock;
            // The third tooltip line is an empty string when there is no category, which keeps
            // every tooltip at three entries.
            List<String> tooltip = List.of(
                "가격: " + si.price + " " + currencyLabel(si.currency),
                stockLabel,
                si.category.isEmpty() ? "" : "분류: " + si.category);
            cells.add(new SekaiSlotGrid.Cell(itemStackFor(si), si.rarity, si.name, tooltip, si.id));
        }
        grid.setCells(cells);
    }

    /**
     * 재고 변동을 해당 상품에 반영하고 그리드를 다시 그린다. 모르는 itemId 는 무시한다.
     */
    public void applyStockDelta(String itemId, Integer stock) {
        // Only ids from the current list are updated. A null stock switches the item to unlimited.
        ShopItem si = byId.get(itemId);
        if (si == null) return;
        si.stock = stock;
        rebuildGridCells();
    }

    private void onPush(String type, String json) {
        // Every other push type reaches this consumer too and is ignored here.
        if (!"shop:stock".equals(type)) return;
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            // A payload without itemId throws and is only logged at debug level.
            String itemId = obj.get("itemId").getAsString();
            Integer stock = obj.has("stock") && !obj.get("stock").isJsonNull() ? obj.get("stock").getAsInt() : null;
            applyStockDelta(itemId, stock);
        } catch (Exception e) { LOGGER.debug("[sekai-ui] shop:stock push 파싱 실패: {}", e.toString()); }
    }

    private void selectItem(String itemId) {
        // An id not in byId leaves selected as null without changing the button or the status
        // line.
        selected = byId.get(itemId);
        if (selected != null) {
            // When a purchase is in flight, selecting an item still leaves the button disabled.
            buyBtn.enabled(!purchasing);
            statusLine = selected.name + " 선택됨";
        }
    }

    private void submitPurchase() {
        // Does nothing without a selection or a session, so the button's enabled state isn't the
        // only guard.
        if (selected == null || relay == null || !relay.hasSession()) return;
        // Values below 1 are raised to 1, e.g. 0 becomes 1 and 5 stays 5.
        int qty = Math.max(1, qtyField.getInt());
        JsonObject body = new JsonObject();
        body.addProperty("itemId", selected.id);
        body.addProperty("quantity", qty);
        statusLine = "구매 요청 중…";
        // The button stays disabled while the request is in flight, even if an item is selected
        // meanwhile, so a second click cannot send a duplicate purchase. The callback re-enables it
        // only if an item is still selected.
        purchasing = true;
        buyBtn.enabled(false);
        relay.postJson("/api/minecraft/launcher/hud/shop/purchase", body.toString(), (ok, resp) ->
            Minecraft.getInstance().execute(() -> {
                purchasing = false;
                // On failure the response body is shown as the status message as it is.
                statusLine = ok ? "구매가 처리되었습니다." : resp;
                buyBtn.enabled(selected != null);
            }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // The scrim is drawn first so every later widget appears over the dimmed background.
        ctx.fill(0, 0, width, height, SekaiPalette.SCRIM);
        ctx.centeredText(font, Component.literal("🛒 2D세카이 상점"), width / 2, 22, SekaiWidgetColors.FRAME_GOLD);

        // 그리드 패널
        SekaiPanel.render(ctx, gridX - 6, 50, gridX + 120 + 2, 150);
        grid.render(ctx, font, mouseX, mouseY);
        prevBtn.render(ctx, font, mouseX, mouseY);
        nextBtn.render(ctx, font, mouseX, mouseY);
        // page() is zero-based, so the first page shows as 1/N.
        ctx.centeredText(font, Component.literal("페이지 " + (grid.page() + 1) + "/" + grid.pageCount()),
            gridX + 128, 162, SekaiWidgetColors.TEXT_MUTED);

        // 우측 구매 패널
        SekaiPanel.render(ctx, panelX - 6, 50, panelX + 110, 162);
        if (selected != null) {
            // 희귀도 컬러를 이름 행에 적용한다.
            ctx.text(font, Component.literal(selected.name), panelX, 58, SekaiWidgetColors.rarityColor(selected.rarity), true);
            ctx.text(font, Component.literal(selected.price + " " + currencyLabel(selected.currency)), panelX, 72, SekaiWidgetColors.TEXT_PRIMARY, true);
            // Uses the same null-means-unlimited rule as the tooltip.
            ctx.text(font, Component.literal(selected.stock == null ? "재고 무제한" : "재고 " + selected.stock), panelX, 86, SekaiWidgetColors.TEXT_MUTED, true);
        } else {
            ctx.text(font, Component.literal("상품을 선택하세요"), panelX, 72, SekaiWidgetColors.TEXT_MUTED, true);
        }
        qtyField.render(ctx, mouseX, mouseY, delta);
        buyBtn.render(ctx, font, mouseX, mouseY);
        // Hidden until fetchWallet has parsed a wallet response.
        if (walletLabel != null) {
            ctx.centeredText(font, Component.literal(walletLabel), panelX + 50, 156, SekaiWidgetColors.FRAME_GOLD);
        }

        ctx.centeredText(font, Component.literal(statusLine), width / 2, height - 30, SekaiWidgetColors.TEXT_MUTED);
        ctx.centeredText(font, Component.literal("슬롯 클릭=선택 · 휠=페이지 · ESC 닫기"),
            width / 2, height - 18, SekaiWidgetColors.TEXT_MUTED);

        // 슬롯 호버 툴팁은 다른 위젯 위에 보이도록 마지막에 그린다.
        grid.renderHoverTooltip(ctx, font, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Only the left button is routed to the custom widgets, and the first one that consumes
        // the click ends handling.
        if (event.button() == 0) {
            double mx = event.x(), my = event.y();
            if (prevBtn.mouseClicked(mx, my)) return true;
            if (nextBtn.mouseClicked(mx, my)) return true;
            if (buyBtn.mouseClicked(mx, my)) return true;
            if (grid.mouseClicked(mx, my)) return true;
        }
        // Reached for non-left clicks and for left clicks no widget consumed, so the quantity
        // field can update its focus.
        qtyField.mouseClicked(event, doubled);
        return super.mouseClicked(event, doubled);
    }

    // 그리드 페이지 넘김은 세로 휠로만 동작하고, 가로(horizontal) 스크롤은 무시한다.
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Always consumed, wherever the cursor is, so the screen never passes scrolling on.
        grid.scroll(verticalAmount);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Checked before the text field so a focused field can't swallow ESC.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        // Keys reach the field only while it has focus; otherwise they go to the default handling.
        if (qtyField.isFocused() && qtyField.keyPressed(event)) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (qtyField.isFocused() && qtyField.charTyped(event)) return true;
        return super.charTyped(event);
    }

    /**
     * Any value other than GEM, in any letter case and including null, is shown as gold.
     */
    private static String currencyLabel(String currency) {
        return "GEM".equalsIgnoreCase(currency) ? "보석" : "골드";
    }

    /**
     * 상품의 {@code category} 문자열(폴백으로 분류+상품명)을 소문자로 바꿔 키워드를 매칭해
     * 의미상 비슷한 바닐라 아이템을 고른다. 어떤 키워드에도 안 맞으면 등급(rarity)별
     * 폴백 아이템으로 대체해 슬롯이 빈칸으로 남지 않게 한다.
     */
    private static ItemStack itemStackFor(ShopItem si) {
        // Category alone is tried first, so it wins over the name. For example, category "무기" with
        // name "활" gives a sword, not a bow.
        String cat = si.category == null ? "" : si.category.toLowerCase();
        ItemStack byCat = matchKeyword(cat);
        if (byCat != null) return byCat;
        ItemStack byKey = matchKeyword(cat + " " + (si.name == null ? "" : si.name.toLowerCase()));
        if (byKey != null) return byKey;
        // 폴백: 키워드가 맞지 않을 때 등급별로 다르게 보이는 무난한 아이템.
        return switch (si.rarity == null ? "COMMON" : si.rarity.toUpperCase(Locale.ROOT)) {
            case "LEGENDARY" -> new ItemStack(Items.NETHERITE_INGOT);
            case "EPIC" -> new ItemStack(Items.DIAMOND);
            case "RARE" -> new ItemStack(Items.AMETHYST_SHARD);
            default -> new ItemStack(Items.PAPER);
        };
    }

    /**
     * Matches by substring, and the first rule that matches wins, so rule order decides overlaps.
     * For example, "보석 반지" hits the accessory rule before the gem rule and gets a gold ingot, and
     * "보석 상자" gets an emerald before the chest rule.
     */
    private static ItemStack matchKeyword(String key) {
        if (key == null || key.isBlank()) return null;
        // 무기: 칼/검류 → 검, 활/석궁류 → 활, 지팡이/완드류 → 블레이즈 막대
        if (key.contains("검") || key.contains("sword") || key.contains("무기") || key.contains("weapon"))
            return new ItemStack(Items.IRON_SWORD);
        if (key.contains("활") || key.contains("bow") || key.contains("석궁") || key.contains("crossbow"))
            return new ItemStack(Items.BOW);
        if (key.contains("지팡이") || key.contains("staff") || key.contains("완드") || key.contains("wand"))
            return new ItemStack(Items.BLAZE_ROD);
        // 장비: 갑옷/투구/방패류
        if (key.contains("방어") || key.contains("갑옷") || key.contains("armor") || key.contains("헬멧") || key.contains("helmet"))
            return new ItemStack(Items.IRON_CHESTPLATE);
        if (key.contains("방패") || key.contains("shield"))
            return new ItemStack(Items.SHIELD);
        // 장신구류
        if (key.contains("반지") || key.contains("ring") || key.contains("목걸이") || key.contains("necklace")
            || key.contains("장신구") || key.contains("accessory") || key.contains("악세"))
            return new ItemStack(Items.GOLD_INGOT);
        // 날개/망토류
        if (key.contains("날개") || key.contains("wing") || key.contains("망토") || key.contains("cape"))
            return new ItemStack(Items.ELYTRA);
        // 소모품류
        if (key.contains("물약") || key.contains("potion") || key.contains("소모") || key.contains("consumable"))
            return new ItemStack(Items.POTION);
        if (key.contains("음식") || key.contains("food") || key.contains("빵") || key.contains("먹"))
            return new ItemStack(Items.COOKED_BEEF);
        // 스킬북/티켓
        if (key.contains("책") || key.contains("book") || key.contains("스킬") || key.contains("skill"))
            return new ItemStack(Items.ENCHANTED_BOOK);
        if (key.contains("티켓") || key.contains("ticket") || key.contains("입장") || key.contains("쿠폰") || key.contains("coupon"))
            return new ItemStack(Items.NAME_TAG);
        // 재료/주괴류
        if (key.contains("재료") || key.contains("material") || key.contains("주괴") || key.contains("ingot"))
            return new ItemStack(Items.IRON_INGOT);
        // 보석/젬류
        if (key.contains("보석") || key.contains("gem") || key.contains("코어") || key.contains("core"))
            return new ItemStack(Items.EMERALD);
        // 펫/동물
        if (key.contains("펫") || key.contains("pet") || key.contains("동물") || key.contains("알") || key.contains("egg"))
            return new ItemStack(Items.EGG);
        // 열쇠/상자류
        if (key.contains("열쇠") || key.contains("key") || key.contains("상자") || key.contains("chest") || key.contains("box"))
            return new ItemStack(Items.CHEST);
        // Null tells the caller to try the combined key or the rarity fallback.
        return null;
    }
}
