package com.seltevia.ui.widget;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;

public final class SekaiIcon {

    /* Pixel size of item icons and of icon textures. */
    public static final int ITEM_PX = 16;

    private SekaiIcon() {}

    /* Draw an icon in a `size` x `size` square at (x, y).
       Order: explicit texture -> mapped Item -> single-letter fallback. */
    public static void draw(GuiGraphicsExtractor ctx, Font font, String id,
                            int x, int y, int size) {
        // A null id draws the "?" fallback.
        if (id == null) { drawFallback(ctx, font, "?", x, y, size); return; }
        Identifier tex = SekaiIconTable.TEXTURE_TABLE.get(id);
        if (tex != null) {
            // Scales the whole 16x16 texture into the size x size square.
            ctx.blit(RenderPipelines.GUI_TEXTURED, tex, x, y, 0f, 0f, size, size,
                    ITEM_PX, ITEM_PX, ITEM_PX, ITEM_PX);
            return;
        }
        Supplier<ItemStack> stack = SekaiIconTable.ITEM_TABLE.get(id);
        if (stack != null) {
            // Items draw at a fixed 16 px, centered: size 24 gives an offset of 4. A size below 16
            // makes the offset negative.
            int off = (size - ITEM_PX) / 2;
            ctx.item(stack.get(), x + off, y + off);
            return;
        }
        drawFallback(ctx, font, firstGlyph(id), x, y, size);
    }

    private static void drawFallback(GuiGraphicsExtractor ctx, Font font, String glyph,
                                     int x, int y, int size) {
        ctx.fill(x, y, x + size, y + size, SekaiWidgetColors.SLOT_BG);
        SekaiPanel.drawBorder(ctx, x, y, x + size, y + size,
                SekaiWidgetColors.FRAME_GOLD_DARK, SekaiWidgetColors.FRAME_GOLD_DARK);
        ctx.centeredText(font, Component.literal(glyph),
                x + size / 2, y + (size - 8) / 2,
                SekaiWidgetColors.TEXT_MUTED);
    }

    private static String firstGlyph(String id) {
        // Strips the 6-char "@SLOT_" prefix, so an empty slot shows the first letter of its slot
        // id, for example "@SLOT_xyz" shows "x".
        String s = id.startsWith("@SLOT_") ? id.substring(6) : id;
        return s.isEmpty() ? "?" : s.substring(0, 1);
    }

    /* Get the ItemStack mapped to an icon id. Returns a fresh PAPER stack
       when unmapped. */
    public static ItemStack itemFor(String id) {
        // Mapped ids return whatever their supplier yields. Only unmapped ids get a new PAPER
        // stack.
        var s = SekaiIconTable.ITEM_TABLE.get(id);
        return s != null ? s.get() : new ItemStack(
                Items.PAPER);
    }

    /* Build an ItemStack for a material id and optional custom model data.
       Unknown or malformed ids fall back to PAPER so the slot still renders
       something. */
    public static ItemStack stackForMaterial(String material,
                                                                      Float customModelData) {
        Item item = null;
        try {
            Identifier id =
                    Identifier.parse(material);
            // A malformed string throws and is caught. The result is checked against both null and
            // AIR, so an unresolved lookup still becomes PAPER.
            item = BuiltInRegistries.ITEM.getValue(id);
        } catch (Exception ignored) { /* malformed -> fallback */ }
        ItemStack stack = item != null
                && item != Items.AIR
                ? new ItemStack(item)
                : new ItemStack(
                        Items.PAPER);
        if (customModelData != null) {
            try {
                // The single float goes in the floats list and the other lists stay empty. Any
                // failure leaves the plain stack.
                stack.set(DataComponents.CUSTOM_MODEL_DATA,
                        new CustomModelData(
                                List.of(customModelData),
                                List.of(),
                                List.of(),
                                List.of()));
            } catch (Exception ignored) {
                /* leave stack undecorated */
            }
        }
        return stack;
    }
}
