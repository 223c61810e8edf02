package com.seltevia.ui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class SekaiHeartBar {

    /* Each heart is drawn 9 px wide with a 9 px stride, sampled from a
       16 px sprite in a 48x16 atlas (full, half, empty). */
    public static final int HEART = 9;
    private static final int DRAW = 9;
    private static final int SPRITE = 16;
    private static final int TEX_W = 48;
    private static final int TEX_H = 16;

    private SekaiHeartBar() {}

    /* Render `maxHp / 2` rounded-up hearts starting at (x, y). Filled and
       half hearts are drawn with `fullTint`, empty hearts with `emptyTint`. */
    public static void render(GuiGraphicsExtractor ctx, int x, int y,
                              float curHp, float maxHp,
                              int fullTint, int emptyTint) {
        // Each heart is 2 hp, and odd values round up: maxHp 7 gives 4 hearts. A negative maxHp
        // gives none.
        int hearts = (int) Math.ceil(Math.max(0f, maxHp) / 2f);
        boolean tex = SekaiTexture.available(SekaiTexture.HEARTS);
        for (int i = 0; i < hearts; i++) {
            int hx = x + i * HEART;
            // remain is the hp left for this heart. With curHp 5, hearts 0 and 1 are full, heart 2
            // is half (remain 1) and heart 3 is empty.
            float remain = curHp - i * 2f;
            int tint = remain >= 1f ? fullTint : emptyTint;
            if (tex) {
                // Picks the full, half or empty column of the atlas.
                int u = remain >= 2f ? 0 : remain >= 1f ? 16 : 32;
                SekaiTexture.blitTinted(ctx, SekaiTexture.HEARTS,
                        hx, y, DRAW, DRAW,
                        u, 0, SPRITE, SPRITE, TEX_W, TEX_H,
                        tint);
            } else {
                // Paints the empty color first, then overlays either the whole 8 px square or its
                // left 4 px.
                ctx.fill(hx, y, hx + DRAW - 1, y + DRAW - 1, emptyTint);
                if (remain >= 2f) {
                    ctx.fill(hx, y, hx + DRAW - 1, y + DRAW - 1, fullTint);
                } else if (remain >= 1f) {
                    ctx.fill(hx, y, hx + DRAW / 2, y + DRAW - 1, fullTint);
                }
            }
        }
    }
}
