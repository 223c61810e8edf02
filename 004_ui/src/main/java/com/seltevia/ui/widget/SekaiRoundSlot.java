package com.seltevia.ui.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * 아이템 슬롯 위젯 — {@link SekaiTexture#SLOT} 텍스처 9-슬라이스.
 *
 * <p>텍스처는 64×32 이며, 첫 행(v=0)은 일반 프레임, 두 번째 행(v=16)은 선택 하이라이트입니다.
 *
 * <p>{@link #render(GuiGraphicsExtractor, Font, int, int, ItemStack, boolean, int)} 는 채움 +
 * 아이템까지 그리는 풀 헬퍼이고, {@link #frameOnly(GuiGraphicsExtractor, int, int, int, int, boolean)}
 * 는 프레임만 따로 그릴 때 씁니다. 텍스처 미등록 시엔 {@link SekaiPanel#drawBorder} 폴백을 씁니다.
 */
public final class SekaiRoundSlot {

    /** 기본 20×20 px (vanilla 16px 아이템 + 2px 여백). */
    public static final int SIZE = 20;

    // ── 텍스처 분할 ─────────────────────────────────────────
    private static final int CORNER  = 6;     // 9-slice 코너 6px
    /**
     * Each source block is 24×16, taken at u=0. The normal frame is at v=0 and the highlight is at
     * v=HILITE_V.
     */
    private static final int BLOCK_W = 24;    // 블록 너비
    private static final int BLOCK_H = 16;    // 64×32 의 절반 (위/아래 동일)
    private static final int HILITE_V = 16;   // 두 번째 행(hilite/selected)
    /**
     * These must match the full texture size, 64×32, because nineSlice maps the block coordinates
     * against them.
     */
    private static final int TEX_W = 64;
    private static final int TEX_H = 32;

    private SekaiRoundSlot() {}

    /**
     * slot sprite 로 SIZE×SIZE 박스 채움 + 테두리 + 가운데 아이템.
     *
     * @param frameTint sprite 를 곱셈 틴트 (WHITE 면 원색, 다른 색이면 컬러링)
     */
    public static void render(GuiGraphicsExtractor ctx, Font font, int x, int y,
            ItemStack stack, boolean selected, int frameTint) {
        boolean tex = SekaiTexture.available(SekaiTexture.SLOT);
        if (tex) {
            SekaiTexture.nineSlice(ctx, SekaiTexture.SLOT, x, y, SIZE, SIZE,
                    CORNER, 0, 0, BLOCK_W, BLOCK_H, TEX_W, TEX_H, frameTint);
        } else {
            // The fill comes before the border so the border stays visible on top.
            ctx.fill(x, y, x + SIZE, y + SIZE, SekaiWidgetColors.SLOT_BG);
            SekaiPanel.drawBorder(ctx, x, y, x + SIZE, y + SIZE,
                    frameTint, SekaiWidgetColors.FRAME_GOLD_DARK);
        }
        // The highlight is layered over the base frame. Without the texture it becomes a border
        // 1px outside the box, so it covers 22×22 px from (x-1, y-1).
        if (selected) {
            if (tex) {
                // hilite 행 sprite 를 프레임 위에 오버랩.
                SekaiTexture.nineSlice(ctx, SekaiTexture.SLOT, x, y, SIZE, SIZE,
                        CORNER, 0, HILITE_V, BLOCK_W, BLOCK_H, TEX_W, TEX_H,
                        -7270);
            } else {
                SekaiPanel.drawBorder(ctx, x - 1, y - 1, x + SIZE + 1, y + SIZE + 1,
                        -7270, -7270);
            }
        }
        // A null or empty stack leaves only the frame.
        if (stack != null && !stack.isEmpty()) {
            // The +2 offset centres a 16px item in the 20px slot: (20 - 16) / 2 = 2.
            ctx.item(stack, x + 2, y + 2);
            int count = stack.getCount();
            // A count of 1 is never shown.
            if (count > 1) {
                String s = Integer.toString(count);
                // The count is right-aligned 1px inside the right edge. For a 12px-wide "64", tx =
                // x + 20 - 1 - 12 = x + 7.
                int tx = x + SIZE - 1 - font.width(s);
                ctx.text(font, Component.literal(s), tx, y + SIZE - 8, SekaiWidgetColors.TEXT_PRIMARY, true);
            }
        }
    }

    /** 프레임만 — 채움/아이템은 호출자 책임. */
    public static void frameOnly(GuiGraphicsExtractor ctx, int x, int y, int size,
            int frameTint, boolean selected) {
        boolean tex = SekaiTexture.available(SekaiTexture.SLOT);
        if (tex) {
            SekaiTexture.nineSlice(ctx, SekaiTexture.SLOT, x, y, size, size,
                    CORNER, 0, 0, BLOCK_W, BLOCK_H, TEX_W, TEX_H, frameTint);
        } else {
            SekaiPanel.drawBorder(ctx, x, y, x + size, y + size,
                    frameTint, SekaiWidgetColors.FRAME_GOLD_DARK);
        }
        if (selected) {
            // Unlike render, the selection here is always the 1px outset border, even when the
            // texture exists.
            SekaiPanel.drawBorder(ctx, x - 1, y - 1, x + size + 1, y + size + 1,
                    -7270, -7270);
        }
    }
}
