package com.seltevia.ui.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * 세카이 풍 버튼 — 배경 채움 + {@link SekaiPanel} 프레임 + 가운데 라벨.
 *
 * <p>화면이 render/mouseClicked를 직접 불러 준다(바닐라 위젯 목록에 넣지 않음).
 * Usage:
 *   new SekaiButton(Component.literal("구매"), this::submit).bounds(x, y, 100, 20).enabled(false);
 */
public final class SekaiButton {

    private final Component label;
    private final Runnable onPress;
    private int x, y, w, h;
    private boolean enabled = true;

    public SekaiButton(Component label, Runnable onPress) {
        this.label = label;
        this.onPress = onPress;
    }

    /**
     * The bounds must be set before render or a click. Until then the button is 0x0 and no click
     * lands on it.
     */
    public SekaiButton bounds(int x, int y, int w, int h) {
        this.x = x; this.y = y; this.w = w; this.h = h; return this;
    }

    /** 비활성 버튼은 흐리게 그려지고 클릭을 받지 않는다. 기본은 활성. */
    public SekaiButton enabled(boolean enabled) { this.enabled = enabled; return this; }

    public void render(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY) {
        boolean hover = enabled && isInside(mouseX, mouseY);
        // A disabled button never shows the hover background, even with the mouse over it.
        int bg = !enabled ? SekaiWidgetColors.BUTTON_DISABLED
                : (hover ? SekaiWidgetColors.BUTTON_HOVER : SekaiWidgetColors.BUTTON_BG);
        ctx.fill(x, y, x + w, y + h, bg);
        // The frame is drawn after the fill, as SekaiRpgScreen does for its inline buttons.
        SekaiPanel.drawFrame(ctx, x, y, x + w, y + h);
        // The 8 px glyph height is centred vertically. For example, an 18 px button puts the text
        // at y + 5, like the profession bar in SekaiRpgScreen.
        ctx.centeredText(font, label, x + w / 2, y + (h - 8) / 2,
                enabled ? SekaiWidgetColors.TEXT_PRIMARY : SekaiWidgetColors.TEXT_MUTED);
    }

    /** 클릭 처리. 활성 상태에서 버튼 안을 눌렀을 때만 동작을 실행하고 true. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        if (!enabled || !isInside(mouseX, mouseY)) return false;
        onPress.run();
        return true;
    }

    private boolean isInside(double mx, double my) {
        // Left and top edges are inside, right and bottom edges are not, matching the hover tests
        // in SekaiRpgScreen.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
