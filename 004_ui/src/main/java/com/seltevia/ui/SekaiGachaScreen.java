/*
 * Shows a weapon gacha screen that fetches the pool list and the player's gold as JSON through the
 * relay, parses it into GachaPool and GachaReward snapshots, and lists the pools on the left.
 * Clicking a pool selects it and shows its cost, pity progress and reward table on the right, and
 * it enables the 1-pull and 10-pull buttons. A pull posts an intent, disables both buttons, and on
 * success refetches the whole list. Relay callbacks are handed to the client thread, so selected,
 * pulling, gold and statusLine are only changed on the thread that renders them.
 */
package com.seltevia.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.widget.SekaiButton;
import com.seltevia.ui.widget.SekaiPanel;
import com.seltevia.ui.widget.SekaiScrollList;
import com.seltevia.ui.widget.SekaiWidgetColors;
import com.seltevia.uikit.SekaiPalette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 2D세카이 무기 가챠 HUD. {@code GET /api/minecraft/launcher/hud/gacha}로 풀 목록과 보유 골드를
 * 불러와, 선택한 풀을 {@code gacha_pull_weapon} 인텐트({@code postJson}, intent 채널)로 보낸다.
 * 응답의 message(없으면 기본 문구)를 상태줄에 표시한다.
 *
 * <p>2단계 인터랙션: 좌측 풀 목록에서 선택 → 우측 상세(비용·천장 진행·보상 확률표) +
 * "1회/10회 뽑기". 하단: 보유 골드.
 */
