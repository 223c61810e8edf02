/*
 * Shows a full-screen, pannable and zoomable world map that does not pause the game. Each render
 * frame lays out the map area and applies any drag pan. It centres on the player's floored
 * position plus the pan, settles cave/surface mode through hysteresis and prepares the terrain
 * cache for the visible radius. It then gathers blips and hands everything to MinimapRenderer as a
 * rectangular view before drawing the title and footer. Mouse, scroll and key handlers change only
 * the zoom index and pan, which the next frame reads. The screen owns its TerrainCache and closes
 * it when removed.
 */
package com.seltevia.minimap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

public final class SekaiMapScreen extends Screen {
    /**
     * Created per screen and released in removed(), so each opening builds its own terrain
     * texture.
     */
    private final TerrainCache cache = new TerrainCache();

    /**
     * Indexes ZOOM_LEVELS. A lower index means larger pixels (zoomed in). Handlers keep it within
     * [0, length − 1].
     */
    private int zoomIndex = MinimapConfig.ZOOM_DEFAULT_INDEX;
    /**
     * Pan is in blocks relative to the player's floored X/Z, so 0,0 keeps the map centred on the
     * player.
     */
    private int panBlX = 0, panBlZ = 0;
    private MinimapMode mode = MinimapMode.SURFACE;
    /**
     * A one-element array lets applyHysteresis keep its streak count across frames.
     */
    private final int[] modeStreak = {0};
    private boolean dragging = false;
    /**
     * These are the mouse position and pan captured at press time. Each frame recomputes the pan
     * from them, so rounding never accumulates.
     */
    private double anchorMouseX, anchorMouseY;
    private int anchorPanX, anchorPanZ;

