/*
 * Bakes one 36×36 sprite for each of the twelve node-state and badge pairs and draws them centred
 * on a point. ensureBaked must run before blit: it fills each pixel image with a glow, a disc,
 * frame rings and a badge dot, then registers it with the texture manager and uploads it. The ids
 * and textures arrays, indexed by key, are the shared state between baking, drawing and close.
 * After close, the next ensureBaked bakes again under a new batch number.
 */
package com.seltevia.ui.widget;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

/**
 * Заранее отрисованные спрайты узлов дерева навыков: по одной текстуре 36×36 на каждую пару
 * «состояние узла × тип бейджа». Круги рисуются построчно в {@link NativeImage} и регистрируются
 * как динамические текстуры; {@link #close()} их освобождает.
 */
public final class SekaiSkillNodeSprite {

    private SekaiSkillNodeSprite() {}

    /** Диаметр круга узла в пикселях. */
    public static final int NODE_SIZE = 28;

    /** Отступ вокруг узла. */
    public static final int PAD = 4;

    /** Сторона текстуры спрайта: узел плюс запас под свечение. */
    public static final int TEX = 36;

    private static final int NODE_HALF = NODE_SIZE / 2;
    private static final int BADGE_ACTIVE = 0xFF7BB8E8;
    private static final int BADGE_PASSIVE = 0xFF8FD9A8;
    private static final int BADGE_ULTIMATE = 0xFFFFC97A;

    /**
     * Twelve slots, three badges per state; a null id means that pair failed to bake and is
     * skipped when drawing.
     */
    private static final Identifier[] ids = new Identifier[NodeState.values().length * BadgeType.values().length];
    private static final DynamicTexture[] textures = new DynamicTexture[ids.length];
    private static boolean baked = false;
    /**
     * Grows once per bake run, so each run's texture names differ from those of earlier runs.
     */
    private static int seq = 0;

    public enum NodeState { LOCKED, LEARNABLE, LEARNED, MAXED }
    public enum BadgeType { ACTIVE, PASSIVE, ULTIMATE }

    private static int key(NodeState s, BadgeType b) {
        // Row-major index, for example LEARNED (ordinal 2) with PASSIVE (ordinal 1) gives 2 × 3 +
        // 1 = 7.
        return s.ordinal() * BadgeType.values().length + b.ordinal();
    }

    /** Рисует спрайт с центром в (cx, cy); левый верхний угол = cx − TEX/2. */
    public static void blit(GuiGraphicsExtractor ctx, int cx, int cy, NodeState state, BadgeType badge) {
        Identifier id = ids[key(state, badge)];
        if (id == null) return;
        // With TEX 36, a centre of (100, 50) puts the sprite's top-left corner at (82, 32), drawn
        // one texel per pixel.
        ctx.blit(RenderPipelines.GUI_TEXTURED, id, cx - TEX / 2, cy - TEX / 2, 0, 0, TEX, TEX, TEX, TEX, TEX, TEX);
    }

    public static void ensureBaked() {
        if (baked) return;
        // Set before baking, so pairs that fail stay empty and are not retried until close resets
        // the flag.
        baked = true;
        final int batch = seq++;
        for (NodeState s : NodeState.values()) {
            for (BadgeType b : BadgeType.values()) bakeOne(s, b, batch);
        }
    }

    private static void bakeOne(NodeState state, BadgeType badge, int batch) {
        final int k = key(state, badge);
        final DynamicTexture tex = new DynamicTexture(() -> "sekai-ui/skill-node-" + batch + "-" + k, TEX, TEX, false);
        final NativeImage img = tex.getPixels();
        if (img == null) { tex.close(); return; }
        // Clears every pixel to fully transparent, so blend starts from an empty background.
        for (int yy = 0; yy < TEX; yy++) {
            for (int xx = 0; xx < TEX; xx++) img.setPixel(xx, yy, 0);
        }

        final int cx = TEX / 2, cy = TEX / 2, r = NODE_HALF;
        final boolean learned = state == NodeState.LEARNED || state == NodeState.MAXED;
        final boolean learnable = state == NodeState.LEARNABLE;
        final boolean active = learned || learnable;

        // Only learnable nodes get a glow of radius 17 around centre 18. Its three-pixel ring
        // reaches the texture edge, and blend clips the pixels past it.
        if (learnable) {
            fillCircle(img, cx, cy, r + 3, SekaiWidgetColors.NODE_GLOW_LEARNABLE);
            drawRing(img, cx, cy, r + 3, SekaiWidgetColors.NODE_GLOW_LEARNABLE);
        }
        fillCircle(img, cx, cy, r, active ? SekaiWidgetColors.NODE_BG_ACTIVE : SekaiWidgetColors.NODE_BG_LOCKED);
        int frame = switch (state) {
            case LOCKED -> SekaiWidgetColors.NODE_FRAME_LOCKED;
            case LEARNABLE -> SekaiWidgetColors.NODE_FRAME_LEARNABLE;
            case LEARNED -> SekaiWidgetColors.NODE_FRAME_LEARNED;
            case MAXED -> SekaiWidgetColors.NODE_FRAME_MAXED;
        };
        drawRing(img, cx, cy, r, frame);
        // Second, dimmed ring one pixel inside the frame, giving it depth.
        drawRing(img, cx, cy, r - 1, SekaiWidgetColors.dim(frame, 0.7f));

        // The badge centre sits 3 pixels in from the disc's bounding corner; with r 14 that is (7,
        // 7), top-left.
        int bcx = cx - r + 3, bcy = cy - r + 3;
        fillCircle(img, bcx, bcy, 3, badgeColor(badge));
        drawRing(img, bcx, bcy, 3, 0x66FFFFFF);

        final Identifier texId = Identifier.fromNamespaceAndPath("sekai-ui",
            "skill_node_" + batch + "_" + k);
        try {
            // Upload and storing the id happen only after a successful register.
            Minecraft.getInstance().getTextureManager().register(texId, tex);
        } catch (RuntimeException e) {
            tex.close(); // ids[k] остаётся null → blit() ничего не рисует.
            return;
        }
        tex.upload();
        textures[k] = tex;
        ids[k] = texId;
    }

