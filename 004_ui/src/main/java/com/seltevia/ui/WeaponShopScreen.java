/*
 * Shows a weapon shop screen whose list is fetched as JSON through the relay and drawn as a paged
 * slot grid. Clicking a cell looks the weapon up by id, shows it in the right-hand detail panel
 * and enables the buy button. Buying posts a buy_weapon intent with a nonce, and a successful
 * purchase triggers a wallet refresh. Relay callbacks are handed to Minecraft.execute, so the
 * fields they change are written on the client thread that also renders. init must run before
 * rendering or clicks, because it creates the buttons and lays out the grid.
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

/**
 * Minecraft 안의 2D세카이 무기 상점.
 *
 * <p>클라이언트는 {@code /api/minecraft/launcher/hud/weapon-shop}로 무기 목록을 가져와
 * (실패하면 상태 메시지) 보여주고, 선택한 무기를 인게임 의도
 * ({@code buy_weapon}, {@code {equipmentId}})로 구매한다.
 *
 * <p>여기는 표시 + 의도 전송만 한다.
 */
public final class WeaponShopScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/weapon-shop");

    /**
     * May be null; init and submitPurchase check for null and hasSession before any request, and
     * fetchWallet is only reached after such a check.
     */
    private final SekaiHudRelay relay;

    /** 무기 격자 — 페이지당 5x4. */
    private final SekaiSlotGrid grid = new SekaiSlotGrid();
    private SekaiButton prevBtn;
    private SekaiButton nextBtn;
    private SekaiButton buyBtn;

    /**
     * Keeps the server's item order, which becomes the grid's cell order.
     */
    private final List<ShopWeapon> weapons = new ArrayList<>();
    /**
     * Id lookup for grid clicks, cleared and refilled together with weapons; if two items share an
     * id, both get cells but the later one wins here.
     */
    private final Map<String, ShopWeapon> byId = new HashMap<>();
    private ShopWeapon selected;
    private String statusLine = "무기 상점을 불러오는 중…";
    /**
     * Stays null until a wallet response parses, and rendering skips it while null.
     */
    private String walletLabel;

    private int gridX, gridY, panelX;

    /** 게임을 일시정지하지 않는다. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public WeaponShopScreen(SekaiHudRelay relay) {
        super(Component.literal("2D세카이 무기 상점"));
        this.relay = relay;
    }

    /** ESC 로 닫힌다. */
    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /**
     * Centers both columns on the screen; for example, width 400 gives gridX 70 and panelX 230.
     */
    private void computeLayout() {
        gridX = width / 2 - 130;
        gridY = 56;
        panelX = width / 2 + 30;
    }

    @Override
    protected void init() {
        computeLayout();
        // 격자 5x4, 클릭=선택.
        grid.bounds(gridX, gridY, 5, 4);
        grid.onClick(cell -> selectWeapon((String) cell.payload()));
        // The page buttons sit below the grid's 4 rows of 24 px plus a 6 px gap: with gridY 56,
        // that is y 158.
        prevBtn = new SekaiButton(Component.literal("◀ 이전"), grid::prevPage)
                .bounds(gridX, gridY + 4 * 24 + 6, 56, 18);
        nextBtn = new SekaiButton(Component.literal("다음 ▶"), grid::nextPage)
                .bounds(gridX + 64, gridY + 4 * 24 + 6, 56, 18);
        // Starts disabled and is enabled only once selectWeapon finds a weapon.
        buyBtn = new SekaiButton(Component.literal("구매"), this::submitPurchase)
                .bounds(panelX, 134, 100, 20).enabled(false);
        // 격자 셀 생성.
        rebuildGridCells();

        if (relay != null && relay.hasSession()) {
            relay.fetchJson("/api/minecraft/launcher/hud/weapon-shop", (ok, body) ->
                    Minecraft.getInstance().execute(() -> {
                        // On failure, the response body is shown as the status text unchanged.
                        if (ok) applyWeaponList(body);
                        else statusLine = body;
                    }));
            // Runs alongside the list request; the two responses write separate fields, so their
            // arrival order does not matter.
            fetchWallet();
        } else {
            // 세션이 릴레이에 없으면 상태로 안내.
            statusLine = "런처 세션이 없어 무기 상점을 표시할 수 없습니다. (dev/런처 미경유)";
        }
    }

    private void fetchWallet() {
        relay.fetchJson("/api/minecraft/launcher/hud/wallet", (ok, body) ->
                Minecraft.getInstance().execute(() -> {
                    // A failed request leaves the previous label in place.
                    if (!ok) return;
                    try {
                        JsonObject w = JsonParser.parseString(body).getAsJsonObject();
                        // A missing or false hasMcLink means purchase is not possible, and a
                        // missing gold value counts as 0.
                        if (w.has("hasMcLink") && w.get("hasMcLink").getAsBoolean()) {
                            int gold = w.has("gold") ? w.get("gold").getAsInt() : 0;
                            walletLabel = "보유 " + gold + " 골드";
                        } else {
                            walletLabel = "MC 미연동 — 구매 불가";
                        }
                    } catch (Exception e) {
                        // A malformed body is logged only at debug level and leaves the label as
                        // it was.
                        LOGGER.debug("[sekai-ui] 무기상점 지갑 파싱 실패: {}", e.toString());
                    }
                }));
    }

    /**
     * id and displayName are required, because a missing one throws and lands in the catch. Items
     * parsed before a bad entry stay in the list. Missing rarity, level or price default to
     * COMMON, 1 and 0.
     */
    private void applyWeaponList(String json) {
        weapons.clear();
        byId.clear();
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            JsonArray arr = obj.getAsJsonArray("items");
            for (int i = 0; i < arr.size(); i++) {
                JsonObject it = arr.get(i).getAsJsonObject();
                ShopWeapon w = new ShopWeapon(
                        it.get("id").getAsString(),
                        it.get("displayName").getAsString(),
                        it.has("rarity") ? it.get("rarity").getAsString() : "COMMON",
                        it.has("requiredLevel") ? it.get("requiredLevel").getAsInt() : 1,
                        it.has("price") ? it.get("price").getAsInt() : 0
                );
                weapons.add(w);
                byId.put(w.id, w);
            }
            // For example, three items give "무기 3종".
            statusLine = weapons.isEmpty() ? "판매 중인 무기가 없습니다." : "무기 " + weapons.size() + "종";
        } catch (Exception e) {
            LOGGER.warn("[sekai-ui] 무기 상점 목록 파싱 실패: {}", e.toString());
            statusLine = "무기 상점 데이터를 해석하지 못했습니다.";
        }
        // Runs after a parse failure as well, so a partly read list is still shown.
        rebuildGridCells();
    }

    private void rebuildGridCells() {
        List<SekaiSlotGrid.Cell> cells = new ArrayList<>();
        for (ShopWeapon w : weapons) {
            List<String> tooltip = List.of(
                    "가격: " + w.price + " 골드",
                    "요구 레벨: " + w.requiredLevel,
                    "등급: " + rarityLabel(w.rarity));
            // The weapon id is passed as the cell payload that the click handler casts back to
            // String.
            cells.add(new SekaiSlotGrid.Cell(itemStackFor(w), w.rarity, w.name, tooltip, w.id));
        }
        grid.setCells(cells);
    }

    private void selectWeapon(String id) {
        // An unknown id sets selected to null and leaves the button and status as they were.
        selected = byId.get(id);
        if (selected != null) {
            buyBtn.enabled(true);
            statusLine = selected.name + " 선택됨";
        }
    }

    private void submitPurchase() {
        if (selected == null || relay == null || !relay.hasSession()) return;
        JsonObject payload = new JsonObject();
        payload.addProperty("equipmentId", selected.id);
        JsonObject intent = new JsonObject();
        intent.addProperty("type", "buy_weapon");
        intent.addProperty("nonce", nonce());
        intent.add("payload", payload);
        statusLine = "구매 요청 중…";
        // Disabling the button before posting stops a second submit while the request is pending;
        // the callback re-enables it if a weapon is still selected.
        buyBtn.enabled(false);
        relay.postJson("/api/minecraft/launcher/hud/rpg/intent", intent.toString(), (ok, resp) ->
                Minecraft.getInstance().execute(() -> {
                    // On success, the server's message is shown, or the fallback text if there is
                    // none; on failure, the raw response is shown.
                    statusLine = ok ? extractMessage(resp, "구매가 처리되었습니다.") : resp;
                    buyBtn.enabled(selected != null);
                    if (ok) fetchWallet(); // 지갑 갱신
                }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Draw order matters: scrim first, then panels and widgets, then the hover tooltip last so
        // it covers everything else.
        ctx.fill(0, 0, width, height, SekaiPalette.SCRIM);
        ctx.centeredText(font, Component.literal("⚔ 2D세카이 무기 상점"), width / 2, 22, SekaiWidgetColors.FRAME_GOLD);

        // 좌: 무기 격자(슬롯 그리드) + 페이징
        SekaiPanel.render(ctx, gridX - 6, 50, gridX + 120 + 2, 50 + 96 + 4);
        grid.render(ctx, font, mouseX, mouseY);
        prevBtn.render(ctx, font, mouseX, mouseY);
        nextBtn.render(ctx, font, mouseX, mouseY);
        // grid.page() is zero-based, so one is added for display.
        ctx.centeredText(font, Component.literal("페이지 " + (grid.page() + 1) + "/" + grid.pageCount()),
                gridX + 128, 162, SekaiWidgetColors.TEXT_MUTED);

        // 우: 선택 무기 상세 + 구매
        SekaiPanel.render(ctx, panelX - 6, 50, panelX + 110, 162);
        if (selected != null) {
            ctx.text(font, Component.literal(selected.name), panelX, 58,
                    SekaiWidgetColors.rarityColor(selected.rarity), true);
            ctx.text(font, Component.literal(selected.price + " 골드"), panelX, 72, SekaiWidgetColors.TEXT_PRIMARY, true);
            ctx.text(font, Component.literal("요구 Lv " + selected.requiredLevel), panelX, 86, SekaiWidgetColors.TEXT_MUTED, true);
        } else {
            ctx.text(font, Component.literal("무기를 선택하세요"), panelX, 72, SekaiWidgetColors.TEXT_MUTED, true);
        }
        buyBtn.render(ctx, font, mouseX, mouseY);
        if (walletLabel != null) {
            ctx.centeredText(font, Component.literal(walletLabel), panelX + 50, 156, SekaiWidgetColors.FRAME_GOLD);
        }

        ctx.centeredText(font, Component.literal(statusLine), width / 2, height - 30, SekaiWidgetColors.TEXT_MUTED);
        ctx.centeredText(font, Component.literal("COMMON·RARE 무기만 판매 · 슬롯 클릭=선택 · ESC 닫기"),
                width / 2, height - 18, SekaiWidgetColors.TEXT_MUTED);
        // 툴팁은 화면 최상단 레이어.
        grid.renderHoverTooltip(ctx, font, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Only the left button is handled; controls are tried in order and the first one that
        // reports a hit consumes the click.
        if (event.button() == 0) {
            double mx = event.x(), my = event.y();
            if (prevBtn.mouseClicked(mx, my)) return true;
            if (nextBtn.mouseClicked(mx, my)) return true;
            if (buyBtn.mouseClicked(mx, my)) return true;
            if (grid.mouseClicked(mx, my)) return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // 스크롤은 격자로 전달.
        grid.scroll(verticalAmount);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) { // 닫기
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    private static String rarityLabel(String rarity) {
        // A null rarity counts as COMMON, and the match ignores case, so "rare" gives 희귀; any
        // other value, such as "EPIC", is labelled 일반.
        return switch (rarity == null ? "COMMON" : rarity.toUpperCase()) {
            case "RARE" -> "희귀";
            default -> "일반";
        };
    }

    /** 무기 아이템 스택 — id/이름 힌트로 계열 매핑. */
    private static net.minecraft.world.item.ItemStack itemStackFor(ShopWeapon w) {
        // The id is lowercased but the name is not, so the English keywords match the id in any
        // case but the name only in lowercase. Staff words are tested before bow words, so
        // "bow_staff" becomes a blaze rod.
        String key = ((w.id == null ? "" : w.id.toLowerCase()) + " " + (w.name == null ? "" : w.name));
        if (key.contains("staff") || key.contains("wand") || key.contains("마법봉") || key.contains("지팡이")) {
            return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BLAZE_ROD);
        }
        if (key.contains("bow") || key.contains("활")) {
            return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BOW);
        }
        // 기본: COMMON→철검, RARE→다이아 검
        return "RARE".equalsIgnoreCase(w.rarity)
                ? new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIAMOND_SWORD)
                : new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.IRON_SWORD);
    }

    private static String extractMessage(String body, String fallback) {
        // An unparsable body, a non-object body, or a missing or JSON-null message all return the
        // fallback.
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            if (o.has("message") && !o.get("message").isJsonNull()) {
                return o.get("message").getAsString();
            }
        } catch (Exception ignored) {
        }
        return fallback;
    }

    private static String nonce() {
        // Concatenates nanoTime in hex with the hex identity hash of a newly made object.
        return Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(new Object()));
    }

    /**
     * Holds one parsed shop entry with the defaults already applied; all fields are final and set
     * once in the constructor.
     */
    private static final class ShopWeapon {
        final String id;
        final String name;
        final String rarity;
        final int requiredLevel;
        final int price;

        ShopWeapon(String id, String name, String rarity, int requiredLevel, int price) {
            this.id = id;
            this.name = name;
            this.rarity = rarity;
            this.requiredLevel = requiredLevel;
            this.price = price;
        }
    }
}
