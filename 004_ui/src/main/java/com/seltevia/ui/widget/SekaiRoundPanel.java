package com.seltevia.ui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * 둥근 외곽의 세카이 패널 — {@link SekaiTexture#PANEL} 9-슬라이스.
 *
 * <p>코너는 CORNER=12px 로 보존되고, 나머지는 늘어나 임의 크기에 적용됩니다.
 *
 * <p>블록 분할(64×64, {@link SekaiTexture#PANEL}):
 * <pre>
 *   (0,0)-(11,11)    좌상 코너       (12,0)-(51,11)   상단 엣지
 *   (52,0)-(63,11)   우상 코너       (0,12)-(11,51)   좌측 엣지
 *   (12,12)-(51,51)  center(채움)    (52,12)-(63,51)  우측 엣지
 *   (0,52)-(11,63)   좌하 코너       (12,52)-(51,63)  하단 엣지
 *   (52,52)-(63,63)  우하 코너
 * </pre>
 *
 * <p>텍스처 미등록 시 단색 채움 + {@link SekaiPanel#drawBorder} 테두리로 폴백하고,
 * 네 귀퉁이 1px 을 채움색으로 덮어 모서리를 살짝 둥글게 보이게 합니다.
 */
public final class SekaiRoundPanel {

    /** 코너 반경 (px). */
    private static final int CORNER = 12;
    /** 텍스처 1변당 픽셀. */
    private static final int BLOCK = 64;

    private SekaiRoundPanel() {}

    /** 채움색 + 기본 테두리 색. */
    public static void render(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int bgTint) {
        render(ctx, x1, y1, x2, y2, bgTint, SekaiWidgetColors.FRAME_GOLD);
    }

    /**
     * 채움색 + 테두리(테두리 색 지정). 노드 상태별 테두리 색 등 풀 색감이 필요할 때.
     * 안쪽 테두리는 frameTint 를 어둡게(0.55) 한 색.
     */
    public static void render(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2,
            int bgTint, int frameTint) {
        int w = x2 - x1, h = y2 - y1;
        // An empty or inverted rectangle draws nothing, so the nine-slice and the fills never get
        // a zero or negative size.
        if (w <= 0 || h <= 0) return;
        // The inner border colour is worked out once because both the texture path and the
        // fallback draw the same border.
        int frameInner = SekaiWidgetColors.dim(frameTint, 0.55f);

        if (SekaiTexture.available(SekaiTexture.PANEL)) {
            // The whole 64×64 texture is the source (u,v 0,0, 64×64 block), and only the 12px
            // corners keep their size. The border is drawn after the slice so it sits on top.
            SekaiTexture.nineSlice(ctx, SekaiTexture.PANEL, x1, y1, w, h, CORNER,
                    0, 0, BLOCK, BLOCK, BLOCK, BLOCK, bgTint);
            SekaiPanel.drawBorder(ctx, x1, y1, x2, y2, frameTint, frameInner);
            return;
        }

        // 폴백: 단색 사각 + 테두리
        ctx.fill(x1, y1, x2, y2, bgTint);
        SekaiPanel.drawBorder(ctx, x1, y1, x2, y2, frameTint, frameInner);
        // 코너 1px 둥근 느낌
        ctx.fill(x1, y1, x1 + 1, y1 + 1, bgTint);
        ctx.fill(x2 - 1, y1, x2, y1 + 1, bgTint);
        ctx.fill(x1, y2 - 1, x1 + 1, y2, bgTint);
        ctx.fill(x2 - 1, y2 - 1, x2, y2, bgTint);
    }
}
