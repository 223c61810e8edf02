package com.seltevia.ui.world;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevia.ui.widget.SekaiWidgetColors;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.ARGB;

/**
 * Shader-free, camera-facing world health bar. The host orients a {@link PoseStack.Pose} to the
 * camera; this draws four stacked quads: a drop shadow (slightly offset in z), a translucent track,
 * the proportional fill, and a glossy top highlight — covering nothing beyond the small bounding
 * rectangle.
 */
public final class SekaiBillboardBar {

    private static final float Z = 0.0f;
    private static final float Z_SHADOW = 0.01f;
    /**
     * Packed lightmap with block and sky light at maximum, so bars ignore world lighting.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;
    private static final int GLOSS = 0x33FFFFFF;

    private SekaiBillboardBar() {}

    /**
     * @param fillArgb  fill color (e.g. {@link SekaiWidgetColors#hpTint(float)})
     * @param trackArgb track/empty color
     * @param alphaMul  overall fade 0..1 (e.g. distance fade)
     */
    public static void render(PoseStack.Pose pose, MultiBufferSource buffers, float x, float y,
            float w, float h, float ratio, int fillArgb, int trackArgb, float alphaMul) {
        // Zero or negative size draws nothing, and no buffer is requested.
        if (w <= 0 || h <= 0) return;
        // Fade is clamped to 0..1; a fully faded bar returns before touching the buffer.
        float a = alphaMul < 0f ? 0f : (alphaMul > 1f ? 1f : alphaMul);
        if (a <= 0f) return;
        // Clamping keeps the fill inside the track, e.g. ratio 1.3 fills exactly w.
        float r = ratio < 0f ? 0f : (ratio > 1f ? 1f : ratio);
        VertexConsumer vc = buffers.getBuffer(RenderTypes.textBackgroundSeeThrough());

        // Shadow base alpha 0x40 is scaled by the fade and shifted one unit right and down.
        int shadow = ARGB.multiplyAlpha(SekaiWidgetColors.SHADOW_SOFT, a);
        quad(vc, pose, x + 1f, y + 1f, w, h, Z_SHADOW, shadow);
        quad(vc, pose, x, y, w, h, Z, ARGB.multiplyAlpha(trackArgb, a));
        if (r > 0f) {
            float fw = w * r;
            quad(vc, pose, x, y, fw, h, Z, ARGB.multiplyAlpha(fillArgb, a));
        }
        // Gloss covers the top 40% only on bars at least 2 units tall, e.g. h 4 gives a 1.6 unit
        // strip.
        if (h >= 2f) {
            quad(vc, pose, x, y, w, h * 0.4f, Z, ARGB.multiplyAlpha(GLOSS, a));
        }
    }

    private static void quad(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float w, float h,
            float emitZ, int argb) {
        float x2 = x + w;
        float y2 = y + h;
        vc.addVertex(pose, x, y2, emitZ).setColor(argb).setLight(FULL_BRIGHT);
        vc.addVertex(pose, x2, y2, emitZ).setColor(argb).setLight(FULL_BRIGHT);
        vc.addVertex(pose, x2, y, emitZ).setColor(argb).setLight(FULL_BRIGHT);
        vc.addVertex(pose, x, y, emitZ).setColor(argb).setLight(FULL_BRIGHT);
    }
}