    public static void close() {
        TextureManager tm = Minecraft.getInstance().getTextureManager();
        for (int i = 0; i < ids.length; i++) {
            // Registered textures are given back through the texture manager.
            if (ids[i] != null) tm.release(ids[i]);
            else if (textures[i] != null) textures[i].close();
            ids[i] = null;
            textures[i] = null;
        }
        // Lets the next ensureBaked rebuild every sprite.
        baked = false;
    }

    private static void fillCircle(NativeImage img, int cx, int cy, int r, int argb) {
        if (r <= 0) return;
        for (int dy = -r; dy <= r; dy++) {
            // Half-width of each row, for example r 14: dy 0 gives 14, a 29-pixel span; dy ±14
            // gives 0, one pixel.
            int dx = (int) Math.floor(Math.sqrt((double) r * r - (double) dy * dy));
            int py = cy + dy;
            for (int px = cx - dx; px <= cx + dx; px++) blend(img, px, py, argb);
        }
    }

    private static void drawRing(NativeImage img, int cx, int cy, int radius, int argb) {
        if (radius <= 0) return;
        // 180 sample points, one every 2 degrees, each stamped with a 3×3 block. Stamps overlap,
        // so translucent colours build up more opacity where they meet.
        for (int a = 0; a < 360; a += 2) {
            double rad = Math.toRadians(a);
            int rx = (int) Math.round(Math.cos(rad) * radius);
            int ry = (int) Math.round(Math.sin(rad) * radius);
            for (int oy = -1; oy <= 1; oy++) {
                for (int ox = -1; ox <= 1; ox++) blend(img, cx + rx + ox, cy + ry + oy, argb);
            }
        }
    }

    private static void blend(NativeImage img, int x, int y, int srcArgb) {
        // Clips to the texture, so circles near the edge may be partly outside it.
        if (x < 0 || y < 0 || x >= TEX || y >= TEX) return;
        int sa = (srcArgb >>> 24) & 0xFF;
        if (sa == 0) return;
        int sr = (srcArgb >> 16) & 0xFF, sg = (srcArgb >> 8) & 0xFF, sb = srcArgb & 0xFF;
        // Fully opaque source just replaces the pixel.
        if (sa == 255) { img.setPixel(x, y, srcArgb); return; }
        int dst = img.getPixel(x, y);
        int da = (dst >>> 24) & 0xFF, dr = (dst >> 16) & 0xFF, dg = (dst >> 8) & 0xFF, db = dst & 0xFF;
        int ia = 255 - sa;
        // Integer source-over blending in straight alpha: the destination colour is weighted by its
        // own alpha, and the sum is divided by the output alpha. With sa = 128: over a clear pixel
        // oa = 128 and the source colour is kept; over an opaque pixel oa = 128 + 127 = 255.
        int dw = (da * ia) / 255;
        // sa is at least 1 here, so oa is never zero in the divisions below.
        int oa = sa + dw;
        int or = (sr * sa + dr * dw) / oa;
        int og = (sg * sa + dg * dw) / oa;
        int ob = (sb * sa + db * dw) / oa;
        img.setPixel(x, y, (oa << 24) | (or << 16) | (og << 8) | ob);
    }

    private static int badgeColor(BadgeType b) {
        return switch (b) {
            case ACTIVE -> BADGE_ACTIVE;
            case PASSIVE -> BADGE_PASSIVE;
            case ULTIMATE -> BADGE_ULTIMATE;
        };
    }

    /**
     * Бейдж узла по типу навыка (без учёта регистра); null и неизвестные типы дают ACTIVE.
     */
    public static BadgeType badgeOf(String skillType) {
        // Null becomes the empty string and falls to the default. Matching uses uppercase in the
        // root locale, so "passive" gives PASSIVE.
        return switch ((skillType == null ? "" : skillType.toUpperCase(Locale.ROOT))) {
            case "ULTIMATE" -> BadgeType.ULTIMATE;
            case "PASSIVE" -> BadgeType.PASSIVE;
            default -> BadgeType.ACTIVE; // ACTIVE и все прочие
        };
    }
}