    public SekaiMapScreen() {
        super(Component.literal("2D세카이 지도"));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void removed() {
        // Releasing the cache here pairs with its creation in the field initializer.
        cache.close();
        super.removed();
    }

    @Override
    public boolean shouldCloseOnEsc() { return true; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx,
                                   int mouseX, int mouseY, float delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel world = mc.level;
        // Nothing, not even the backdrop, is drawn without a player and level.
        if (player == null || world == null) {
            return;
        }

        int width = this.width;
        int height = this.height;
        // A translucent full-screen backdrop behind the map.
        ctx.fill(0, 0, width, height, 0xD0_070910);

        int[][] ZOOMS = MinimapConfig.ZOOM_LEVELS;
        int cellPx = ZOOMS[zoomIndex][0];
        int bpc = ZOOMS[zoomIndex][1];

        int margin = 24;
        int titleH = 14, footerH = 22;
        int mapTop = margin + titleH;
        int mapBottom = height - margin - footerH;
        // The map fills the space between the title and footer bands. Each half-size is at least
        // 20px even on tiny windows.
        int mapHalfH = Math.max(20, (mapBottom - mapTop) / 2);
        int mapHalfW = Math.max(20, (width - margin * 2) / 2);
        int cx = width / 2;
        int cy = mapTop + mapHalfH;

        if (dragging) {
            // The mouse delta is converted to blocks (delta / cellPx × bpc) and subtracted, so the
            // terrain follows the cursor. Example: dragging 40px right at cellPx 2, bpc 1 lowers
            // panBlX by 20.
            panBlX = anchorPanX - (int) Math.round((mouseX - anchorMouseX) / cellPx * bpc);
            panBlZ = anchorPanZ - (int) Math.round((mouseY - anchorMouseY) / cellPx * bpc);
        }

        int centerX = Mth.floor(player.getX()) + panBlX;
        int centerZ = Mth.floor(player.getZ()) + panBlZ;
        int playerY = Mth.floor(player.getY());

        MinimapMode raw = MinimapMode.resolve(world, player);
        // The displayed mode flips only after the scanned mode differs for MODE_HYSTERESIS_TICKS
        // frames in a row.
        mode = MinimapMode.applyHysteresis(mode, raw, modeStreak);

        // Blocks spanned by the larger half-dimension plus one cell. Example: halfW 300, cellPx 2,
        // bpc 1 gives 150 + 1 = 151. The integer division happens before the multiply.
        int needHalf = Math.max(mapHalfW, mapHalfH) / cellPx * bpc + bpc;
        // 화면 영역 전체를 덮는 반경(블록)만큼 지형 캐시를 준비
        cache.ensure(world, centerX, centerZ, needHalf, bpc, false, 0, mode, playerY);

        // Radar distance is measured from the player, not the map centre, so the pan distance is
        // added. The factor 1.5 exceeds √2 to reach the corners. Example: needHalf 151, no pan
        // gives 226.5 + 16 = 242.5.
        double radarRange = needHalf * 1.5 + Math.hypot(panBlX, panBlZ) + 16;
        List<EntityRadar.Blip> blips = EntityRadar.collect(world, player, radarRange);

        // circular is false, so the renderer fills a rectangle and draws a rectangular border.
        MinimapRenderer.draw(ctx, mc.font, cache, centerX, centerZ,
                player.getX(), player.getZ(), player.getYRot(),
                cx, cy, mapHalfW, mapHalfH, cellPx, bpc, false, world.getGameTime(), blips);

        ctx.centeredText(mc.font, Component.literal("⚔ 2D세카이 지도"),
                width / 2, margin, MinimapConfig.FRAME_GOLD);

        int footY = height - margin - footerH + 4;
        ctx.fill(margin, footY - 3, width - margin, footY + 16, MinimapConfig.COORD_BG);
        // The biome is empty when unavailable, and then it is left out of the footer line.
        String biome = biomeName(world, player.blockPosition());
        // The left footer shows the map centre, the player's floored position, a cave tag in CAVE
        // mode and the biome.
        String left = "중심 X:" + centerX + "  Z:" + centerZ
                + "   내 위치 X:" + Mth.floor(player.getX())
                + " Y:" + playerY + " Z:" + Mth.floor(player.getZ())
                + (mode == MinimapMode.CAVE ? "  [지하]" : "")
                + (biome.isEmpty() ? "" : "   " + biome);
        ctx.text(mc.font, Component.literal(left), margin + 4, footY, MinimapConfig.COORD_TEXT, true);
        String right = "줌 " + (zoomIndex + 1) + "/" + ZOOMS.length
                + "   스크롤=줌  드래그/방향키=이동  Space=내 위치  ESC/M=닫기";
        int rw = mc.font.width(right);
        // Right-aligned by measuring the text width against the right margin.
        ctx.text(mc.font, Component.literal(right), width - margin - 4 - rw, footY, MinimapConfig.COORD_TEXT, true);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only the left button starts a drag. Other buttons go to the default handling.
        if (click.button() == 0) {
            dragging = true;
            anchorMouseX = click.x();
            anchorMouseY = click.y();
            anchorPanX = panBlX;
            anchorPanZ = panBlZ;
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Ending the drag freezes the pan at its last computed value.
        if (click.button() == 0) dragging = false;
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling up zooms in and down zooms out, clamped at both ends. A zero amount changes
        // nothing, but the event is always consumed.
        if (verticalAmount > 0) {
            zoomIndex = Math.max(0, zoomIndex - 1);
        } else if (verticalAmount < 0) {
            zoomIndex = Math.min(MinimapConfig.ZOOM_LEVELS.length - 1, zoomIndex + 1);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int key = input.key();
        int cellPx = MinimapConfig.ZOOM_LEVELS[zoomIndex][0];
        int bpc = MinimapConfig.ZOOM_LEVELS[zoomIndex][1];
        // One arrow press pans a quarter of the half-screen in blocks, with a minimum of 1.
        // Example: width 800, cellPx 2, bpc 1 gives 800/2/2 × 1/4 = 50. It uses the whole window,
        // not the map area.
        int step = Math.max(1, Math.max(width, height) / 2 / cellPx * bpc / 4);

        if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_M) {
            onClose();
            return true;
        }
        // Clearing the pan re-centres on the player.
        if (key == GLFW.GLFW_KEY_SPACE) {
            panBlX = 0;
            panBlZ = 0;
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT)  { panBlX -= step; return true; }
        if (key == GLFW.GLFW_KEY_RIGHT) { panBlX += step; return true; }
        if (key == GLFW.GLFW_KEY_UP)    { panBlZ -= step; return true; }
        if (key == GLFW.GLFW_KEY_DOWN)  { panBlZ += step; return true; }
        // + or = zooms in and − zooms out, with the same clamping as scrolling.
        if (key == GLFW.GLFW_KEY_EQUAL || key == GLFW.GLFW_KEY_KP_ADD) {
            zoomIndex = Math.max(0, zoomIndex - 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_MINUS || key == GLFW.GLFW_KEY_KP_SUBTRACT) {
            zoomIndex = Math.min(MinimapConfig.ZOOM_LEVELS.length - 1, zoomIndex + 1);
            return true;
        }
        return super.keyPressed(input);
    }

    /**
     * Takes the biome key's path with underscores turned to spaces, so "dark_forest" becomes "dark
     * forest". An unregistered key or any exception gives an empty string.
     */
    private static String biomeName(ClientLevel world, BlockPos pos) {
        try {
            return world.getBiome(pos).unwrapKey()
                    .map(k -> k.identifier().getPath().replace('_', ' '))
                    .orElse("");
        } catch (Exception ignored) {
            return "";
        }
    }
}
