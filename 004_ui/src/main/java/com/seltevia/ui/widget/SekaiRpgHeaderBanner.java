/*
 * Draws the RPG screen's header card from a State snapshot into the header rectangle that
 * SekaiRpgLayout supplies. The card and its class-colored border are always drawn first. Without
 * an MC link, or with no class chosen, it shows a one-line notice and stops. Otherwise it draws
 * the class icon, title and level on the left, SP and stat chips right-aligned against
 * layout.headerChipRight(), and an EXP bar along the bottom.
 */
package com.seltevia.ui.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** 상단 헤더 배너 — 클래스 아이콘, 레벨, SP/스탯포인트, EXP바. */
public final class SekaiRpgHeaderBanner {

    private SekaiRpgHeaderBanner() {}

    /** 헤더 렌더 입력. */
    public record State(
            boolean hasMcLink,
            String rpgClass,
            String classLabel,
            String advancedLabel,
            String tertiaryLabel,
            int level,
            int skillPoints,
            int statPoints,
            long expInLevel,
            long expForLevel) {}

    public static void render(GuiGraphicsExtractor context, Font font,
                              SekaiRpgLayout layout, State state) {
        int bx1 = layout.contentX1();
        int bx2 = layout.contentX2();
        int by1 = layout.headerY1();
        int by2 = layout.headerY2();
        int cx = (bx1 + bx2) / 2;

        // The theme color is looked up before the null-class check, because the border below uses
        // it in every case.
        int theme = SekaiWidgetColors.classTheme(state.rpgClass());

        // 헤더 카드 — 클래스가 있으면 클래스 컬러를 어둡게 한 배경
        SekaiPanel.render(context, bx1, by1, bx2, by2,
                state.rpgClass() != null ? SekaiWidgetColors.dim(theme, 0.12f)
                        : SekaiWidgetColors.PANEL_BG);
        SekaiPanel.drawBorder(context, bx1, by1, bx2, by2,
                theme, SekaiWidgetColors.FRAME_GOLD_DARK);

        if (!state.hasMcLink()) {
            context.centeredText(font, Component.literal("⚔ 2D세카이 RPG — MC 계정 미연동"),
                    cx, by1 + 10, SekaiWidgetColors.TEXT_MUTED);
            return;
        }
        // This check runs only after hasMcLink passed, so a linked account with no class gets the
        // gold prompt instead of the muted notice.
        if (state.rpgClass() == null) {
            context.centeredText(font,
                    Component.literal("⚔ 2D세카이 RPG — 전직 탭에서 클래스를 선택하세요"),
                    cx, by1 + 10, SekaiWidgetColors.FRAME_GOLD);
            return;
        }

        // 좌측 — 클래스 아이콘 (18x18)
        SekaiIcon.draw(context, font, state.rpgClass(), bx1 + 6, by1 + 5, 18);

        // 클래스 라벨 + 레벨 (분리)
        String title = state.classLabel()
                + (state.advancedLabel() != null ? " · " + state.advancedLabel() : "")
                + (state.tertiaryLabel() != null ? " · " + state.tertiaryLabel() : "");
        context.text(font, Component.literal(title),
                bx1 + 30, by1 + 4, theme, true);
        context.text(font, Component.literal("Lv " + state.level()),
                bx1 + 30, by1 + 16, SekaiWidgetColors.TEXT_PRIMARY, true);

        // 우측 — SP / 스탯 포인트 칩 (chipRight 기준 right-align — help 아이콘 회피)
        String spChip = "SP " + state.skillPoints();
        String statChip = "스탯 " + state.statPoints();
        int chipGap = 8;
        int statW = font.width(statChip);
        int spW   = font.width(spChip);
        // Chips are placed right to left: the stat chip ends at the chip boundary, and the SP chip
        // ends 8px before it. For example, with boundary 300, statW 30 and spW 25, statX is 270
        // and spX is 237.
        int statX = layout.headerChipRight() - statW;
        int spX   = statX - chipGap - spW;
        // Each chip switches to a highlight color only when its point count is above zero.
        context.text(font, Component.literal(spChip), spX, by1 + 6,
                state.skillPoints() > 0 ? -680437 : SekaiWidgetColors.TEXT_MUTED, true);
        context.text(font, Component.literal(statChip), statX, by1 + 6,
                state.statPoints() > 0 ? -680437 : SekaiWidgetColors.TEXT_MUTED, true);

        // EXP 바 (헤더 하단)
        int ebX1 = bx1 + 30;
        // The bar stops at whichever comes first: 8px inside the card or the chip boundary.
        int ebX2 = Math.min(bx2 - 8, layout.headerChipRight());
        int ebY  = by1 + 26;
        int ebH  = 6;
        context.fill(ebX1, ebY, ebX2, ebY + ebH, SekaiWidgetColors.SLOT_BG);
        // Both conditions are needed, so a small expForLevel below level 50 still draws a normal
        // ratio.
        boolean maxLevel = state.expForLevel() <= 1 && state.level() >= 50;
        // The ratio is clamped to 0..1. For example, 30 of 120 EXP gives 0.25, which fills 50px of
        // a 200px bar.
        double ratio = maxLevel ? 1.0
                : Math.max(0, Math.min(1, (double) state.expInLevel() / state.expForLevel()));
        int fillW = (int) ((ebX2 - ebX1) * ratio);
        if (fillW > 0) context.fill(ebX1, ebY, ebX1 + fillW, ebY + ebH, theme);
        SekaiPanel.drawBorder(context, ebX1, ebY, ebX2, ebY + ebH,
                SekaiWidgetColors.FRAME_GOLD_DARK, SekaiWidgetColors.FRAME_GOLD_DARK);
        String expLabel = maxLevel
                ? "MAX"
                : "EXP " + state.expInLevel() + " / " + state.expForLevel();
        // The label sits 9px above the bar, between the level line and the bar.
        context.text(font, Component.literal(expLabel), ebX1 + 2, ebY - 9,
                SekaiWidgetColors.TEXT_MUTED, true);
    }
}
