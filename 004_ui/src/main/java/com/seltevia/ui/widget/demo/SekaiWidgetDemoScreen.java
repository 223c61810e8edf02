/*
 * Demo screen that lays out a paged slot grid, two paging buttons, a numeric-only text field and a
 * scrolling list, then routes mouse, scroll and key input to them. init builds all widgets from
 * fixed dummy data, and the fill-in logic later in init relies on the field being created there
 * too. Rendering draws a scrim, then the widgets, then the grid tooltip. Clicks go to the buttons,
 * the grid and the list in turn until one consumes them; clicks on a grid cell or list row write
 * into the amount field.
 */
package com.seltevia.ui.widget.demo;

import com.seltevia.ui.widget.SekaiButton;
import com.seltevia.ui.widget.SekaiPanel;
import com.seltevia.ui.widget.SekaiScrollList;
import com.seltevia.ui.widget.SekaiSlotGrid;
import com.seltevia.ui.widget.SekaiTextField;
import com.seltevia.ui.widget.SekaiWidgetColors;
import com.seltevia.uikit.SekaiPalette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

/**
 * 위젯 테스트 화면. 슬롯 그리드·버튼·입력창·스크롤 목록을
 * Sekai 스타일로 시각 테스트한다. 로직 없음 — 렌더/입력만.
 */
public final class SekaiWidgetDemoScreen extends Screen {

    private final SekaiSlotGrid grid = new SekaiSlotGrid();
    private final SekaiScrollList<String> list = new SekaiScrollList<>();
    private SekaiButton prevBtn, nextBtn;
    private SekaiTextField amountField;

    private static final String[] RARITIES = {"COMMON", "RARE", "EPIC", "LEGENDARY"};
    private static final ItemStack[] DUMMY_ITEMS = {
            new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.GOLDEN_APPLE),
            new ItemStack(Items.ENCHANTED_BOOK), new ItemStack(Items.NETHERITE_HELMET),
            new ItemStack(Items.SHIELD), new ItemStack(Items.BOW),
            new ItemStack(Items.POTION), new ItemStack(Items.EMERALD)
    };

    public SekaiWidgetDemoScreen() {
        super(Component.literal("2D세카이 위젯 데모"));
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return true; }

    @Override
    protected void init() {
        // 슬롯 그리드: 좌측 영역
        grid.bounds(width / 2 - 120, 50, 4, 3);
        List<SekaiSlotGrid.Cell> cells = new ArrayList<>();
        // 24 cells cycle through 8 items and 4 rarities independently; for example i=9 gives
        // DUMMY_ITEMS[1] (golden apple), RARITIES[1] (RARE) and payload "item-9".
        for (int i = 0; i < 24; i++) {
            ItemStack stack = DUMMY_ITEMS[i % DUMMY_ITEMS.length];
            String rarity = RARITIES[i % RARITIES.length];
            cells.add(new SekaiSlotGrid.Cell(stack, rarity, "아이템 #" + (i + 1) + " (" + rarity + ")",
                    List.of("더미 슬롯 데모", "Rarity: " + rarity), "item-" + i));
        }
        grid.setCells(cells);
        // amountField is still null at this point, but the lambda reads the field only when a cell
        // is clicked, after init has assigned it below.
        grid.onClick(cell -> amountField.setText(String.valueOf(cell.payload())));

        // 페이지네이션 버튼 (그리드 아래)
        prevBtn = new SekaiButton(Component.literal("◀ 이전"), grid::prevPage)
                .bounds(width / 2 - 120, 160, 56, 18);
        nextBtn = new SekaiButton(Component.literal("다음 ▶"), grid::nextPage)
                .bounds(width / 2 - 56, 160, 56, 18);

        // 금액 입력: 우측
        amountField = new SekaiTextField(font, width / 2 + 20, 50, 100, 18, Component.literal("금액 입력"))
                .numericOnly();

        // 경매 목록 스크롤: 우측 하단
        list.bounds(width / 2 + 20, 80, 140, 110)
                .rowHeight(18)
                .renderer((ctx, rowFont, item, x, y, w, h, hovered) -> {
                    // A hovered row switches from muted to primary text colour.
                    ctx.text(rowFont, Component.literal(item), x, y + 5, hovered ? SekaiWidgetColors.TEXT_PRIMARY : SekaiWidgetColors.TEXT_MUTED, true);
                });
        List<String> rows = new ArrayList<>();
        // The price grows by 100 per row, so row 7 shows 700G.
        for (int i = 1; i <= 20; i++) rows.add("경매 매물 #" + i + "  현재가 " + (i * 100) + "G");
        list.setItems(rows);
        // Clicking any row resets the field to "0", regardless of which row it is.
        list.onRowClick(row -> amountField.setText("0"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // The scrim is filled first so every later draw call layers on top of it.
        ctx.fill(0, 0, width, height, SekaiPalette.SCRIM);

        ctx.centeredText(font, Component.literal("⚔ 2D세카이 위젯 툴킷 데모"), width / 2, 20, SekaiWidgetColors.FRAME_GOLD);
        // page() is shown plus one, so the first page reads 1 rather than 0.
        ctx.centeredText(font, Component.literal("페이지 " + (grid.page() + 1) + "/" + grid.pageCount()
                + "  · 슬롯 휠=페이지 · ESC 닫기"), width / 2, 200, SekaiWidgetColors.TEXT_MUTED);

        // 좌측 패널 프레임 (그리드 영역)
        SekaiPanel.render(ctx, width / 2 - 124, 46, width / 2 + 4, 144);

        grid.render(ctx, font, mouseX, mouseY);
        prevBtn.render(ctx, font, mouseX, mouseY);
        nextBtn.render(ctx, font, mouseX, mouseY);
        amountField.render(ctx, mouseX, mouseY, delta);
        list.render(ctx, font, mouseX, mouseY);

        // The tooltip is drawn last so it sits above the grid, buttons, field and list.
        grid.renderHoverTooltip(ctx, font, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Only the left button (0) reaches the widgets. The first widget that returns true ends
        // handling, so overlapping widgets earlier in this order win.
        if (event.button() == 0) {
            double mx = event.x(), my = event.y();
            if (prevBtn.mouseClicked(mx, my)) return true;
            if (nextBtn.mouseClicked(mx, my)) return true;
            if (grid.mouseClicked(mx, my)) return true;
            if (list.mouseClicked(mx, my)) return true;
        }
        // The text field is reached only when no widget above consumed the click, or for non-left
        // buttons.
        amountField.mouseClicked(event, doubled);
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // 우측(x ≥ width/2+20 && y 80~190)이면 목록 스크롤, 아니면 그리드 페이지
        if (mouseX >= width / 2 + 20 && mouseX < width / 2 + 160 && mouseY >= 80 && mouseY < 190) {
            // The region matches list.bounds: x from width/2+20 over 140 px to width/2+160, and y
            // from 80 over 110 px to 190.
            list.scroll(verticalAmount);
        } else {
            grid.scroll(verticalAmount);
        }
        // The scroll is always reported as handled, so it never reaches super.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape is checked before the text field, so ESC closes the
        // screen even while typing.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) { // ESC
            onClose();
            return true;
        }
        // Keys go to the field only while it has focus; otherwise they fall through to Screen
        // handling.
        if (amountField.isFocused() && amountField.keyPressed(event)) return true;
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // As with keys, typed characters reach the field only while it is focused.
        if (amountField.isFocused() && amountField.charTyped(event)) return true;
        return super.charTyped(event);
    }
}
