package com.seltevia.ui.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Grid of same-size slots (20x20) with rarity frame and pagination. Cells carry an {@link ItemStack}
 * or, for custom entries, just a rarity/name/tooltip, set via {@link #setCells(List)}.
 * <p>Layout is fixed in pixels: N rows x 20 + spacing. Pages change via {@link #nextPage()} /
 * {@link #prevPage()} or the mouse wheel.
 */
public final class SekaiSlotGrid {
    /** Slot size in pixels (16 item + 2px on each side). */
    public static final int CELL = 20;
    /** Spacing between slots. */
    public static final int GAP = 4;

    /** One grid cell. {@code stack} is used for items; {@code rarity}/{@code name}/{@code tooltip} serve
     * custom cells where there is no {@link ItemStack}. */
    public record Cell(ItemStack stack, String rarity, String name, List<String> tooltip, Object payload) {}

    /**
     * setCells() copies the elements into this list, so later changes to the caller's list do not
     * affect the grid.
     */
    private final List<Cell> cells = new ArrayList<>();
    private int x, y, cols, rows;
    private int page = 0;
    private OnCellClick onClick;
    private OnCellClick onGrab;

    public interface OnCellClick { void onClick(Cell cell); }

    /**
     * Changing cols or rows here does not re-clamp the page. Only setCells() clamps it.
     */
    public SekaiSlotGrid bounds(int x, int y, int cols, int rows) {
        this.x = x; this.y = y; this.cols = cols; this.rows = rows;
        return this;
    }

    public SekaiSlotGrid onClick(OnCellClick cb) { this.onClick = cb; return this; }

    /** Callback for grabbing a cell with the cursor, see {@link #grabAt}. */
    public SekaiSlotGrid onGrab(OnCellClick cb) { this.onGrab = cb; return this; }

    // ── Pagination ──────────────────────────────────────────────────────────

    public void setCells(List<Cell> newCells) {
        cells.clear();
        cells.addAll(newCells);
        // Clamp the current page if the list got shorter.
        int maxPage = Math.max(0, (cells.size() - 1) / perPage());
        if (page > maxPage) page = maxPage;
    }

    /**
     * At least 1, so the page arithmetic never divides by zero before bounds() is set.
     */
    private int perPage() { return Math.max(1, cols * rows); }

    public int page() { return page; }
    /**
     * Ceiling division: 25 cells at 12 per page give 3 pages. An empty list still reports 1 page.
     */
    public int pageCount() { return Math.max(1, (cells.size() + perPage() - 1) / perPage()); }
    public void nextPage() { if (page < pageCount() - 1) page++; }
    public void prevPage() { if (page > 0) page--; }

    /** Mouse wheel flips pages: up = previous, down = next. */
    public void scroll(double verticalAmount) {
        if (verticalAmount > 0) prevPage();
        else if (verticalAmount < 0) nextPage();
    }

    // ── Render & hit ──────────────────────────────────────────────────────

    /** Draws the current page of the grid; empty slots get a plain frame. */
    public void render(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY) {
        if (cols <= 0 || rows <= 0) return;
        // For example, 5 columns give 5 × 20 + 4 × 4 = 116 px.
        final int gridW = cols * CELL + (cols - 1) * GAP;
        final int gridH = rows * CELL + (rows - 1) * GAP;
        ctx.enableScissor(x - 2, y - 2, x + gridW + 2, y + gridH + 2);

        final int start = page * perPage();
        // Every slot of the page is drawn, even past the end of the list, so the last page keeps
        // the full grid shape.
        for (int i = 0; i < perPage(); i++) {
            int idx = start + i;
            int cx = x + (i % cols) * (CELL + GAP);
            int cy = y + (i / cols) * (CELL + GAP);
            ctx.fill(cx, cy, cx + CELL, cy + CELL, SekaiWidgetColors.SLOT_BG);
            if (idx < cells.size()) {
                final Cell cell = cells.get(idx);
                final int rc = SekaiWidgetColors.rarityColor(cell.rarity());
                SekaiPanel.drawBorder(ctx, cx, cy, cx + CELL, cy + CELL, rc, SekaiWidgetColors.FRAME_GOLD_DARK);
                if (cell.stack() != null && !cell.stack().isEmpty()) {
                    // A 16 px item offset by 2 px is centred in the 20 px slot.
                    ctx.item(cell.stack(), cx + 2, cy + 2);
                }
            } else {
                SekaiPanel.drawBorder(ctx, cx, cy, cx + CELL, cy + CELL, SekaiWidgetColors.FRAME_GOLD_DARK, SekaiWidgetColors.FRAME_GOLD_DARK);
            }
        }
        ctx.disableScissor();
    }

    /** Tooltip for the hovered cell: name in rarity colour, then the tooltip lines, on a panel backdrop. */
    public void renderHoverTooltip(GuiGraphicsExtractor ctx, Font font, int mouseX, int mouseY) {
        final Cell hovered = cellAt(mouseX, mouseY);
        if (hovered == null) return;
        final List<String> lines = new ArrayList<>();
        if (hovered.name() != null) lines.add(hovered.name());
        if (hovered.tooltip() != null) lines.addAll(hovered.tooltip());
        // A cell with neither a name nor tooltip lines shows no panel at all.
        if (lines.isEmpty()) return;
        int maxW = 0;
        for (String s : lines) maxW = Math.max(maxW, font.width(s));
        final int pad = 4, lineH = 10;
        // For example, 2 lines with the widest at 60 px give a panel of 68 × 28.
        final int tw = maxW + pad * 2, th = lines.size() * lineH + pad * 2;
        final int tx = mouseX + 10, ty = mouseY - 6;
        SekaiPanel.render(ctx, tx, ty, tx + tw, ty + th, SekaiWidgetColors.TOOLTIP_BG);
        for (int i = 0; i < lines.size(); i++) {
            // The first line takes the rarity colour. Without a name, that is the first tooltip
            // line.
            final int color = i == 0 ? SekaiWidgetColors.rarityColor(hovered.rarity()) : SekaiWidgetColors.TEXT_MUTED;
            ctx.text(font, Component.literal(lines.get(i)), tx + pad, ty + pad + i * lineH, color, true);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY) {
        final Cell clicked = cellAt(mouseX, mouseY);
        // Returns false when no callback is set, so the click can go to other handlers.
        if (clicked != null && onClick != null) {
            onClick.onClick(clicked);
            return true;
        }
        return false;
    }

    /** Cursor grab — {@code false} when there's no {@code onGrab} or no cell under the cursor. */
    public boolean grabAt(double mouseX, double mouseY) {
        if (onGrab == null) return false;
        final Cell cell = cellAt(mouseX, mouseY);
        if (cell != null) {
            onGrab.onClick(cell);
            return true;
        }
        return false;
    }

    private Cell cellAt(double mx, double my) {
        if (cols <= 0 || rows <= 0) return null;
        final int start = page * perPage();
        for (int i = 0; i < perPage(); i++) {
            final int idx = start + i;
            // Empty slots past the end of the list are never hit.
            if (idx >= cells.size()) break;
            final int cx = x + (i % cols) * (CELL + GAP);
            final int cy = y + (i / cols) * (CELL + GAP);
            // Half-open bounds: the 4 px gap between cells belongs to no cell.
            if (mx >= cx && mx < cx + CELL && my >= cy && my < cy + CELL) {
                return cells.get(idx);
            }
        }
        return null;
    }
}
