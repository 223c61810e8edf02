/*
 * Client-only minimap setup: it registers two key mappings, a HUD element and an end-of-tick
 * handler. The tick handler opens the full map, toggles the minimap, smooths the surface/cave mode
 * and refreshes the radar blips. The HUD renderer reads that mode and the cached blips on every
 * frame. It refreshes the shared terrain texture before drawing the circle and a coordinate label.
 */
package com.seltevia.minimap;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 2D세카이: RPG 미니맵 (클라이언트 전용).
 * - 우상단 원형 미니맵 + 좌표 표시.
 * - M: 전체 맵(SekaiMapScreen), N: 미니맵 표시 토글.
 */
public final class SekaiMinimapClient implements ClientModInitializer {

    public static final String MOD_ID = "sekai-minimap";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(MOD_ID, "main"));

    private final TerrainCache hudCache = new TerrainCache();

    private KeyMapping openMapKey;
    private KeyMapping toggleKey;
    private boolean enabled = true;
    private List<EntityRadar.Blip> cachedHudBlips = List.of();

    private MinimapMode mode = MinimapMode.SURFACE;
    /**
     * A one-element array lets applyHysteresis update this streak count in place, so it persists
     * between ticks alongside mode.
     */
    private final int[] modeStreak = {0};

    @Override
    public void onInitializeClient() {
        openMapKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-minimap.open_map", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, CATEGORY));
        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-minimap.toggle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY));

        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath(MOD_ID, "minimap"), this::renderHud);

        ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);

        LOGGER.info("[{}] 2D세카이 RPG 미니맵 초기화 완료 (client-only, M=전체맵 / N=토글)", MOD_ID);
    }

    // ----------------------------------------------------------- HUD

    private void renderHud(GuiGraphicsExtractor ctx, DeltaTracker tick) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        if (mc.options.hideGui) return;
        // The HUD stays hidden while the full map screen is open, so the two views never draw at
        // once.
        if (mc.screen instanceof SekaiMapScreen) return;

        final LocalPlayer player = mc.player;
        int scaledW = mc.getWindow().getGuiScaledWidth();
        int radius = MinimapConfig.HUD_RADIUS;
        // The circle sits in the top-right corner. For example, width 480, margin 4 and radius 32
        // give a centre of (444, 36).
        int cx = scaledW - MinimapConfig.HUD_MARGIN - radius;
        int cy = MinimapConfig.HUD_MARGIN + radius;
        int maskPx = 27;

        final int playerY = Mth.floor(player.getY());
        // ensure rebuilds the texture only when a key input changes or the throttle allows it, so
        // this call is cheap on most frames. The half-size covers the 27-texel mask plus slack.
        hudCache.ensure(mc.level, Mth.floor(player.getX()), Mth.floor(player.getZ()),
                maskPx + MinimapConfig.HUD_MASK_SLACK_PX, MinimapConfig.HUD_BLOCKS_PER_CELL, true, maskPx, mode, playerY);

        MinimapRenderer.draw(ctx, mc.font, hudCache,
                player.getX(), player.getZ(),
                player.getX(), player.getZ(), player.getYRot(),
                cx, cy, radius, radius, MinimapConfig.HUD_CELL_PX, MinimapConfig.HUD_BLOCKS_PER_CELL, true,
                mc.level.getGameTime(), cachedHudBlips);

        String coord = "X:" + Mth.floor(player.getX())
                + " Y:" + playerY
                + " Z:" + Mth.floor(player.getZ())
                + (mode == MinimapMode.CAVE ? "  [지하]" : "");
        int tw = mc.font.width(coord);
        // The label sits 3 px below the circle. Its backdrop spans 3 px beyond the text on each
        // side, from 2 px above to 10 px below the baseline.
        int ty = cy + radius + 3;
        ctx.fill(cx - tw / 2 - 3, ty - 2, cx + tw / 2 + 3, ty + 10, MinimapConfig.COORD_BG);
        ctx.centeredText(mc.font, Component.literal(coord), cx, ty, MinimapConfig.COORD_TEXT);
    }

    // ----------------------------------------------------------- tick

    private void onEndTick(Minecraft client) {
        // The loop drains every queued click. Clicks made with no world loaded, or while the map
        // is already open, are discarded rather than kept.
        while (openMapKey.consumeClick()) {
            if (client.level == null || client.player == null) continue;
            if (client.screen instanceof SekaiMapScreen) continue;
            client.setScreen(new SekaiMapScreen());
        }
        // Each queued press flips the flag, so two presses in one tick leave it unchanged.
        while (toggleKey.consumeClick()) {
            enabled = !enabled;
            LOGGER.info("[{}] 미니맵 표시 {}", MOD_ID, enabled ? "ON" : "OFF");
        }
        // Mode and blips are recomputed once per tick rather than per frame. renderHud only reads
        // the results.
        if (enabled && client.level != null && client.player != null) {
            MinimapMode raw = MinimapMode.resolve(client.level, client.player);
            mode = MinimapMode.applyHysteresis(mode, raw, modeStreak);
            double radarRange = 24.0;
            cachedHudBlips = EntityRadar.collect(client.level, client.player, radarRange);
        } else if (!enabled && !cachedHudBlips.isEmpty()) {
            cachedHudBlips = List.of();
        }
    }
}
