package com.seltevia.ui.widget;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class SekaiCard {

    private SekaiCard() {}

    /**
     * A null iconKey, title or lines list is simply skipped. Null or empty lines are dropped
     * without leaving a blank gap.
     */
    public static void render(GuiGraphicsExtractor ctx, Font font,
                              int x1, int y1, int x2, int y2,
                              String iconKey, String title,
                              List<String> lines, int accent) {
        SekaiPanel.render(ctx, x1, y1, x2, y2,
                SekaiWidgetColors.dim(accent, 0.12f));
        SekaiPanel.drawBorder(ctx, x1, y1, x2, y2, accent, SekaiWidgetColors.FRAME_GOLD_DARK);
        int textX = x1 + 8;
        if (iconKey != null) {
            SekaiIcon.draw(ctx, font, iconKey, x1 + 8, y1 + 8, 24);
            // The 24 px icon starts at x1+8, so text starts at x1+40, leaving an 8 px gap.
            textX = x1 + 40;
        }
        if (title != null) {
            ctx.text(font, Component.literal(title), textX, y1 + 8, accent, true);
        }
        if (lines != null) {
            // Body lines begin 22 px below the top, under the title, and advance 11 px each.
            int ly = y1 + 22;
            for (String line : lines) {
                if (line == null || line.isEmpty()) continue;
                ctx.text(font, Component.literal(line), textX, ly,
                        SekaiWidgetColors.TEXT_MUTED, true);
                ly += 11;
            }
        }
    }
}
