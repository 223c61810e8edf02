/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/** Records what one frame draws, a line per call, instead of rendering pixels. */
public class GuiGraphicsExtractor {
    private final int width;
    private final int height;
    private final List<String> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<String> drawn() {
        return drawn;
    }

    public void record(String line) {
        drawn.add(line);
    }

    private static String hex(int argb) {
        return String.format("#%08X", argb);
    }

    /** A point through the current pose, as "x,y". */
    private String at(int x, int y) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        record("scissor " + at(x1, y1) + " " + at(x2, y2));
    }

    public void disableScissor() {
        record("scissor off");
    }

    public void item(ItemStack stack, int x, int y) {
        record("item " + stack + " " + at(x, y));
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill " + at(x1, y1) + " " + at(x2, y2) + " " + hex(color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        record("fill " + at(x1, y1) + " " + at(x2, y2) + " " + hex(top) + ">" + hex(bottom));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        // The font and shadow flag are ignored; Minecraft draws a drop shadow when shadow is true.
        record("text \"" + text.getString() + "\" " + at(x, y) + " " + hex(color));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight, int color) {
        // The color argument is dropped here, so a tint that Minecraft's blit would apply never
        // appears in the record.
        blit(pipeline, texture, x, y, u, v, width, height, width, height, textureWidth, textureHeight);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int regionWidth, int regionHeight, int textureWidth,
                     int textureHeight, int color) {
        blit(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int regionWidth, int regionHeight, int textureWidth,
                     int textureHeight) {
        record("blit " + texture + " " + at(x, y) + " " + width + "x" + height + " from " + regionWidth + "x" + regionHeight);
    }
}
