package com.seltevia.ui.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A square equipment tile. Call bounds before contains or render, because x and y default to 0.
 */
public final class SekaiEquipSlot {

    public static final int SIZE = 26;

    public final String slot;     /* slot id */
    private final String label;   /* small text under the tile */
    private int x, y;
    private int size = SIZE;
    private boolean armorTone = false;

    public SekaiEquipSlot(String slot, String label) {
        this.slot = slot;
        this.label = label;
    }

    public SekaiEquipSlot bounds(int x, int y) { this.x = x; this.y = y; return this; }
    public SekaiEquipSlot size(int s) { this.size = s; return this; }
    public SekaiEquipSlot armorTone(boolean v) { this.armorTone = v; return this; }

    public int x() { return x; }
    public int y() { return y; }
    public int size() { return size; }

    public boolean contains(double mx, double my) {
        // Bounds are half-open: size 26 at x=10 covers 10 through 35.
        return mx >= x && mx < x + size && my >= y && my < y + size;
    }

    /* True if this slot can accept a carried drag of the given slot id. */
    public boolean accepts(String carriedSlot) {
        // Exact, case-sensitive id match. A null carried id is never accepted.
        return carriedSlot != null && carriedSlot.equals(this.slot);
    }

    /* Render the empty tile plus an optional equipped icon. When a drag is
       hovering, tint the border green for compatible targets and grey for
       incompatible ones. */
    public void render(GuiGraphicsExtractor ctx, Font font,
                       String equippedIconKey, boolean dragging, String carriedSlot,
                       int mouseX, int mouseY) {
        boolean hover = contains(mouseX, mouseY);
        if (armorTone) {
            /* Beveled grey tile */
            ctx.fill(x, y, x + size, y + size, SekaiWidgetColors.SLOT_INSET_BG);
            // Top and left edges are dark and right and bottom are light, giving a raised bevel.
            ctx.fill(x, y, x + size, y + 1, SekaiWidgetColors.SLOT_BEVEL_DARK);
            ctx.fill(x, y, x + 1, y + size, SekaiWidgetColors.SLOT_BEVEL_DARK);
            ctx.fill(x + size - 1, y, x + size, y + size, SekaiWidgetColors.SLOT_BEVEL_LIGHT);
            ctx.fill(x, y + size - 1, x + size, y + size, SekaiWidgetColors.SLOT_BEVEL_LIGHT);
            // The hover overlay is inset 1 px so the bevel edges stay visible.
            if (hover) ctx.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0x80FFFFFF);
        } else {
            /* Dark sheer tile; the border reflects accept/reject while dragging. */
            ctx.fill(x, y, x + size, y + size, SekaiWidgetColors.SLOT_BG);
            int border;
            // The accept/reject colors appear only while a drag is over this slot. Otherwise the
            // normal hover colors apply.
            if (dragging && hover) {
                border = accepts(carriedSlot) ? SekaiWidgetColors.SLOT_ACCEPT /* green = drop ok */
                                              : SekaiWidgetColors.SLOT_REJECT  /* grey  = drop no */;
            } else {
                border = hover ? SekaiWidgetColors.FRAME_GOLD : SekaiWidgetColors.FRAME_GOLD_DARK;
            }
            SekaiPanel.drawBorder(ctx, x, y, x + size, y + size, border,
                    SekaiWidgetColors.FRAME_GOLD_DARK);
        }
        /* Empty slots use the slot-fallback key. */
        String key = equippedIconKey != null ? equippedIconKey : "@SLOT_" + slot;
        SekaiIcon.draw(ctx, font, key, x, y, size);
        // Tiles over 18 px always show the label below. Smaller tiles show it 9 px above, and only
        // on hover.
        if (size > 18) {
            ctx.centeredText(font, Component.literal(label), x + size / 2,
                    y + size + 1,
                    equippedIconKey != null ? SekaiWidgetColors.TEXT_PRIMARY
                                            : SekaiWidgetColors.TEXT_MUTED);
        } else if (hover) {
            ctx.centeredText(font, Component.literal(label), x + size / 2, y - 9,
                    SekaiWidgetColors.FRAME_GOLD);
        }
    }
}
