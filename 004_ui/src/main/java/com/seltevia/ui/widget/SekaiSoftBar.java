package com.seltevia.ui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Soft-бар: трёхсрезный бар заполнения по образцу {@code bar.png} — края фиксированной ширины и
 * растягиваемая середина, исходные срезы {@code u 0..6 | 6..10 | 10..16}. Масштабируется по ширине
 * через {@link SekaiTexture#hBar3Slice}. Без ассета рисуется сплошными прямоугольниками.
 */
public final class SekaiSoftBar {

    private SekaiSoftBar() {}

    // маппинг bar.png (64×32): край 6 + середина 4. Дорожка с v 0, заливка с v 16.
    private static final int CAP = 6;      // край (фикс. ширина слева/справа)
    private static final int MID_SRC_W = 4;  // середина в исходнике (src u 6..10), растягивается на (w − 2·CAP)
    private static final int TEX_W = 64, TEX_H = 32; // размер bar.png
    private static final int TRACK_V = 0;
    private static final int FILL_V = 16;
    private static final int SRC_H = 8;

    /**
     * Рисует бар: края по 6px фикс., середина тянется. {@code ratio} ограничивается 0..1.
     * {@code trackTint}/{@code fillTint} — ARGB-тинт дорожки и заливки.
     */
    public static void render(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                              float ratio, int fillTint, int trackTint) {
        if (w <= 0 || h <= 0) return;
        // Clamps to 0..1. A NaN ratio passes through unclamped, but Math.round(NaN) is 0, so the
        // fill is empty.
        final float r = ratio < 0f ? 0f : (ratio > 1f ? 1f : ratio);
        // For example, w = 100 and ratio 0.333 give a 33 px fill.
        final int fillW = Math.round(w * r);

        // тень под баром
        ctx.fill(x + 1, y + h, x + w + 1, y + h + 2, SekaiWidgetColors.SHADOW_SOFT);

        // Checks the resource manager on every call. A missing bar.png switches to the plain
        // rectangle path.
        if (SekaiTexture.available(SekaiTexture.BAR)) {
            // дорожка — 3-slice по всей ширине
            SekaiTexture.hBar3Slice(ctx, SekaiTexture.BAR, x, y, w, h, CAP, 0, TRACK_V, MID_SRC_W, SRC_H, TEX_W, TEX_H, trackTint);
            // заливка
            if (fillW > 0) {
                // The fill is its own 3-slice at its own width. A fill of 12 px or less takes
                // hBar3Slice's two-cap path, so its right cap is drawn at the fill's end.
                SekaiTexture.hBar3Slice(ctx, SekaiTexture.BAR, x, y, fillW, h, CAP, 0, FILL_V, MID_SRC_W, SRC_H, TEX_W, TEX_H, fillTint);
            }
        } else {
            // fallback без ассета — сплошные прямоугольники
            ctx.fill(x, y, x + w, y + h, trackTint);
            if (fillW > 0) ctx.fill(x, y, x + fillW, y + h, fillTint);
            SekaiPanel.drawBorder(ctx, x, y, x + w, y + h, SekaiWidgetColors.FRAME_GOLD_DARK, SekaiWidgetColors.FRAME_GOLD_DARK);
        }

        // блик на верхней половине бара
        if (h >= 4) ctx.fillGradient(x, y, x + w, y + h / 2, 0x40FFFFFF, 0x00FFFFFF);
    }
}
