/*
 * Draws and handles a custom menu button with a cream fill, gold outline, drop shadow and top
 * gloss, and runs a callback when it is pressed. Rendering builds the shape from flat fills,
 * leaving the corner pixels empty so it reads as rounded. It then lays the outline and gloss over
 * the fill and centres the label last. A left click inside the bounds or Enter, Space or keypad
 * Enter plays the click sound and then calls the stored callback.
 */
package com.seltevia.menu.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * 自绘主菜单按钮：金边、奶油底、阴影与顶部高光。
 */
public final class SekaiMenuButton extends AbstractWidget {

    @FunctionalInterface
    public interface OnPress {
        void onPress(SekaiMenuButton button);
    }

    /**
     * Called with this button on a valid click or key press, after the click sound plays.
     */
    private final OnPress onPress;

    private static final int BG_CREAM = 0xF2FFF6E9;
    private static final int BG_HOVER = 0xF6FFE3EC;
    private static final int BG_DISABLED = 0xC0C9BEAF;
    private static final int BORDER_GOLD = 0xFFF59F0A;
    private static final int BORDER_DARK = 0xFF7A5C28;
    private static final int BORDER_HOVER = 0xFFFFC8A8;
    private static final int TEXT_PRIMARY = 0xFF5A4632;
    private static final int TEXT_MUTED = 0xFF8A8377;
    private static final int SHADOW_SOFT = 0x40000000;
    private static final int GLOSS_TOP = 0x59FFFFFF;
    private static final int GLOSS_BOTTOM = 0x00FFFFFF;

    public SekaiMenuButton(int x, int y, int width, int height, Component label, OnPress onPress) {
        super(x, y, width, height, label);
        this.onPress = onPress;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float partialTick) {
        final int x1 = getX();
        final int y1 = getY();
        final int x2 = x1 + getWidth();
        final int y2 = y1 + getHeight();
        // Hover colours need the button to be active, so a disabled button never looks hovered.
        // Keyboard focus counts as hover too.
        final boolean hovered = this.active && this.isHoveredOrFocused();

        int bg = !this.active ? BG_DISABLED : hovered ? BG_HOVER : BG_CREAM;
        int borderOuter = hovered ? BORDER_HOVER : BORDER_GOLD;
        int borderInner = BORDER_DARK;

        // The shadow is a two-pixel strip just below the bottom edge, shifted one pixel right.
        ctx.fill(x1 + 1, y2, x2 + 1, y2 + 2, SHADOW_SOFT);

        // 底：略大圆角感（采样成直线拼出轮廓）
        ctx.fill(x1 + 1, y1, x2 - 1, y1 + 1, bg);
        // The top and bottom rows are inset by one pixel on each side, so the four corner pixels
        // stay unfilled.
        ctx.fill(x1, y1 + 1, x2, y2 - 1, bg);
        ctx.fill(x1 + 1, y2 - 1, x2 - 1, y2, bg);

        drawRoundBorder(ctx, x1, y1, x2, y2, borderOuter, borderInner);

        // The gloss spans half the height, at least 2 pixels. For example, a height of 20 gives 10
        // and a gradient from y1+1 to y1+10.
        int glossH = Math.max(2, this.getHeight() / 2);
        ctx.fillGradient(x1 + 1, y1 + 1, x2 - 1, y1 + glossH, GLOSS_TOP, GLOSS_BOTTOM);

        Font font = Minecraft.getInstance().font;
        int textColor = this.active ? TEXT_PRIMARY : TEXT_MUTED;
        // Subtracting 8 centres a line of text 8 pixels tall. For example, a height of 20 puts the
        // text 6 pixels below the top.
        ctx.centeredText(font, this.getMessage(), x1 + getWidth() / 2, y1 + (getHeight() - 8) / 2, textColor);
    }

    /**
     * 沿 AABB 四边外侧画一圈外轮廓（角上留空模拟圆角），再在顶边和左边内侧画次轮廓。
     */
    private static void drawRoundBorder(GuiGraphicsExtractor ctx, int x1, int y1, int x2, int y2, int outer,
            int inner) {
        // The outer ring sits one pixel outside the box on every side and skips its corners.
        ctx.fill(x1 + 1, y1 - 1, x2 - 1, y1, outer);
        ctx.fill(x1 + 1, y2, x2 - 1, y2 + 1, outer);
        ctx.fill(x1 - 1, y1 + 1, x1, y2 - 1, outer);
        ctx.fill(x2, y1 + 1, x2 + 1, y2 - 1, outer);
        // 次轮廓
        ctx.fill(x1 + 1, y1, x2 - 1, y1 + 1, inner);
        ctx.fill(x1, y1 + 1, x1 + 1, y2 - 1, inner);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Only button 0, the left mouse button, triggers a press.
        if (!this.active || !this.visible || event.button() != 0) {
            return false;
        }
        double mx = event.x();
        double my = event.y();
        // The bounds include the left and top edges but exclude the right and bottom edges.
        boolean inside =
                mx >= this.getX() && mx < this.getX() + this.getWidth() && my >= this.getY()
                        && my < this.getY() + this.getHeight();
        if (!inside) {
            return false;
        }
        this.playDownSound(Minecraft.getInstance().getSoundManager());
        this.onPress.onPress(this);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!this.active || !this.visible) {
            return false;
        }
        int key = event.key();
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER) {
            this.playDownSound(Minecraft.getInstance().getSoundManager());
            this.onPress.onPress(this);
            return true;
        }
        // Any other key goes to the superclass handling.
        return super.keyPressed(event);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        this.defaultButtonNarrationText(narration);
    }
}
