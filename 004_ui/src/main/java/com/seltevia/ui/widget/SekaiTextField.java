package com.seltevia.ui.widget;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Bordered text field, a wrapper over the vanilla {@link EditBox}.
 * {@link #numericOnly()} strips everything but digits from the input; {@link #getInt()} reads the value as a number.
 */
public final class SekaiTextField {

    private final EditBox field;
    private boolean sanitizing = false;

    public SekaiTextField(Font font, int x, int y, int w, int h, Component placeholder) {
        this.field = new EditBox(font, x, y, w, h, placeholder);
        // Default limit is 32 characters. maxLength() replaces it.
        this.field.setMaxLength(32);
    }

    /** filter to unsigned digits as you type (a number-field). */
    public SekaiTextField numericOnly() {
        this.field.setResponder(s -> {
            // setValue() below fires this responder again. The flag stops that nested call from
            // sanitising a second time.
            if (sanitizing) return;
            // Rewrites the text only when some character is not a digit. Empty text and all-digit
            // text are left as they are.
            if (!s.isEmpty() && !s.chars().allMatch(Character::isDigit)) {
                String digits = s.replaceAll("\\D", "");
                sanitizing = true;
                try { field.setValue(digits); } finally { sanitizing = false; }
            }
        });
        return this;
    }

    public SekaiTextField maxLength(int len) { this.field.setMaxLength(len); return this; }

    public String getText() { return this.field.getValue(); }
    public void setText(String text) { this.field.setValue(text); }
    public void setFocused(boolean focused) { this.field.setFocused(focused); }

    /** @return number from the field, or 0 if empty/invalid. */
    public int getInt() {
        try {
            String t = this.field.getValue();
            // Values beyond the int range, such as eleven digits, throw NumberFormatException and
            // read as 0. Without numericOnly(), a sign like "-5" parses normally.
            return t.isEmpty() ? 0 : Integer.parseInt(t);
        } catch (NumberFormatException e) { return 0; }
    }

    /** draw field + frame via SekaiPanel. */
    public void render(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        this.field.extractWidgetRenderState(ctx, mouseX, mouseY, delta);
        // The frame is drawn after the field, so it sits on top of the field's edges.
        SekaiPanel.drawFrame(ctx, this.field.getX(), this.field.getY(),
            this.field.getX() + this.field.getWidth(), this.field.getY() + this.field.getHeight());
    }

    // ── proxy to EditBox (screen routes events through it) ──
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return this.field.mouseClicked(event, doubleClick);
    }
    public boolean keyPressed(KeyEvent event) { return this.field.keyPressed(event); }
    public boolean charTyped(CharacterEvent event) { return this.field.charTyped(event); }
    public boolean isFocused() { return this.field.isFocused(); }
}
