package com.seltevia.ui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * 스킬트리 캔버스의 줌·패닝 + 시저 처리.
 *
 * 배경/엣지/노드를 한 덩어리로 스케일·이동하기 위해 GPU 행렬(pose)을 쓴다:
 *   pose 행렬은 apply~unapply 사이에 그려지는 모든 것에 한꺼번에 적용된다.
 */
public final class ZoomPanViewport {

    public static final float ZOOM_MIN = 0.5f;
    public static final float ZOOM_MAX = 2.0f;
    private static final float ZOOM_STEP = 1.1f;

    private int vx, vy, vw, vh;       // 뷰포트 창(화면 픽셀)
    private float zoom = 1.0f;
    /**
     * Pan is stored in screen pixels, so panBy can add mouse deltas without dividing by zoom.
     */
    private float panX = 0f, panY = 0f;   // 창 중심으로부터의 화면 픽셀 오프셋
    private float contentRadius = 200f;   // 콘텐츠 반경(트리 px) — 패닝 한계 + 초기 맞춤 줌

    public ZoomPanViewport bounds(int x, int y, int w, int h) {
        this.vx = x; this.vy = y; this.vw = w; this.vh = h;
        return this;
    }

    /**
     * The floor of 1 keeps resetAndFit from dividing by zero.
     */
    public void setContentRadius(float r) { this.contentRadius = Math.max(1f, r); }

    public int viewX() { return vx; }
    public int viewY() { return vy; }
    public int viewW() { return vw; }
    public int viewH() { return vh; }
    public float zoom() { return zoom; }

    /** 뷰포트 중심(트리 원점이 놓일 화면 픽셀). */
    private float centerX() { return vx + vw / 2f; }
    private float centerY() { return vy + vh / 2f; }

    /**
     * 트리 콘텐츠를 뷰포트 창으로 클립한다. pose 변형 전에 호출.
     */
    public void beginScissor(GuiGraphicsExtractor ctx) {
        // The scissor takes screen coordinates, so it must come before apply or it would be
        // scaled. The order is beginScissor, apply, draw, unapply, endScissor.
        ctx.enableScissor(vx, vy, vx + vw, vy + vh);
    }

    /**
     * GPU pose 행렬에 평행이동(창 중심 + 패닝) + 스케일 적용.
     * 이후 그려지는 배경/엣지/노드가 모두 한 변환에 묶여 따라 이동.
     */
    public void apply(GuiGraphicsExtractor ctx) {
        var pose = ctx.pose();
        pose.pushMatrix();
        // 창 중심 + 패닝으로 평행이동한 뒤 줌 — 트리 원점은 줌과 무관하게
        // 항상 화면 (centerX+panX, centerY+panY)에 고정된다.
        pose.translate(centerX() + panX, centerY() + panY);
        pose.scale(zoom, zoom);
    }

    /** pose 행렬 원복. apply 다음에 정확히 1회 호출. */
    public void unapply(GuiGraphicsExtractor ctx) {
        ctx.pose().popMatrix();
    }

    public void endScissor(GuiGraphicsExtractor ctx) {
        ctx.disableScissor();
    }

    /** 화면 X/Y → 트리 공간(원점=트리 (0,0)) 역변환. 클릭 히트테스트용. */
    public float toTreeX(double mouseX) { return (float) ((mouseX - (centerX() + panX)) / zoom); }
    public float toTreeY(double mouseY) { return (float) ((mouseY - (centerY() + panY)) / zoom); }

    public boolean inViewport(double mouseX, double mouseY) {
        return mouseX >= vx && mouseX < vx + vw && mouseY >= vy && mouseY < vy + vh;
    }

    /**
     * 마우스 위치 기준 줌. 마우스 아래 트리 점이 화면에서 고정되도록 panX/panY를 비례 조정한다
     * (panX' = panX·(1-k) + mouseOff·k, k = 1-zoom'/zoom).
     */
    public void zoomAt(double mouseX, double mouseY, double verticalAmount) {
        float old = zoom;
        // Only the sign of verticalAmount matters, and zero counts as a zoom-out.
        float nextZoom = verticalAmount > 0 ? zoom * ZOOM_STEP : zoom / ZOOM_STEP;
        zoom = clamp(nextZoom, ZOOM_MIN, ZOOM_MAX);
        // If clamping left the zoom unchanged, pan is left alone too.
        if (zoom == old) return;

        // This keeps the tree point under the mouse fixed. Zooming 1→1.1 gives k = -0.1, and with
        // the mouse 100px right of centre and pan 0, pan becomes -10. The tree x is then
        // (100+10)/1.1 = 100, the same as before the zoom.
        float k = 1f - zoom / old;
        panX += (float) (((mouseX - centerX()) - panX) * k);
        panY += (float) (((mouseY - centerY()) - panY) * k);
        clampPan();
    }

    /** 패닝 — 픽셀 델타를 그대로 더한 뒤 콘텐츠가 화면을 벗어나지 않도록 클램프. */
    public void panBy(double dx, double dy) {
        panX += (float) dx;
        panY += (float) dy;
        clampPan();
    }

    /** 패닝 원점 복귀 + 콘텐츠가 화면에 다 들어오도록 줌 계산(최대 1배). */
    public void resetAndFit() {
        panX = 0f;
        panY = 0f;
        float full = 2f * contentRadius;
        // 트리 지름을 뷰포트에 맞추는 줌 중 가로·세로 작은 쪽, 그리고 1배를 넘지 않게 잡는다.
        float fitZoom = Math.min(vw / full, vh / full);
        zoom = clamp(Math.min(1f, fitZoom), ZOOM_MIN, ZOOM_MAX);
    }

    /** 패닝 한계 — 콘텐츠가 완전히 화면 밖으로 빠지지 않도록. */
    private void clampPan() {
        // At the limit, the content's far edge just touches the window edge, so the content can
        // never vanish entirely.
        float reach = contentRadius * zoom;
        float limitX = vw / 2f + reach;
        float limitY = vh / 2f + reach;
        panX = clamp(panX, -limitX, limitX);
        panY = clamp(panY, -limitY, limitY);
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
