package com.seltevia.ui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;

/**
 * 플레이어 머리를 원형 프레임 안에 그리는 픽셀 아바타 헬퍼.
 * Usage:
 *   SekaiPlayerHead.renderAvatar(ctx, cx, cy, radius, player, accentRing);
 *      → 플레이어 스킨이 있으면 얼굴을, 없으면 빈 배경과 링만 원형 프레임 안에 그린다
 *   SekaiPlayerHead.renderFaceFlat(ctx, cx, cy, radius, skinResId, accentRing)
 *      → 64x64 스킨 텍스처에서 얼굴만 잘라 원형 프레임 안에 그린다.
 *   SekaiPlayerHead.fillCircle(ctx, cx, cy, radius, color)
 *      → 임의 색의 원. 캡 마스킹/학습 표시 같은 헬퍼 도형에 사용.
 */
public final class SekaiPlayerHead {

    /**
     * The skin atlas is 64x64. Face and hat overlay are each an 8x8 region, at (8,8) and (40,8).
     */
    private static final int SKIN_TEX   = 64;
    private static final int SRC        = 8;
    private static final int FACE_U     = 8,  FACE_V = 8;
    private static final int HAT_U      = 40, HAT_V  = 8;

    private SekaiPlayerHead() {}

    /**
     * 개체가 클라이언트 플레이어이면 그 스킨으로 {@link #renderFaceFlat} 을 호출한다.
     * 그 외 개체는 스킨 없이 배경과 링만 그린다.
     */
    public static void renderAvatar(GuiGraphicsExtractor ctx, int cx, int cy, int radius,
                                      LivingEntity player, int accentRing) {
        Identifier skin = null;
        if (player instanceof AbstractClientPlayer acp) {
            // Only client players carry a skin. For any other entity skin stays null, and only the
            // background and rings are drawn.
            skin = acp.getSkin().body().texturePath();
        }
        renderFaceFlat(ctx, cx, cy, radius, skin, accentRing);
    }

    /**
     * 플랫 얼굴 아바타 — 스킨 텍스처에서 얼굴(8,8,8,8)과 겉면 오버레이(40,8,8,8)만 잘라낸 뒤
     * 원 안의 정사각형으로 늘려 그린다.
     */
    public static void renderFaceFlat(GuiGraphicsExtractor ctx, int cx, int cy, int radius,
                                      Identifier skin, int accentRing) {
        // (1) 배경 — 어두운 반투명 원
        fillCircle(ctx, cx, cy, radius - 1, SekaiWidgetColors.AVATAR_DISC_BG);

        if (skin != null) {
            // (2) 얼굴을 클리핑 정사각형 안에 stretch blit
            int innerR = radius - 3;
            // The face takes 70% of the inner diameter, at least 8px; e.g. radius 20 gives innerR
            // 17, and 34*0.7=23.8 rounds to 24.
            int faceSize = Math.max(8, Math.round(innerR * 2 * 0.7f));
            int fx = cx - faceSize / 2;
            int fy = cy - faceSize / 2;

            ctx.enableScissor(fx, fy, fx + faceSize, fy + faceSize);
            ctx.blit(RenderPipelines.GUI_TEXTURED, skin, fx, fy,
                    FACE_U, FACE_V, faceSize, faceSize,
                    SRC, SRC, SKIN_TEX, SKIN_TEX, 0xFFFFFFFF);
            // The hat layer is drawn second so its opaque pixels cover the face.
            ctx.blit(RenderPipelines.GUI_TEXTURED, skin, fx, fy,
                    HAT_U, HAT_V, faceSize, faceSize,
                    SRC, SRC, SKIN_TEX, SKIN_TEX, 0xFFFFFFFF);
            ctx.disableScissor();
        }

        // (3) accent 링 2개 — 바깥 링 + 2px 안쪽의 어두운 링
        drawRing(ctx, cx, cy, radius, accentRing, 0);
        // The second ring sits 2px inside the first, in the accent color dimmed to 0.55.
        drawRing(ctx, cx, cy, radius - 2, SekaiWidgetColors.dim(accentRing, 0.55f), 0);
    }

    // --------------------------------------------------------------------------------
    // 공용 원 도형 헬퍼 — 행별 수평 스캔라인 (r*r - dy*dy 근사)
    // --------------------------------------------------------------------------------

    public static void fillCircle(GuiGraphicsExtractor ctx, int cx, int cy, int r, int argb) {
        if (r <= 0) return;
        for (int dy = -r; dy <= r; dy++) {
            // Each row spans cx-dx..cx+dx inclusive, hence the +1 on the right; r=2 gives rows of
            // 1, 3, 5, 3 and 1 pixels.
            int dx = (int) Math.floor(Math.sqrt((double) r * r - (double) dy * dy));
            ctx.fill(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, argb);
        }
    }

    public static void drawRing(GuiGraphicsExtractor ctx, int cx, int cy, int radius, int argb, int inset) {
        // 둘레에 2도 간격으로 2x2 점 스탬프
        int r = radius - inset;
        if (r <= 0) return;
        // This draws 180 stamps, 2 degrees apart. Neighbors stay within 2px of each other while r
        // is below about 57.
        for (int a = 0; a < 360; a += 2) {
            double rad = Math.toRadians(a);
            int rx = (int) Math.round(Math.cos(rad) * r);
            int ry = (int) Math.round(Math.sin(rad) * r);
            ctx.fill(cx + rx - 1, cy + ry - 1, cx + rx + 1, cy + ry + 1, argb);
        }
    }
}
