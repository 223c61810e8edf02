package com.seltevia.ui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * 세카이 풍 pill 형태 캡슐 진행 바. 양 끝이 둥근 픽셀 pill.
 *
 * <p>4 레이어로 구성:
 * <ol>
 *   <li>드롭 섀도(1px 오른쪽 아래) — 깊이감</li>
 *   <li>트랙(pill 캡슐)</li>
 *   <li>필 레이어 — pill 채움 (0.97 이상이면 전체 pill, 부분 시 round LEFT + 직사각 RIGHT)</li>
 *   <li>상단 하이라이트(gradient) — 글로시 톤</li>
 * </ol>
 */
public final class SekaiPillBar {

    private SekaiPillBar() {}

    /**
     * @param ctx 그래픽
     * @param x, y 좌상단
     * @param w, h 컨테이너 폭/높이 (h/2 가 pill 반경이 됨)
     * @param ratio 채움 비율 (0..1 로 클램프)
     * @param fillTint 채움 ARGB
     * @param trackTint 트랙 베이스 ARGB
     */
    public static void render(GuiGraphicsExtractor ctx, int x, int y, int w, int h,
                              float ratio, int fillTint, int trackTint) {
        if (w <= 0 || h <= 0) return;
        // ratio is clamped to 0..1, so out-of-range values draw an empty or a full bar.
        float r = ratio < 0f ? 0f : (ratio > 1f ? 1f : ratio);
        int rad = h / 2;

        // (1) 드롭 섀도 — 1px 오른쪽 아래에 반투명 검정
        capsule(ctx, x + 1, y + 1, w, h, SekaiWidgetColors.SHADOW_SOFT);

        // (2) 트랙 — 트랙톤 베이스
        capsule(ctx, x, y, w, h, trackTint);

        // (3) 필 — ratio>0 일 때 만 그린다. 채워진 길이가 전체 폭 근방이면 전체 캡슐, 아니면
        // LEFT 만 둥글게 + RIGHT 직사각.
        if (r > 0f) {
            // The fill is at least h wide so the rounded left end fits, then capped at w; e.g.
            // w=100, h=10, ratio 0.03 gives round(3)=3, widened to 10.
            int fillW = Math.max(h, Math.round(w * r));
            if (fillW > w) fillW = w;
            // The right end is rounded only from 0.97 up; below that the fill ends square.
            boolean full = r >= 0.97f;
            if (full) {
                capsule(ctx, x, y, fillW, h, fillTint);
            } else {
                // 좌측 round pill
                SekaiPlayerHead.fillCircle(ctx, x + rad, y + rad, rad, fillTint);
                // 우측 직사각
                ctx.fill(x + rad, y, x + fillW, y + h, fillTint);
            }
        }

        // (4) 글로시 하이라이트 — 상단 절반에 white wash
        if (h >= 4) {
            // The highlight covers only the straight middle between the end caps, from 1px below
            // the top down to the middle row; bars under 4px tall skip it.
            ctx.fillGradient(x + rad, y + 1, x + w - rad, y + h / 2,
                    0x33_FF_FF_FF, 0x00_FF_FF_FF);
        }
    }

    /**
     * 완전한 둥근 픽셀 pill 을 채운다. 양 끝만 원으로 둥글리고 중앙 직사각을 채운다.
     */
    private static void capsule(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int argb) {
        int rad = h / 2;
        // When the pill is no wider than it is tall, one circle centered in the width is drawn,
        // with its radius limited to w/2; e.g. w=6, h=10 gives radius 3.
        if (w <= h) {
            // 너무 좁으면 그냥 원 그리기
            SekaiPlayerHead.fillCircle(ctx, x + w / 2, y + rad, Math.min(rad, w / 2), argb);
            return;
        }
        // 좌측 원
        SekaiPlayerHead.fillCircle(ctx, x + rad, y + rad, rad, argb);
        // 우측 원
        SekaiPlayerHead.fillCircle(ctx, x + w - rad, y + rad, rad, argb);
        // 중앙 직사각
        ctx.fill(x + rad, y, x + w - rad, y + h, argb);
    }
}
