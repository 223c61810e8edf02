package com.seltevia.ui.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Shows the current class path and the selectable cards for the next stage. Rows change only when
 * setData is called.
 */
public final class SekaiClassTabPanel {

    public enum Stage { FIRST, ADVANCED, TERTIARY }

    public interface OnSelect { void onSelect(String id, Stage stage); }

    private final List<Row> rows = new ArrayList<>();
    private OnSelect onSelect;

    /* Inputs supplied by the owning screen. */
    private boolean hasMcLink;
    private String rpgClass;       /* 1차 id, null if none */
    private String advancedClass;  /* 2차 id, null if none */
    private String tertiaryClass;  /* 3차 id, null if none */
    private int level = 1;
    private int advanceUnlockLevel = 45;
    private int tertiaryUnlockLevel = 70;
    private Map<String, String> classCatalog = Map.of();          /* 1차 id -> name */
    private List<AdvancedDef> advancedCatalog = List.of();
    private List<TertiaryDef> tertiaryCatalog = List.of();
    private Function<String, String> classLabelFn = s -> s;
    private Function<String, String> advancedLabelFn = s -> s;
    private Function<String, String> tertiaryLabelFn = s -> s;

    public record AdvancedDef(String id, String displayName, String base) {}
    public record TertiaryDef(String id, String displayName, String base) {}

    public SekaiClassTabPanel onSelect(OnSelect cb) { this.onSelect = cb; return this; }

    /**
     * Stores every argument as given and rebuilds rows at once. Catalogs and label functions must
     * be non-null because rebuildRows and render dereference them.
     */
    public void setData(boolean hasMcLink, String rpgClass, String advancedClass,
                        String tertiaryClass, int level, int advanceUnlockLevel,
                        int tertiaryUnlockLevel,
                        Map<String, String> classCatalog, List<AdvancedDef> advancedCatalog,
                        List<TertiaryDef> tertiaryCatalog,
                        Function<String, String> classLabelFn,
                        Function<String, String> advancedLabelFn,
                        Function<String, String> tertiaryLabelFn) {
        this.hasMcLink = hasMcLink;
        this.rpgClass = rpgClass;
        this.advancedClass = advancedClass;
        this.tertiaryClass = tertiaryClass;
        this.level = level;
        this.advanceUnlockLevel = advanceUnlockLevel;
        this.tertiaryUnlockLevel = tertiaryUnlockLevel;
        this.classCatalog = classCatalog;
        this.advancedCatalog = advancedCatalog;
        this.tertiaryCatalog = tertiaryCatalog;
        this.classLabelFn = classLabelFn;
        this.advancedLabelFn = advancedLabelFn;
        this.tertiaryLabelFn = tertiaryLabelFn;
        rebuildRows();
    }

    /* Row list = the selectable class cards for the STAGE YOU'RE IN right now:
     *  - no 1차 yet           → the 1차 list
     *  - have 1차, need 2차   → the 2차 list (gated by level)
     *  - have 2차, need 3차   → the 3차 list (gated by level)
     *  - 3차 done             → nothing (terminal).
     */
    private void rebuildRows() {
        rows.clear();
        // FIRST rows follow the catalog map's iteration order, so pass an ordered map if the
        // listing order matters.
        if (rpgClass == null) {
            int i = 0;
            for (var e : classCatalog.entrySet()) {
                rows.add(new Row(e.getKey(), e.getValue(), i++, Stage.FIRST));
            }
        } else if (advancedClass == null && level >= advanceUnlockLevel) {
            int i = 0;
            for (var a : advancedCatalog) {
                // Keeps only advanced defs whose base matches the current 1차 id. Every def's base
                // must be non-null, since equals is called on it.
                if (!a.base().equals(rpgClass)) continue;
                // i counts only kept rows, so indexes stay contiguous and cards stack without
                // gaps.
                rows.add(new Row(a.id(), a.displayName(), i++, Stage.ADVANCED));
            }
        } else if (advancedClass != null && tertiaryClass == null && level >= tertiaryUnlockLevel) {
            int i = 0;
            for (var t : tertiaryCatalog) {
                if (!t.base().equals(advancedClass)) continue;
                rows.add(new Row(t.id(), t.displayName(), i++, Stage.TERTIARY));
            }
        }
    }

    private static final int ROW_H = 24;
    private static final int CARD_TOP_OFFSET = 44;
    private static final int CARD_H = 20;

    /* Row geometry is derived from the shared layout's content column. A
       subtitle line sits above the cards, hence CARD_TOP_OFFSET rather than
       the panel top. */
    private int rowY0(SekaiRpgLayout layout, int index) {
        // Cards are 20 px tall on a 24 px stride, leaving a 4 px gap. For example, contentTop 100
        // and index 2 give 100 + 44 + 48 = 192.
        return layout.contentTop() + CARD_TOP_OFFSET + index * ROW_H;
    }
    private int cardX(SekaiRpgLayout layout) { return layout.contentX1() + 8; }
    private int cardW(SekaiRpgLayout layout) { return layout.contentW() - 16; }

