/*
 * Draws one map view per call onto a GUI extractor: world-aligned terrain from a TerrainCache
 * texture, a ring or rectangle frame, entity blips, the player marker and N/S/E/W letters, in that
 * paint order. Every screen position is a world offset from the centre coordinates scaled by
 * cellPx/blocksPerCell. The same scale is used for terrain, blips and the player, so they stay
 * aligned. Nothing is kept between calls, and in circular mode culling uses a disc of radius
 * halfW.
 */
package com.seltevia.minimap;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class MinimapRenderer {
    private MinimapRenderer() {
    }

    /**
     * (cx, cy) 중심 halfW×halfH px 영역에 지형 텍스처 + 프레임 + 엔티티 점 + 플레이어 방향 + 방위를 그린다.
     * 화면 중심은 (centerWorldX, centerWorldZ), px/블록 = cellPx/blocksPerCell.
     * 플레이어의 화면 위치는 (playerWorldX, playerWorldZ)에서 투영.
     */
    public static void draw(GuiGraphicsExtractor ctx, Font font, TerrainCache cache,
                            double centerWorldX, double centerWorldZ,
                            double playerWorldX, double playerWorldZ, float playerYaw,
                            int cx, int cy, int halfW, int halfH,
                            int cellPx, int blocksPerCell,
                            boolean circular, long pulseTime, // pulseTime: 보스 블립 펄스 (보통 level.getGameTime())
                            List<EntityRadar.Blip> blips) {
        // Only halfW sets the squared radius, so circular views assume halfW is the disc radius.
        // outOfView uses it for culling.
        final int radius2 = halfW * halfW;

        Identifier texId = cache.textureId();
        int x0 = cx - halfW;
        int y0 = cy - halfH;
        int drawW = halfW * 2;
        int drawH = halfH * 2;

        // ---- 베이스: drawW×drawH 배경 ----
        if (!circular) {
            // Rectangular views always get a background first. Circular views are filled only when
            // there is no texture.
            ctx.fill(x0, y0, x0 + drawW, y0 + drawH, MinimapConfig.BG_DARK);
        }

        // ---- 월드 정렬 지형 블리트 (캐시 범위 밖은 잘라냄) ----
        if (texId != null) {
            int side = cache.side();
            int step = cache.step();
            // World to texture pixel is (world − cache origin) / cache step. Example: origin −100,
            // centre 0, step 2 gives texel 50. One texel then spans cellPx screen pixels.
            double centerPxX = (centerWorldX - cache.originX()) / step;
            double centerPxZ = (centerWorldZ - cache.originZ()) / step;
            double uLeftF = centerPxX - (double) halfW / cellPx;
            double vTopF = centerPxZ - (double) halfH / cellPx;
            // This is ceiling division, so a partial texel at the edge is still covered. For
            // example, drawW 201 with cellPx 2 gives 101 texels.
            int regionW = (drawW + cellPx - 1) / cellPx;
            int regionH = (drawH + cellPx - 1) / cellPx;
            int u0 = (int) Math.floor(uLeftF);
            int v0 = (int) Math.floor(vTopF);
            int u1 = u0 + regionW;
            int v1 = v0 + regionH;
            // The texel range is clamped to [0, side], so only texels that exist in the cache are
            // sampled. Uncovered parts of the view keep whatever was drawn underneath.
            int cu0 = Math.max(0, u0);
            int cv0 = Math.max(0, v0);
            int cu1 = Math.min(side, u1);
            int cv1 = Math.min(side, v1);
            if (cu1 > cu0 && cv1 > cv0) {
                // The screen position comes from the clamped start texel, so a cropped region
                // still lands where it belongs. Example: cx 100, cu0 40, centerPxX 50.5, cellPx 2
                // gives 100 + (−10.5 × 2) = 79.
                int dx = (int) Math.round(cx + (cu0 - centerPxX) * cellPx);
                int dy = (int) Math.round(cy + (cv0 - centerPxZ) * cellPx);
                int dw = (cu1 - cu0) * cellPx;
                int dh = (cv1 - cv0) * cellPx;
                // The source rectangle of (cu1−cu0)×(cv1−cv0) texels in a side×side texture is
                // stretched to dw×dh screen pixels, which is cellPx per texel.
                ctx.blit(RenderPipelines.GUI_TEXTURED, texId,
                        dx, dy,
                        cu0, cv0,
                        dw, dh, cu1 - cu0, cv1 - cv0, side, side);
            }
        } else if (circular) {
            // 텍스처 없음 — 배경 사각형으로 채움
            ctx.fill(cx - halfW, cy - halfH, cx + halfW, cy + halfH, MinimapConfig.BG_DARK);
        }

        // ---- 프레임 ----
        if (circular) {
            // The dark ring is drawn 2px inside the edge first, and the gold ring goes on the edge
            // itself.
            drawRing(ctx, cx, cy, halfW, MinimapConfig.FRAME_GOLD_DARK, 2);
            drawRing(ctx, cx, cy, halfW, MinimapConfig.FRAME_GOLD, 0);
        } else {
            drawRectBorder(ctx, cx - halfW, cy - halfH, cx + halfW, cy + halfH);
        }

        // ---- 플레이어 화면 오프셋 ----
        int psx = (int) Math.round((playerWorldX - centerWorldX) / blocksPerCell * cellPx);
        // The player offset from the view centre is its world offset divided by blocksPerCell and
        // times cellPx. Example: 10 blocks east at bpc 2, cellPx 1 gives psx 5. It is non-zero
        // only when the view is panned.
        int psy = (int) Math.round((playerWorldZ - centerWorldZ) / blocksPerCell * cellPx);

        // ---- 엔티티 점: 보이는 영역 밖은 생략 ----
        for (EntityRadar.Blip b : blips) {
            // Blips use the same projection as the player, so they line up with the terrain at
            // every zoom.
            int bx = (int) Math.round((b.worldX() - centerWorldX) / blocksPerCell * cellPx);
            int by = (int) Math.round((b.worldZ() - centerWorldZ) / blocksPerCell * cellPx);
            // Culling tests against the disc when circular and the rectangle otherwise. Blips
            // partly over the edge are still drawn.
            if (outOfView(bx, by, halfW, halfH, radius2, circular)) {
                continue;
            }
            int s = 1;
            if (b.boss()) {
                // 보스는 게임 시간에 맞춰 점 크기가 1~3px로 맥동
                double pulse = 0.5 + 0.5 * Math.sin(pulseTime * 0.25);
                // pulse runs from 0 to 1, so the half-size s is 1 to 3 and the square is 2 to 6px
                // wide. sin(t × 0.25) repeats about every 25 time units.
                s = 1 + (int) Math.round(pulse * 2.0);
            }
            // The square is centred on the blip, and its alpha is faded by height difference.
            ctx.fill(cx + bx - s, cy + by - s, cx + bx + s, cy + by + s, depthColor(b.color(), b.dy()));
        }

        // ---- 플레이어: 바깥으로 뻗는 금색 방향 틱 + 중심 흰 점. 사각형만 사용. ----
        if (!outOfView(psx, psy, halfW, halfH, radius2, circular)) {
            // Yaw 0 gives (0, 1), pointing down the screen towards +Z. Yaw 90 gives (−1, 0),
            // pointing left.
            double rad = Math.toRadians(playerYaw);
            double dirX = -Math.sin(rad);
            double dirZ = Math.cos(rad);
            // 방향 틱 길이는 halfH에 맞춰 6~11px
            int facingLen = Math.max(6, Math.min(11, halfH - 3));
            // Ticks start at distance 3, just past the white dot's 2px half-size. The length is
            // halfH − 3 clamped to 6–11.
            for (int t = 3; t <= facingLen; t++) {
                int lx = psx + (int) Math.round(dirX * t);
                int ly = psy + (int) Math.round(dirZ * t);
                ctx.fill(cx + lx - 1, cy + ly - 1, cx + lx + 1, cy + ly + 1, MinimapConfig.PLAYER_ARROW);
            }
            // The white dot is drawn after the ticks so it sits on top of them.
            ctx.fill(cx + psx - 2, cy + psy - 2, cx + psx + 2, cy + psy + 2, MinimapConfig.PLAYER_DOT);
        }

        // ---- N/S/E/W: 둘레 안쪽에 희미하게 방향만 ----
        int inset = circular ? 9 : 7;
        // Letters sit inset from each edge, 9px when circular and 7px otherwise. The −4 lifts each
        // label so its text is roughly centred on that point.
        drawCardinal(ctx, font, "N", cx, cy - halfH + inset - 4);
        drawCardinal(ctx, font, "S", cx, cy + halfH - inset - 4);
        drawCardinal(ctx, font, "E", cx + halfW - inset, cy - 4);
        drawCardinal(ctx, font, "W", cx - halfW + inset, cy - 4);
    }

    /**
     * 플레이어 Y 기준 높이 차에 따른 점 색:
     *  - 같은 층 (|dy| <= ENTITY_SAME_LEVEL) → 원본 색
     *  - 다른 층 (|dy| > ENTITY_SAME_LEVEL) → 알파를 |dy|에 따라 원본에서 BLIP_FADE_MIN_ALPHA 쪽으로 보간.
     * ENTITY_Y_WINDOW 밖의 엔티티는 애초에 수집되지 않음.
     */
    private static int depthColor(int argb, double dy) {
        // Within ±ENTITY_SAME_LEVEL the colour is unchanged. Beyond it, alpha moves linearly
        // toward BLIP_FADE_MIN_ALPHA. Example: |dy| 9.5 gives span 13 and t = 6.5/13 = 0.5, so 255
        // + (112 − 255) × 0.5 = 183.5, which rounds to 184.
        double ady = Math.abs(dy);
        if (ady <= MinimapConfig.ENTITY_SAME_LEVEL) {
            return argb;
        }
        int baseAlpha = (argb >>> 24) & 0xFF;
        double span = MinimapConfig.ENTITY_Y_WINDOW - MinimapConfig.ENTITY_SAME_LEVEL;
        // A span of zero or less means full fade. t is capped at 1, so anything at or past the
        // window edge gets the minimum alpha.
        double t = span <= 0 ? 1.0 : Math.min(1.0, (ady - MinimapConfig.ENTITY_SAME_LEVEL) / span);
        int a = (int) Math.round(baseAlpha + (MinimapConfig.BLIP_FADE_MIN_ALPHA - baseAlpha) * t);
        // Alpha is clamped to a byte before shifting, so it cannot spill into or sign-corrupt the
        // colour bits.
        if (a < 0) a = 0; else if (a > 255) a = 255;
        // Only the alpha changes; the original RGB bits are kept.
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    private static boolean outOfView(int x, int y, int halfW, int halfH, int radius2, boolean circular) {
        // Both tests are relative to the view centre. The disc test compares squared distance, and
        // the rectangle test is inclusive at ±half.
        return circular ? (x * x + y * y) > radius2 : Math.abs(x) > halfW || Math.abs(y) > halfH;
    }

    /**
     * Plots 180 small 2×2 squares, one every 2 degrees, at radius − inset. A radius of zero or
     * less draws nothing.
     */
    private static void drawRing(GuiGraphicsExtractor ctx, int cx, int cy, int radius, int color, int inset) {
        int r = radius - inset;
        if (r <= 0) return;
        for (int a = 0; a < 360; a += 2) {
            double rad = Math.toRadians(a);
            int rx = (int) Math.round(Math.cos(rad) * r);
            int ry = (int) Math.round(Math.sin(rad) * r);
            ctx.fill(cx + rx - 1, cy + ry - 1, cx + rx + 1, cy + ry + 1, color);
        }
    }

    /**
     * The gold band lies 2px outside the given rectangle. The dark 1px line lies just inside it,
     * over the map content's edge.
     */
    private static void drawRectBorder(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2) {
        // 2px outer gold + 1px dark inner
        ctx.fill(x1 - 2, y1 - 2, x2 + 2, y1, MinimapConfig.FRAME_GOLD);
        ctx.fill(x1 - 2, y2, x2 + 2, y2 + 2, MinimapConfig.FRAME_GOLD);
        ctx.fill(x1 - 2, y1, x1, y2, MinimapConfig.FRAME_GOLD);
        ctx.fill(x2, y1, x2 + 2, y2, MinimapConfig.FRAME_GOLD);
        ctx.fill(x1, y1, x2, y1 + 1, MinimapConfig.FRAME_GOLD_DARK);
        ctx.fill(x1, y2 - 1, x2, y2, MinimapConfig.FRAME_GOLD_DARK);
        ctx.fill(x1, y1, x1 + 1, y2, MinimapConfig.FRAME_GOLD_DARK);
        ctx.fill(x2 - 1, y1, x2, y2, MinimapConfig.FRAME_GOLD_DARK);
    }

    /**
     * Draws a single letter centred horizontally on centerX with y as its top.
     */
    private static void drawCardinal(GuiGraphicsExtractor ctx, Font font, String c, int centerX, int y) {
        ctx.centeredText(font, Component.literal(c), centerX, y, MinimapConfig.COMPASS_TEXT);
    }
}
