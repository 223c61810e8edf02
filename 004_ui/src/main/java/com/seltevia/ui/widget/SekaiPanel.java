package com.seltevia.ui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * 세카이 풍 패널/프레임.
 *
 * <p>배경 채움 위에 영역 바깥 2px 외곽선과 영역 안쪽 1px 선을 그린다.
 * Usage:
 *   SekaiPanel.render(ctx, x, y, x+w, y+h);
 */
public final class SekaiPanel {

    private SekaiPanel() {}

    /** 기본 반투명 배경색으로 채운다. */
    public static void render(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2) {
        render(ctx, x1, y1, x2, y2, SekaiWidgetColors.PANEL_BG);
    }

    /** 임의 색으로 채운 뒤 프레임을 그린다. */
    public static void render(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int bgColor) {
        // The background is filled before the frame, so the inner 1px lines drawn afterwards sit
        // on top of the fill.
        ctx.fill(x1, y1, x2, y2, bgColor);
        drawFrame(ctx, x1, y1, x2, y2);
    }

    /** 기본 톤 테두리 — 앰버 외곽 + 어두운 갈색 안쪽. */
    public static void drawFrame(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2) {
        drawBorder(ctx, x1, y1, x2, y2, SekaiWidgetColors.FRAME_GOLD, SekaiWidgetColors.FRAME_GOLD_DARK);
    }

    // --------------------------------------------------------------------------------
    // 테두리 — 4 면을 바깥 2px(outer) / 안쪽 1px(inner) 로 그린다.
    // --------------------------------------------------------------------------------

    /**
     * 영역 바깥 2px 외곽선과 영역 안쪽 1px 선.
     * @param outer 외곽선 색
     * @param inner 안쪽 선 색
     */
    public static void drawBorder(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int outer, int inner) {
        // The outer band lies 2px outside the given rectangle on every side, so callers need that
        // margin free; e.g. a 0..100 box paints from -2 to 102.
        ctx.fill(x1 - 2, y1 - 2, x2 + 2, y1, outer);
        ctx.fill(x1 - 2, y2, x2 + 2, y2 + 2, outer);
        ctx.fill(x1 - 2, y1, x1, y2, outer);
        ctx.fill(x2, y1, x2 + 2, y2, outer);
        // The inner lines lie inside the rectangle and cover the outermost pixel row and column of
        // the content.
        ctx.fill(x1, y1, x2, y1 + 1, inner);
        ctx.fill(x1, y2 - 1, x2, y2, inner);
        ctx.fill(x1, y1, x1 + 1, y2, inner);
        ctx.fill(x2 - 1, y1, x2, y2, inner);
    }
}
