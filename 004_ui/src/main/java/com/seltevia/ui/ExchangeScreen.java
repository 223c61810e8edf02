/*
 * Shows an exchange screen where the player picks a direction, points to gold or gold to points,
 * types an amount and posts an exchange intent through the launcher HUD relay. Rates, fee and
 * daily limits are local constants used only for preview and notice text; the server's reply
 * message is what ends up on the status line. init builds the widgets and fetches the wallet when
 * a session exists. Each frame, render recomputes the direction button states and the preview from
 * pointToGold and the field's current integer. Network callbacks go back onto the client thread
 * through Minecraft.execute.
 */
package com.seltevia.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltevia.ui.widget.SekaiButton;
import com.seltevia.ui.widget.SekaiPanel;
import com.seltevia.ui.widget.SekaiTextField;
import com.seltevia.ui.widget.SekaiWidgetColors;
import com.seltevia.uikit.SekaiPalette;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExchangeScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/exchange");

    private final SekaiHudRelay relay;

    /**
     * 표시 전용 환율·수수료·한도 값. 실제 환전 결과는 서버가 확정한다.
     */
    private static final int POINT_TO_GOLD_RATE = 100; // 1포인트 = N골드
    private static final int GOLD_TO_POINT_RATE = 1000; // N골드 = 1포인트
    private static final double FEE_RATE = 0.05; // 비율 수수료 5%
    /**
     * The two daily limits appear only in limitLine; submitExchange does not check amounts against
     * them.
     */
    private static final int POINT_TO_GOLD_DAILY = 50;
    private static final int GOLD_TO_POINT_DAILY = 10000;

    /** true = 포인트→골드, false = 골드→포인트. */
    private boolean pointToGold = true;

    private SekaiButton dirP2gBtn;
    private SekaiButton dirG2pBtn;
    private SekaiButton exchangeBtn;
    private SekaiTextField amountField;

    private String statusLine = "환전할 방향과 금액을 정하세요.";
    private String walletLabel;

    private int panelX;
    private int panelY;
    private int panelW;

    /**
     * The panel is centred horizontally; for width 480, panelX is 130 and the panel spans 130 to
     * 350.
     */
    private void computeLayout() {
        panelW = 220;
        panelX = width / 2 - panelW / 2;
        panelY = 56;
    }

    public ExchangeScreen(SekaiHudRelay relay) {
        super(Component.literal("2D세카이 환전소"));
        this.relay = relay;
    }

    @Override public boolean isPauseScreen() { return false; }

    /** ESC로 화면을 닫는다. */
    @Override public boolean shouldCloseOnEsc() { return true; }

    @Override
    protected void init() {
        computeLayout();
        dirP2gBtn = new SekaiButton(Component.literal("포인트 → 골드"), () -> selectDirection(true))
                .bounds(panelX + 10, panelY + 24, 98, 20);
        dirG2pBtn = new SekaiButton(Component.literal("골드 → 포인트"), () -> selectDirection(false))
                .bounds(panelX + 112, panelY + 24, 98, 20);
        amountField = new SekaiTextField(font, panelX + 10, panelY + 64, 200, 18,
                Component.literal("금액"))
                .numericOnly();
        // Starts at 1 so the preview shows a real estimate when the screen opens.
        amountField.setText("1");
        exchangeBtn = new SekaiButton(Component.literal("환전하기"), this::submitExchange)
                .bounds(panelX + 10, panelY + 120, 200, 22);
        // Without a session the wallet is never fetched, and submitExchange returns without
        // sending anything.
        if (relay != null && relay.hasSession()) {
            fetchWallet();
        } else {
            statusLine = "런처 세션이 없어 환전소를 표시할 수 없습니다. (dev/런처 미경유)";
        }
    }

    /**
     * A failed request or an unparsable body leaves the previous label in place; missing gold or
     * gem fields count as 0.
     */
    private void fetchWallet() {
        relay.fetchJson("/api/minecraft/launcher/hud/wallet", (ok, body) ->
                Minecraft.getInstance().execute(() -> {
                    if (!ok) {
                        return;
                    }
                    try {
                        JsonObject w = JsonParser.parseString(body).getAsJsonObject();
                        if (w.has("hasMcLink") && w.get("hasMcLink").getAsBoolean()) {
                            int gold = w.has("gold") ? w.get("gold").getAsInt() : 0;
                            int gem = w.has("gem") ? w.get("gem").getAsInt() : 0;
                            walletLabel = "보유 " + gold + " 골드 · " + gem + " 보석";
                        } else {
                            walletLabel = "MC 미연동 — 환전 불가";
                        }
                    } catch (Exception e) {
                        LOGGER.debug("[sekai-ui] 환전소 지갑 파싱 실패: {}", e.toString());
                    }
                }));
    }

    /**
     * Changes only the flag and the status text; the direction buttons pick up their new enabled
     * state on the next render.
     */
    private void selectDirection(boolean toGold) {
        pointToGold = toGold;
        statusLine = toGold ? "포인트를 골드로 바꿔요." : "골드를 포인트로 바꿔요.";
    }

    /**
     * Rejects amounts of 0 or less locally; everything else goes to the server, which decides the
     * actual result.
     */
    private void submitExchange() {
        if (relay == null || !relay.hasSession()) {
            return;
        }
        int amount = amountField.getInt();
        if (amount <= 0) {
            statusLine = "금액을 1 이상으로 입력하세요.";
            return;
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("direction", pointToGold ? "POINT_TO_GOLD" : "GOLD_TO_POINT");
        payload.addProperty("amount", amount);
        // Sent as {type: "exchange", nonce, payload: {direction, amount}} to the same RPG intent
        // endpoint the shop uses.
        JsonObject intent = new JsonObject();
        intent.addProperty("type", "exchange");
        intent.addProperty("nonce", nonce());
        intent.add("payload", payload);
        statusLine = "환전 요청 중…";
        exchangeBtn.enabled(false);
        relay.postJson("/api/minecraft/launcher/hud/rpg/intent", intent.toString(), (ok, resp) ->
                Minecraft.getInstance().execute(() -> {
                    statusLine = ok ? extractMessage(resp, "환전이 처리되었습니다.") : resp;
                    // Re-enabled after any response, success or failure.
                    exchangeBtn.enabled(true);
                    if (ok) {
                        fetchWallet();
                    }
                }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, width, height, SekaiPalette.SCRIM);
        ctx.centeredText(font, Component.literal("🪙 2D세카이 환전소"), width / 2, 22, SekaiWidgetColors.FRAME_GOLD);

        SekaiPanel.render(ctx, panelX, panelY, panelX + panelW, panelY + 150);

        // 방향 선택 라디오 버튼
        dirP2gBtn.enabled(!pointToGold);
        // Together with the line above, this disables the button for the direction already chosen
        // and enables the other, so only a switch can be clicked.
        dirG2pBtn.enabled(pointToGold);
        dirP2gBtn.render(ctx, font, mouseX, mouseY);
        dirG2pBtn.render(ctx, font, mouseX, mouseY);
        String dirText = pointToGold ? "▼ 포인트 → 골드 선택됨" : "▼ 골드 → 포인트 선택됨";
        ctx.centeredText(font, Component.literal(dirText), width / 2, panelY + 50, 0xFFFFE39A);

        // 금액 입력
        amountField.render(ctx, mouseX, mouseY, delta);
        // Read again every frame, so the preview follows the field as the player types.
        int amount = amountField.getInt();
        ctx.text(font, Component.literal(previewLine(amount)), panelX + 10, panelY + 90, SekaiWidgetColors.TEXT_PRIMARY, true);
        ctx.text(font, Component.literal(limitLine()), panelX + 10, panelY + 102, SekaiWidgetColors.TEXT_MUTED, true);

        exchangeBtn.render(ctx, font, mouseX, mouseY);

        if (walletLabel != null) {
            ctx.centeredText(font, Component.literal(walletLabel), width / 2, panelY + 160, SekaiWidgetColors.FRAME_GOLD);
        }
        ctx.centeredText(font, Component.literal(statusLine), width / 2, height - 30, SekaiWidgetColors.TEXT_MUTED);
        ctx.centeredText(font, Component.literal("방향 클릭=전환 · ESC 닫기 · 환율/한도는 서버가 확정"),
                width / 2, height - 18, SekaiWidgetColors.TEXT_MUTED);
    }

    /** 입력 금액 기준 예상 수령액 안내 한 줄(표시 전용 추정 — 확정은 서버). */
    private String previewLine(int amount) {
        // Points to gold: amount 3 gives gross 300, fee floor(15.0) = 15, shown as about 285 gold.
        // Gold to points: 2500 gold gives 2 points because integer division drops the remaining
        // 500, with a fee of floor(125.0) = 125 gold that is shown but not subtracted.
        if (amount <= 0) {
            return "예상 수령: —";
        }
        if (pointToGold) {
            // 1포인트 = 100골드, 비율 수수료 5%
            int gross = amount * POINT_TO_GOLD_RATE;
            int fee = (int) Math.floor(gross * FEE_RATE);
            return "예상 수령: 약 " + (gross - fee) + " 골드 (수수료 " + fee + ")";
        }
        int gross = amount / GOLD_TO_POINT_RATE;
        int fee = (int) Math.floor(amount * FEE_RATE);
        return "예상 수령: 약 " + gross + " 포인트 (수수료 " + fee + " 골드)";
    }

    /** 방향별 환율·일 한도 고지(표시 전용). */
    private String limitLine() {
        // Chooses the rate and daily-limit notice for the current direction.
        return pointToGold
                ? "환율 1포인트 = " + POINT_TO_GOLD_RATE + "골드 · 일 한도 " + POINT_TO_GOLD_DAILY + "포인트"
                : "환율 " + GOLD_TO_POINT_RATE + "골드 = 1포인트 · 일 한도 " + GOLD_TO_POINT_DAILY + "골드";
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Left clicks go to the three buttons first, and the first that consumes the click ends
        // handling.
        if (event.button() == 0) {
            double mx = event.x();
            double my = event.y();
            if (dirP2gBtn.mouseClicked(mx, my)) { return true; }
            if (dirG2pBtn.mouseClicked(mx, my)) { return true; }
            if (exchangeBtn.mouseClicked(mx, my)) { return true; }
        }
        // Reached by any click no button consumed, including other mouse buttons. Its return value
        // is ignored, so super also runs.
        amountField.mouseClicked(event, doubled);
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // ESC is checked first, so the field never receives it; other keys reach the field only
        // while it has focus.
        if (amountField.isFocused() && amountField.keyPressed(event)) {
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters reach the field only while it has focus, otherwise they go to the
        // default screen handling.
        if (amountField.isFocused() && amountField.charTyped(event)) {
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Returns the "message" field when present and not JSON null; a non-JSON body or an unreadable
     * message gives the fallback.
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
        // Joins the hex nanoTime and the hex identity hash of a fresh object, with no separator.
        return Long.toHexString(System.nanoTime()) + Integer.toHexString(System.identityHashCode(new Object()));
    }
}
