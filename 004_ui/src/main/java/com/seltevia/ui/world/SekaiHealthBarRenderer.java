/*
 * Registers a level-render callback that, each frame, scans the level's renderable entities and
 * draws a billboard HP bar above each one that passes the filters. A bar is drawn only for a
 * living player or enemy other than the local player, when the combat store marks it in combat, it
 * is alive and visible, it is within 24 blocks of the camera, and it is in the local player's line
 * of sight. drawBar builds a camera-facing, scaled pose and hands the quads to SekaiBillboardBar.
 */
package com.seltevia.ui.world;

import com.mojang.blaze3d.vertex.PoseStack;
import com.seltevia.ui.SekaiCombatStore;
import com.seltevia.ui.widget.SekaiWidgetColors;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Renders a compact, camera-facing HP bar over nearby <em>in-combat</em> hostile/player entities,
 * using the Fabric {@code AFTER_SOLID_FEATURES} hook + {@link SekaiBillboardBar}.
 */
public final class SekaiHealthBarRenderer {

    private static final double MAX = 24.0;
    private static final double MAX_SQ = MAX * MAX;
    private static final double NEAR = 8.0;
    private static final double NEAR_SQ = NEAR * NEAR;
    /**
     * Alpha is (MAX_SQ - dSq) / FADE_BAND, clamped. With MAX_SQ = 576, bars stay fully opaque up
     * to dSq 256 (16 blocks) and fade to zero at 24 blocks; at 20 blocks, (576 - 400) / 320 =
     * 0.55.
     */
    private static final double FADE_BAND = 320.0;

    /** Bar size in local units with the world scale below (40 units per block). */
    private static final float BAR_W = 28f;
    private static final float BAR_H = 4f;
    /** Local y of the bar's top edge (above a standing entity). */
    private static final float BAR_Y_OFFSET = -12f;

    private SekaiHealthBarRenderer() {}

    public static void register() {
        LevelRenderEvents.AFTER_SOLID_FEATURES.register(SekaiHealthBarRenderer::render);
    }

    public static void render(LevelRenderContext ctx) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        Camera cam = mc.gameRenderer.getMainCamera();
        Vec3 camPos = cam.position();
        Quaternionf cameraRot = cam.rotation();
        PoseStack ps = ctx.poseStack();
        MultiBufferSource.BufferSource buffers = ctx.bufferSource();

        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof LivingEntity le) || e == mc.player) continue;
            if (!(e instanceof Player || e instanceof Enemy)) continue;
            if (!SekaiCombatStore.isInCombat(le.getUUID())) continue;
            if (le.isDeadOrDying() || le.isInvisible() || le.isInvisibleTo(mc.player)) continue;

            // Distance is measured from the camera rather than the player, so third-person views
            // fade and cull bars differently.
            double dSq = le.distanceToSqr(camPos.x, camPos.y, camPos.z);
            if (dSq > MAX_SQ) continue;
            if (mc.options.hideGui && dSq > NEAR_SQ) continue; // drop far bars in clean screenshots
            if (!mc.player.hasLineOfSight(le)) continue; // hide behind solids (no x-ray)

            drawBar(ps, buffers, le, camPos, cameraRot, dSq);
        }
    }

    private static void drawBar(PoseStack ps, MultiBufferSource buffers, LivingEntity le, Vec3 camPos,
            Quaternionf cameraRot, double dSq) {
        double ax = le.getX() - camPos.x;
        // Anchors the bar half a block above the top of the bounding box. The position is made
        // camera-relative before translating.
        double ay = le.getY() + le.getBbHeight() + 0.5 - camPos.y;
        double az = le.getZ() - camPos.z;
        // The floor of 1 keeps a zero or negative max health from dividing by zero. The ratio is
        // not clamped here; the billboard clamps it to 0..1.
        float maxHp = Math.max(1f, le.getMaxHealth());
        float ratio = le.getHealth() / maxHp;
        float alphaMul = (float) clamp((MAX_SQ - dSq) / FADE_BAND, 0.0, 1.0);

        ps.pushPose();
        ps.translate((float) ax, (float) ay, (float) az);
        ps.mulPose(cameraRot); // face the camera
        // With y flipped, BAR_Y_OFFSET -12 puts the bar's top 0.3 blocks above the anchor, and
        // BAR_W 28 makes it 0.7 blocks wide.
        ps.scale(-0.025f, -0.025f, 0.025f); // 40 local units per block, y flipped to screen-down
        float x = -BAR_W / 2f;
        SekaiBillboardBar.render(ps.last(), buffers, x, BAR_Y_OFFSET, BAR_W, BAR_H, ratio,
                SekaiWidgetColors.hpTint(ratio), SekaiWidgetColors.BAR_TRACK_LIGHT, alphaMul);
        // Pairs with pushPose so the next entity starts from the unmodified stack.
        ps.popPose();
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
