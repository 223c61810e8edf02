package com.seltevia.ui.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * 재사용 가능한 스크롤 가능 리스트 위젯.
 *
 * <p>다음을 한 번에 처리:
 *    * 요소 중 일부만 보이는 viewport scissor
 *    * 마우스 휠 스크롤
 *    * 콘텐츠 길이에 비례하는 스크롤 thumb
 *    * 호버 하이라이트
 *    행 렌더 함수({@link RowRenderer}) 만 갈아끼우면 동일하게 작동.
 */
public final class SekaiScrollList<T> {

    /** 한 행을 렌더하는 함수. 행 좌표(y) 는 list 좌표계가 아닌 화면 좌표. */
    public interface RowRenderer<T> {
        void render(GuiGraphicsExtractor ctx, Font font, T row, int x, int y, int w, int h,
                    boolean hovered);
    }

    /** 행 클릭 콜백. */
    public interface OnRowClick<T> {
        void onClick(T row);
    }

    private final List<T> items = new ArrayList<>();
    private int x, y, w, h;
    private int rowH = 18;
    private int scroll = 0;
    private RowRenderer<T> rowRenderer;
    private OnRowClick<T> onRowClick;

    /**
     * The bounds must be set before render or a click. h feeds maxScroll, so changing it without
     * clampScroll can leave scroll past the end.
     */
    public SekaiScrollList<T> bounds(int x, int y, int w, int h) {
        this.x = x; this.y = y; this.w = w; this.h = h; return this;
    }
    /**
     * rowH must be positive. At 0 the integer divisions in render and mouseClicked throw
     * ArithmeticException.
     */
    public SekaiScrollList<T> rowHeight(int rowH) { this.rowH = rowH; return this; }
    public SekaiScrollList<T> renderer(RowRenderer<T> r) { this.rowRenderer = r; return this; }
    public SekaiScrollList<T> onRowClick(OnRowClick<T> cb) { this.onRowClick = cb; return this; }

    /**
     * The items are copied into this list, so later changes to newItems do not show. scroll is
     * clamped again so a shorter list does not scroll past its end.
     */
    public void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        clampScroll();
    }

    private int contentHeight() { return items.size() * rowH; }
    private int maxScroll()     { return Math.max(0, contentHeight() - h); }

    private void clampScroll() {
        scroll = Math.max(0, Math.min(scroll, maxScroll()));
    }

    public void scroll(double verticalAmount) {
        // Minecraft 의 verticalAmount 부호는 휠 위방향=양수(+1), 아래방향=음수.
        scroll -= (int) (verticalAmount * rowH);
        clampScroll();
    }

    public void render(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY) {
        // 배경 패널
        SekaiPanel.render(ctx, x, y, x + w, y + h);
        ctx.enableScissor(x, y, x + w, y + h);
        // For example, scroll 40 with rowH 18 gives first row 2, drawn 4px above y (offset -4).
        int first = scroll / rowH;
        int offsetY = -(scroll % rowH);
        // The +2 covers the partly visible rows at the top and bottom.
        int visibleRows = h / rowH + 2;
        for (int i = 0; i < visibleRows; i++) {
            int idx = first + i;
            if (idx < 0 || idx >= items.size()) continue;
            int ry = y + offsetY + i * rowH;
            // The second y test stops clipped parts of partial rows from highlighting.
            boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= ry && mouseY < ry + rowH
                    && mouseY >= y && mouseY < y + h;
            if (hovered) {
                ctx.fill(x, ry, x + w, ry + rowH, SekaiWidgetColors.BUTTON_HOVER);
            }
            if (rowRenderer != null) {
                // The renderer gets a 4px inset on each side.
                rowRenderer.render(ctx, font, items.get(idx), x + 4, ry, w - 8, rowH, hovered);
            }
        }
        ctx.disableScissor();

        // 세로 스크롤 thumb — 콘텐츠가 viewport 보다 길 때만 그림.
        if (maxScroll() > 0) {
            int trackH = h;
            // The long arithmetic avoids int overflow in h * h. For example, h 100 with content
            // 400 gives a 25px thumb, never smaller than 12.
            int thumbH = Math.max(12, (int) ((long) h * h / contentHeight()));
            int thumbY = y + (int) ((long) (trackH - thumbH) * scroll / maxScroll());
            ctx.fill(x + w - 3, thumbY, x + w - 1, thumbY + thumbH, SekaiWidgetColors.FRAME_GOLD);
        }
    }

    /** 클릭 처리. 클릭된 행이 있고 콜백이 있으면 호출 후 true. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + h) return false;
        // This maps the click to an absolute content y. For example, scroll 40 and a click 10px
        // below y gives 50 / 18 = row 2.
        int idx = (scroll + (int) (mouseY - y)) / rowH;
        if (idx < 0 || idx >= items.size() || onRowClick == null) return false;
        onRowClick.onClick(items.get(idx));
        return true;
    }
}