    public void render(GuiGraphicsExtractor ctx, Font font, SekaiRpgLayout layout,
                       int mouseX, int mouseY) {
        int leftX = cardX(layout); int cardWidth = cardW(layout);
        int top = layout.contentTop();
        int bottom = layout.contentBottom();
        // The panel starts 8 px left of the cards, which undoes cardX's +8 inset and lines it up
        // with contentX1.
        SekaiPanel.render(ctx, leftX - 8, top, leftX + cardWidth, bottom);
        if (rpgClass == null) {
            ctx.text(font, Component.literal("1차 클래스를 선택하세요"), leftX, top + 6, SekaiWidgetColors.FRAME_GOLD, true);
        } else {
            String path = classLabelFn.apply(rpgClass)
                    + (advancedClass != null ? " → " + advancedLabelFn.apply(advancedClass) : "")
                    + (tertiaryClass != null ? " → " + tertiaryLabelFn.apply(tertiaryClass) : "");
            ctx.text(font, Component.literal("현재: " + path), leftX, top + 6,
                    SekaiWidgetColors.classTheme(rpgClass), true);
            // The status line sits at top+28, between the path line at top+6 and the first card at
            // top+44.
            if (advancedClass == null) {
                if (level < advanceUnlockLevel) {
                    ctx.text(font, Component.literal("2차 전직은 레벨 " + advanceUnlockLevel + " 부터 가능합니다. (현재 " + level + ")"),
                            leftX, top + 28, SekaiWidgetColors.TEXT_MUTED, true);
                } else {
                    ctx.text(font, Component.literal("2차 전직을 선택하세요"), leftX, top + 28, SekaiWidgetColors.FRAME_GOLD, true);
                }
            } else if (tertiaryClass == null) {
                if (level < tertiaryUnlockLevel) {
                    ctx.text(font, Component.literal("3차 전직은 레벨 " + tertiaryUnlockLevel + " 부터 가능합니다. (현재 " + level + ")"),
                            leftX, top + 28, SekaiWidgetColors.TEXT_MUTED, true);
                } else {
                    ctx.text(font, Component.literal("3차 전직을 선택하세요"), leftX, top + 28, SekaiWidgetColors.FRAME_GOLD, true);
                }
            } else {
                ctx.text(font, Component.literal("이미 3차 전직을 마쳤습니다."),
                        leftX, top + 28, SekaiWidgetColors.TEXT_MUTED, true);
            }
        }

        for (Row r : rows) {
            int y0 = rowY0(layout, r.index); int y1 = y0 + CARD_H;
            // The x range includes the right edge while the y range is half-open. mouseClicked
            // uses the same bounds, so hover and click agree.
            boolean hover = mouseX >= leftX && mouseX <= leftX + cardWidth
                    && mouseY >= y0 && mouseY < y1;
            /* 1차 rows carry their own class color; advanced/tertiary rows share
             * the rpgClass's color. */
            int accent = r.stage == Stage.FIRST
                    ? SekaiWidgetColors.classTheme(r.id)
                    : SekaiWidgetColors.classTheme(rpgClass);
            SekaiRoundPanel.render(ctx, leftX, y0, leftX + cardWidth, y1,
                    hover ? SekaiWidgetColors.dim(accent, 0.3f) : SekaiWidgetColors.BUTTON_BG, accent);
            ctx.fill(leftX, y0, leftX + 4, y1, accent);
            SekaiIcon.draw(ctx, font, r.id, leftX + 8, y0 + 1, 18);
            ctx.text(font, Component.literal(r.displayName), leftX + 32, y0 + 2,
                    hover ? SekaiWidgetColors.TEXT_PRIMARY : accent, true);
            ctx.text(font, Component.literal("(" + r.id + ")"), leftX + 32, y0 + 12,
                    SekaiWidgetColors.TEXT_MUTED, true);
        }
    }

    /* Returns true if the click landed on a row, after notifying onSelect
       with that row's id and stage. */
    public boolean mouseClicked(SekaiRpgLayout layout, double mx, double my) {
        int leftX = cardX(layout); int cardWidth = cardW(layout);
        // Rejects clicks outside the card column before scanning any rows.
        if (mx < leftX || mx > leftX + cardWidth) return false;
        for (Row r : rows) {
            int y0 = rowY0(layout, r.index); int y1 = y0 + CARD_H;
            if (my >= y0 && my < y1) {
                // Returns true even when no callback is set, so a click on a row is always
                // consumed.
                if (onSelect != null) onSelect.onSelect(r.id, r.stage);
                return true;
            }
        }
        return false;
    }

    private record Row(String id, String displayName, int index, Stage stage) {}
}
