package com.seltevia.ui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Хелпер 9-slice / 3-slice / тинт-blit для текстурных HUD-виджетов (слоты, бары, сердца).
 * Все такие виджеты рисуют через {@link #nineSlice} / {@link #hBar3Slice} / {@link #blitTinted}.
 */
public final class SekaiTexture {

    private SekaiTexture() {}

    /** Атлас панели. */
    public static final Identifier PANEL =
        Identifier.fromNamespaceAndPath("sekai-ui", "textures/hud/panel.png");
    /** Бары (64×32). */
    public static final Identifier BAR =
        Identifier.fromNamespaceAndPath("sekai-ui", "textures/hud/bar.png");
    /** Сердца. */
    public static final Identifier HEARTS =
        Identifier.fromNamespaceAndPath("sekai-ui", "textures/hud/hearts.png");
    /** Слот. */
    public static final Identifier SLOT =
        Identifier.fromNamespaceAndPath("sekai-ui", "textures/hud/slot.png");

    /**
     * Рисует участок атласа {@code srcW×srcH} с (srcU, srcV) в прямоугольник {@code dstW×dstH} через
     * {@link RenderPipelines#GUI_TEXTURED} с ARGB-тинтом {@code 0xAARRGGBB}. Пустой размер пропускается.
     */
    public static void blitTinted(GuiGraphicsExtractor ctx, Identifier atlas,
                                  int dstX, int dstY, int dstW, int dstH,
                                  int srcU, int srcV, int srcW, int srcH,
                                  int texW, int texH, int argbTint) {
        // A zero or negative destination size draws nothing. The edge and centre calls rely on
        // this too.
        if (dstW <= 0 || dstH <= 0) return;
        ctx.blit(RenderPipelines.GUI_TEXTURED, atlas,
            dstX, dstY, srcU, srcV, dstW, dstH, srcW, srcH, texW, texH, argbTint);
    }

    /**
     * 9-слайс блока атласа: четыре угла фиксированного размера + тянущиеся края и середина.
     * texW/texH — размер атласа.
     */
    public static void nineSlice(GuiGraphicsExtractor ctx, Identifier atlas,
                                 int x, int y, int w, int h, int corner,
                                 int baseU, int baseV, int blockW, int blockH,
                                 int texW, int texH, int argbTint) {
        // At least 1 px, so a block no larger than two corners still samples a non-empty source
        // strip.
        final int midSrcW = Math.max(1, blockW - 2 * corner);
        final int midSrcH = Math.max(1, blockH - 2 * corner);
        // When the target is narrower than two corners, the corners overlap and the stretched
        // parts are skipped.
        final int innerW = Math.max(0, w - 2 * corner);
        final int innerH = Math.max(0, h - 2 * corner);
        // For example, a 32×32 block at (0, 0) with corner 8 gives rU = 24, mU = 8 and midSrcW =
        // 16.
        final int rU = baseU + blockW - corner, bV = baseV + blockH - corner;
        final int mU = baseU + corner, mV = baseV + corner;
        final int rx = x + w - corner, by = y + h - corner;
        final int ix = x + corner, iy = y + corner;

        // 4 угла
        blitTinted(ctx, atlas, x, y, corner, corner, baseU, baseV, corner, corner, texW, texH, argbTint);
        blitTinted(ctx, atlas, rx, y, corner, corner, rU, baseV, corner, corner, texW, texH, argbTint);
        blitTinted(ctx, atlas, x, by, corner, corner, baseU, bV, corner, corner, texW, texH, argbTint);
        blitTinted(ctx, atlas, rx, by, corner, corner, rU, bV, corner, corner, texW, texH, argbTint);
        // горизонтальные края (тянутся по ширине)
        if (innerW > 0) {
            blitTinted(ctx, atlas, ix, y, innerW, corner, mU, baseV, midSrcW, corner, texW, texH, argbTint);
            blitTinted(ctx, atlas, ix, by, innerW, corner, mU, bV, midSrcW, corner, texW, texH, argbTint);
        }
        // вертикальные края (тянутся по высоте)
        if (innerH > 0) {
            blitTinted(ctx, atlas, x, iy, corner, innerH, baseU, mV, corner, midSrcH, texW, texH, argbTint);
            blitTinted(ctx, atlas, rx, iy, corner, innerH, rU, mV, corner, midSrcH, texW, texH, argbTint);
        }
        // центр
        if (innerW > 0 && innerH > 0) {
            blitTinted(ctx, atlas, ix, iy, innerW, innerH, mU, mV, midSrcW, midSrcH, texW, texH, argbTint);
        }
    }

    /**
     * Горизонтальный 3-slice бар: левый край, растягиваемая середина, правый край.
     *
     * @param cap      ширина фиксированного края
     * @param srcU     u начала среза в атласе
     * @param srcV     v начала среза в атласе
     * @param midSrcW  ширина середины в исходнике
     * @param srcH     высота среза в исходнике (растягивается на h)
     */
    public static void hBar3Slice(GuiGraphicsExtractor ctx, Identifier atlas,
                                  int x, int y, int w, int h,
                                  int cap, int srcU, int srcV, int midSrcW, int srcH,
                                  int texW, int texH, int argbTint) {
        if (w <= 0 || h <= 0) return;
        // Each cap is squeezed into half the width. For example, w = 10 and cap 6 give two 5 px
        // halves. With w = 1 the right half is 0 px and gets skipped.
        if (w <= 2 * cap) {
            // слишком узко для середины: только два края, по половине ширины
            int half = Math.max(1, w / 2);
            blitTinted(ctx, atlas, x, y, half, h, srcU, srcV, cap, srcH, texW, texH, argbTint);
            // The right cap's source starts after the middle strip. For bar.png that is 0 + 6 + 4
            // = 10.
            blitTinted(ctx, atlas, x + half, y, w - half, h,
                srcU + cap + midSrcW, srcV, cap, srcH, texW, texH, argbTint);
            return;
        }
        int midW = w - 2 * cap;
        // The srcH source rows are scaled to h, so a bar of any height shows the whole slice.
        blitTinted(ctx, atlas, x, y, cap, h, srcU, srcV, cap, srcH, texW, texH, argbTint);
        blitTinted(ctx, atlas, x + cap, y, midW, h, srcU + cap, srcV, midSrcW, srcH, texW, texH, argbTint);
        blitTinted(ctx, atlas, x + cap + midW, y, cap, h,
            srcU + cap + midSrcW, srcV, cap, srcH, texW, texH, argbTint);
    }

    /** @return true, если ассет есть в ресурсах; иначе потребитель рисует fallback. */
    public static boolean available(Identifier atlas) {
        try {
            Minecraft mc = Minecraft.getInstance();
            // Any exception during the lookup counts as absent, so callers fall back to plain
            // drawing.
            return mc != null && mc.getResourceManager().getResource(atlas).isPresent();
        } catch (Exception e) {
            return false;
        }
    }
}