public final class SekaiGachaScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/gacha");

    private final SekaiHudRelay relay;
    private final SekaiScrollList<GachaPool> list = new SekaiScrollList<>();
    /**
     * The pool whose details are shown, or null. applyGacha clears it on every fetch, including
     * the refetch after a successful pull.
     */
    private GachaPool selected;
    private SekaiButton pull1Btn;
    private SekaiButton pull10Btn;
    /** True while a pull request is in flight; selecting a pool then leaves the buttons disabled. */
    private boolean pulling;
    /**
     * The single line of feedback shown at the bottom. Fetch errors, pull errors and server
     * messages all overwrite it.
     */
    private String statusLine = "무기 가챠를 불러오는 중…";
    /**
     * Null hides the gold line. It is set only when the response has a gold field.
     */
    private Integer gold;
    private int listX;
    private int listY;
    private int panelX;

    public SekaiGachaScreen(SekaiHudRelay relay) {
        super(Component.literal("2D세카이 무기 가챠"));
        this.relay = relay;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    /**
     * Centres the layout on the screen width. For example, a width of 400 gives listX 50 and
     * panelX 216. It is called from init so the positions follow window resizes.
     */
    private void computeLayout() {
        listX = this.width / 2 - 150;
        listY = 56;
        panelX = this.width / 2 + 16;
    }

    @Override
    protected void init() {
        computeLayout();
        list.bounds(listX, listY, 130, 150)
                .rowHeight(16)
                .renderer(this::renderRow)
                .onRowClick(this::selectPool);
        // Both buttons start disabled and are only enabled once a pool is selected.
        pull1Btn = new SekaiButton(Component.literal("1회 뽑기"), () -> submitPull(1))
                .bounds(panelX, 168, 58, 22)
                .enabled(false);
        pull10Btn = new SekaiButton(Component.literal("10회 뽑기"), () -> submitPull(10))
                .bounds(panelX + 64, 168, 58, 22)
                .enabled(false);

        // Without a relay or session nothing is fetched, so the list stays empty and the buttons
        // stay disabled.
        if (relay != null && relay.hasSession()) {
            fetchGacha();
        } else {
            statusLine = "런처 세션이 없어 무기 가챠를 표시할 수 없습니다. (dev/런처 미경유)";
        }
    }

    private void renderRow(GuiGraphicsExtractor ctx, Font font, GachaPool p, int x, int y, int w, int h, boolean hovered) {
        // Centres 8-pixel text in the row. With the row height of 16 it is drawn at y + 4.
        ctx.text(font, Component.literal("🎁 " + p.name), x, y + (h - 8) / 2, SekaiWidgetColors.TEXT_PRIMARY, false);
    }

    private void fetchGacha() {
        // The callback is passed to Minecraft.execute so the screen fields are updated on the
        // client thread. On failure the body is shown as the status text as it stands.
        relay.fetchJson("/api/minecraft/launcher/hud/gacha", (ok, body) -> Minecraft.getInstance().execute(() -> {
            if (ok) {
                applyGacha(body);
            } else {
                statusLine = body;
            }
        }));
    }

    /**
     * Clears the selection, the gold and the buttons before parsing, so stale pool data cannot
     * stay selected. If parsing throws partway through, the pools parsed so far are still shown,
     * with an error status.
     */
    private void applyGacha(String json) {
        List<GachaPool> pools = new ArrayList<>();
        selected = null;
        gold = null;
        setPullEnabled(false);
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            // Only an explicit false blocks the screen; a missing hasMcLink field is treated as
            // linked.
            if (obj.has("hasMcLink") && !obj.get("hasMcLink").getAsBoolean()) {
                statusLine = "MC 미연동 — 무기 가챠를 이용할 수 없습니다.";
                list.setItems(pools);
                return;
            }
            if (obj.has("gold")) {
                gold = obj.get("gold").getAsInt();
            }
            if (obj.has("pools")) {
                JsonArray arr = obj.getAsJsonArray("pools");
                for (int i = 0; i < arr.size(); i++) {
                    pools.add(parsePool(arr.get(i).getAsJsonObject()));
                }
            }
            statusLine = pools.isEmpty() ? "지금 진행 중인 무기 가챠가 없어요." : "무기 가챠 " + pools.size() + "종";
        } catch (Exception e) {
            LOGGER.warn("[sekai-ui] 무기 가챠 목록 파싱 실패: {}", e.toString());
            statusLine = "무기 가챠 데이터를 해석하지 못했습니다.";
        }
        list.setItems(pools);
    }

    /**
     * Missing reward and pool fields fall back to defaults, but id is required. Without it p.get
     * returns null and the resulting exception is caught in applyGacha. Only description is
     * checked for JSON null.
     */
    private GachaPool parsePool(JsonObject p) {
        List<GachaReward> rewards = new ArrayList<>();
        if (p.has("items")) {
            JsonArray items = p.getAsJsonArray("items");
            for (int i = 0; i < items.size(); i++) {
                JsonObject it = items.get(i).getAsJsonObject();
                rewards.add(new GachaReward(
                        it.has("rewardName") ? it.get("rewardName").getAsString() : "무기",
                        it.has("rarity") ? it.get("rarity").getAsString() : "N",
                        it.has("probability") ? it.get("probability").getAsDouble() : 0,
                        it.has("isPityReward") && it.get("isPityReward").getAsBoolean()));
            }
        }
        return new GachaPool(
                p.get("id").getAsString(),
                p.has("name") ? p.get("name").getAsString() : "무기 가챠",
                p.has("description") && !p.get("description").isJsonNull() ? p.get("description").getAsString() : "",
                p.has("costAmount") ? p.get("costAmount").getAsInt() : 0,
                p.has("pityCount") ? p.get("pityCount").getAsInt() : 0,
                p.has("pityCounter") ? p.get("pityCounter").getAsInt() : 0,
                rewards);
    }

    private void selectPool(GachaPool p) {
        selected = p;
        // While a pull is in flight, selecting a pool updates the details but keeps the buttons
        // disabled.
        setPullEnabled(!pulling);
        statusLine = p.name + " 선택됨";
    }

    /**
     * The null checks let this run before init has created the buttons.
     */
    private void setPullEnabled(boolean enabled) {
        if (pull1Btn != null) pull1Btn.enabled(enabled);
        if (pull10Btn != null) pull10Btn.enabled(enabled);
    }

    /** 선택 풀을 1회/10회 뽑기 → 결과를 상태줄에 반영. */
    private void submitPull(int count) {
        // This repeats the guard because the buttons can be clicked regardless of session state.
        if (selected == null || relay == null || !relay.hasSession()) {
            return;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("poolId", selected.id);
        payload.addProperty("count", count);

        JsonObject intent = new JsonObject();
        intent.addProperty("type", "gacha_pull_weapon");
        // The nonce joins the hex of System.nanoTime with the hex identity hash of a fresh object,
        // so each request gets a different-looking token.
        intent.addProperty("nonce", nonce());
        intent.add("payload", payload);

        statusLine = count + "회 뽑는 중…";
        // The buttons stay disabled while the request is in flight, even if a pool is selected
        // meanwhile, so repeated clicks cannot send duplicate pulls.
        pulling = true;
        setPullEnabled(false);
        relay.postJson("/api/minecraft/launcher/hud/rpg/intent", intent.toString(),
                (ok, resp) -> Minecraft.getInstance().execute(() -> {
                    // On success the refetch clears the selection, so the player must pick a pool
                    // again. On failure the buttons come back if a pool is still selected.
                    pulling = false;
                    // The server's message field is shown if it is present and not null; otherwise
                    // a default completion text is shown.
                    statusLine = ok ? extractMessage(resp, count + "회 뽑기 완료!") : resp;
                    if (ok) {
                        fetchGacha(); // 골드/천장 갱신
                    } else {
                        setPullEnabled(selected != null);
                    }
                }));
    }

    // ===== 렌더 =====

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // A full-screen scrim is drawn first, so everything after it is painted on top.
        ctx.fill(0, 0, this.width, this.height, SekaiPalette.SCRIM);
        ctx.centeredText(this.font, Component.literal("🎰 2D세카이 무기 가챠"), this.width / 2, 22, SekaiWidgetColors.FRAME_GOLD);

        list.render(ctx, this.font, mouseX, mouseY);

        // 우측 상세 패널(풀 선택 시 비용/천장/확률표).
        SekaiPanel.render(ctx, panelX - 6, 50, panelX + 126, 196);
        if (selected != null) {
            ctx.text(this.font, Component.literal(selected.name), panelX, 58, SekaiWidgetColors.FRAME_GOLD, true);
            ctx.text(this.font,
                    Component.literal("1회 " + selected.costAmount + " 골드"), panelX, 72, 0xFFFFE39A, true);
            // For example, a pityCounter of 30 and a pityCount of 90 displays 30/90 with 60
            // remaining.
            ctx.text(this.font,
                    Component.literal("천장 " + selected.pityCounter + "/" + selected.pityCount
                            + " (남은 " + selected.pityRemaining() + "회)"), panelX, 86, SekaiWidgetColors.TEXT_MUTED, true);
            int y = 102;
            ctx.text(this.font, Component.literal("[ 보상 확률 ]"), panelX, y, SekaiWidgetColors.TEXT_MUTED, true);
            y += 11;
            // Rows start at y 113 and step by 10. After the row at 153, y becomes 163 and the loop
            // stops, so at most five rewards are listed. Pity rewards are marked with a star.
            for (GachaReward r : selected.rewards) {
                String line = (r.isPityReward ? "★ " : "· ") + r.rewardName + " " + formatPercent(r.probability) + "%";
                ctx.text(this.font, Component.literal(line), panelX, y, gachaRarityColor(r.rarity), false);
                y += 10;
                if (y > 158) break;
            }
        } else {
            ctx.text(this.font, Component.literal("가챠를 선택하세요"), panelX, 72, SekaiWidgetColors.TEXT_MUTED, true);
        }

        // 하단 버튼.
        pull1Btn.render(ctx, this.font, mouseX, mouseY);
        pull10Btn.render(ctx, this.font, mouseX, mouseY);
        if (gold != null) {
            // The gold line is centred at panelX + 60, above the buttons at y 168.
            ctx.centeredText(this.font, Component.literal("보유 " + gold + " 골드"), panelX + 60, 152, SekaiWidgetColors.FRAME_GOLD);
        }

        ctx.centeredText(this.font, Component.literal(statusLine), this.width / 2, this.height - 30, SekaiWidgetColors.TEXT_MUTED);
        ctx.centeredText(this.font, Component.literal("골드 전용 · 천장 보장 · 클릭=선택 · ESC 닫기"), this.width / 2, this.height - 18, SekaiWidgetColors.TEXT_MUTED);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Only the left button is handled. The buttons are checked before the list, and the first
        // widget that reports the click consumes it.
        if (event.button() == 0) {
            double mx = event.x();
            double my = event.y();
            if (pull1Btn.mouseClicked(mx, my)) return true;
            if (pull10Btn.mouseClicked(mx, my)) return true;
            if (list.mouseClicked(mx, my)) return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling is always consumed and sent to the list, wherever the pointer is.
        list.scroll(verticalAmount);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape is handled here directly and closes the screen before the base handler sees the
        // key.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    // ===== 포맷/유틸 =====

    /** 등급별 색. */
    private static int gachaRarityColor(String rarity) {
        // The match ignores case, and null is treated as N. Any rarity other than SSR, SR or R
        // gets the common colour.
        return switch (rarity == null ? "N" : rarity.toUpperCase()) {
            case "SSR" -> SekaiWidgetColors.RARITY_LEGENDARY;
            case "SR" -> SekaiWidgetColors.RARITY_EPIC;
            case "R" -> SekaiWidgetColors.RARITY_RARE;
            default -> SekaiWidgetColors.RARITY_COMMON;
        };
    }

    /** 확률 표시 — 정수로 떨어지면 소수부 없이. */
    private static String formatPercent(double p) {
        // Whole numbers print without decimals, so 25.0 becomes 25. Other values get two decimals,
        // so 0.5 becomes 0.50, using the default locale's separator.
        return p == Math.floor(p) ? String.valueOf((long) p) : String.format("%.2f", p);
    }

    /**
     * A body that is not a JSON object, or has a missing or null message, yields the fallback.
     */
    private static String extractMessage(String body, String fallback) {
        try {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            return o.has("message") && !o.get("message").isJsonNull() ? o.get("message").getAsString() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String nonce() {
        return Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(new Object()));
    }

    // ===== 데이터 타입 =====

    private static final class GachaPool {
        final String id;
        final String name;
        final String description;
        final int costAmount;
        /**
         * pityCount is the pity threshold and pityCounter is the progress so far, as shown in the
         * detail panel.
         */
        final int pityCount;
        final int pityCounter;
        final List<GachaReward> rewards;

        GachaPool(String id, String name, String description, int costAmount, int pityCount, int pityCounter, List<GachaReward> rewards) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.costAmount = costAmount;
            this.pityCount = pityCount;
            this.pityCounter = pityCounter;
            this.rewards = rewards;
        }

        /**
         * The result is clamped at 0, so a counter past the threshold never shows a negative
         * remainder.
         */
        int pityRemaining() {
            return Math.max(0, pityCount - pityCounter);
        }
    }

    /**
     * One row of a pool's reward table. The probability is shown as a percent value, and
     * isPityReward selects the star marker.
     */
    private static final class GachaReward {
        final String rewardName;
        final String rarity;
        final double probability;
        final boolean isPityReward;

        GachaReward(String rewardName, String rarity, double probability, boolean isPityReward) {
            this.rewardName = rewardName;
            this.rarity = rarity;
            this.probability = probability;
            this.isPityReward = isPityReward;
        }
    }
}
