package com.seltevia.minimap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * 플레이어 주변 지형을 DynamicTexture 로 굽는 캐시.
 *
 * 텍셀 하나 = step 블록. 색은 블록의 MapColor 에 북쪽 이웃과의 높이차 음영(높으면 밝게,
 * 낮으면 어둡게, 같으면 살짝 어둡게)을 곱한다. 원형 모드면 반경 밖 텍셀은 투명으로 채운다.
 * Mode 가 CAVE 면 각 column 에서 플레이어 Y+4 ~ Y-16 범위의 가장 위 막힌(blocksMotion) 블록을,
 * SURFACE 면 월드 표면 높이의 블록을 쓴다.
 */
public final class TerrainCache {

    /** 텍스처 리소스 — close() 에서 해제. */
    private net.minecraft.client.renderer.texture.DynamicTexture texture;
    private Identifier textureId;

    /** 텍스처 픽셀→월드 매핑. worldX = originX + px*step. */
    private int originX, originZ;
    private int side;
    private int step = 1;

    private int lastCenterX = Integer.MIN_VALUE;
    private int lastCenterZ = Integer.MIN_VALUE;
    private int lastSide = -1;
    private int lastStep = -1;
    private int lastMaskPx = Integer.MIN_VALUE;
    private long lastBuildMs = 0L;
    private boolean lastCircular;
    /** 마지막으로 빌드한 view 모드. SURFACE↔CAVE 전환 시 재빌드. */
    private MinimapMode lastMode = null;
    /** 마지막 빌드 시점의 플레이어 Y — 바뀌면 재빌드한다. */
    private int lastPlayerY = Integer.MIN_VALUE;

    /**
     * Not reset per instance, so each cache gets its own texture name and never overwrites another
     * cache's texture.
     */
    private static int seq = 0;
    private final int id = seq++;

    /**
     * @param half 텍스처 반경(블록).
     * @param step 해상도(블록/텍셀).
     * @param circular 원형 마스크 여부 — 반경 밖 텍셀은 투명.
     * @param mode SURFACE(평소)|CAVE(동굴 면 모드). CAVE 면 playerY 기준 막힌 면을 탐색.
     * @param playerY 플레이어 Y — CAVE 면 탐색 기준(Y+4 부터 Y-16 까지).
     */
    public void ensure(Level world, int centerX, int centerZ, int half, int step, boolean circular, int maskPx,
                MinimapMode mode, int playerY) {
        if (step < 1) step = 1;
        // 가장자리 한 텍셀 여유를 둔다.
        int pxHalf = Math.floorDiv(half, step) + 1;
        // 텍스처 반경 상한.
        if (pxHalf > MinimapConfig.MAX_TEXTURE_PX_HALF) pxHalf = MinimapConfig.MAX_TEXTURE_PX_HALF;
        final int needSide = pxHalf * 2 + 1;

        final long now = System.currentTimeMillis();

        final boolean moved = centerX != lastCenterX || centerZ != lastCenterZ;
        final boolean stale = now - lastBuildMs > MinimapConfig.MAX_STALE_MS;
        final boolean throttleOk = now - lastBuildMs > MinimapConfig.REBUILD_MS; // 이동에 의한 재빌드 최소 간격
        // 모드나 플레이어 Y 가 바뀌면 즉시 재빌드.
        final boolean vertChanged = mode != lastMode
            || playerY != lastPlayerY;
        // Changes in size, step, mask, mode or Y rebuild at once. Movement alone rebuilds at most
        // every 350 ms. A texture older than 3 s is rebuilt even when standing still.
        final boolean rebuild = texture == null || needSide != lastSide || step != lastStep
            || circular != lastCircular || maskPx != lastMaskPx || vertChanged
            || stale || (moved && throttleOk);
        if (!rebuild) return;

        build(world, centerX, centerZ, pxHalf, step, circular, maskPx, mode, playerY);

        // These are stored even if build bailed out. The texture is then still null, so the next
        // call rebuilds anyway.
        lastCenterX = centerX;
        lastCenterZ = centerZ;
        lastSide = needSide;
        lastStep = step;
        lastCircular = circular;
        lastMaskPx = maskPx;
        lastMode = mode;
        lastPlayerY = playerY;
        lastBuildMs = now;
    }

    public Identifier textureId() { return textureId; }
    public int side() { return side; }
    public int step() { return step; }
    public int originX() { return originX; }
    public int originZ() { return originZ; }

    /**
     * A registered texture is freed through the texture manager, which also closes it. Only an
     * unregistered texture is closed here directly.
     */
    public void close() {
        if (texture == null) return;
        if (textureId != null) {
            Minecraft.getInstance().getTextureManager().release(textureId);
        } else {
            texture.close();
        }
        texture = null;
        textureId = null;
    }

    /** 크기가 바뀌면 텍스처를 새로 등록하고, 모든 텍셀을 샘플링해 업로드한다. */
    private void build(Level world, int centerX, int centerZ, int pxHalf, int newStep,
                       boolean circular, int maskPx, MinimapMode mode, int playerY) {
        step = newStep;
        final int newSide = pxHalf * 2 + 1;
        originX = centerX - pxHalf * step;
        originZ = centerZ - pxHalf * step;

        // The texture is only replaced when the side changes. Otherwise its pixels are overwritten
        // in place.
        if (texture == null || side != newSide) {
            close();
            side = newSide;
            final var tex = new net.minecraft.client.renderer.texture.DynamicTexture(
                () -> "sekai-minimap/terrain-" + id, side, side, false);
            final Identifier texId = Identifier.fromNamespaceAndPath(SekaiMinimapClient.MOD_ID, "terrain_" + id);
            try {
                Minecraft.getInstance().getTextureManager().register(texId, tex);
            } catch (RuntimeException e) {
                // 등록 실패 시 이번 빌드는 건너뛰고 다음 호출에서 다시 시도한다.
                tex.close();
                texture = null;
                textureId = null;
                SekaiMinimapClient.LOGGER.warn("[{}] terrain 텍스처 register 실패 — 이번 프레임 미니맵 미표시, 다음 프레임 재시도", SekaiMinimapClient.MOD_ID, e);
                return;
            }
            texture = tex;
            textureId = texId;
        }

        final var img = texture.getPixels();
        if (img == null) return;

        // With maskPx 27 and pxHalf 31, maskR is 27 and maskR2 is 27.5² = 756.25. Texels past that
        // stay transparent, including the outer 4-texel ring.
        final double maskR = circular && maskPx > 0 ? Math.min(maskPx, pxHalf) : pxHalf;
        // 중심 텍셀과의 거리가 maskR+0.5 를 넘으면 투명.
        final double maskR2 = (maskR + 0.5) * (maskR + 0.5);
        final int h = side / 2;

        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int lz = 0; lz < side; lz++) {
            final int wz = originZ + lz * step;
            for (int lx = 0; lx < side; lx++) {
                if (circular) {
                    final int ddx = lx - h, ddz = lz - h;
                    if (ddx * ddx + ddz * ddz > maskR2) { img.setPixel(lx, lz, 0); continue; } // 원 밖
                }
                final int wx = originX + lx * step;
                // The arithmetic shift floors, so negative block coordinates map to the right
                // chunk.
                if (!world.hasChunk(wx >> 4, wz >> 4)) {
                    img.setPixel(lx, lz, MinimapConfig.BG_DARK);    // 미로드 청크
                    continue;
                }
                final long sample = sampleColumn(world, pos, wx, wz, mode, playerY);
                final int base = (int) (sample >>> 32);
                // A zero colour in the high half means no usable block. It is drawn like an
                // unloaded chunk.
                if (base == 0) {                                    // 막힌 column 없음 = void
                    img.setPixel(lx, lz, MinimapConfig.BG_DARK);
                    continue;
                }
                final int topY = (int) sample;

                // 북쪽(wz-step) column 과 높이 비교로 음영을 정한다.
                double mulF = MinimapConfig.SHADE_FLAT;
                // A second column sample per texel, taken only if the northern chunk is loaded.
                // Otherwise the default 0.86 is used.
                if (world.hasChunk(wx >> 4, (wz - step) >> 4)) {
                    final long nSample = sampleColumn(world, pos, wx, wz - step, mode, playerY);
                    final int nBase = (int) (nSample >>> 32);
                    if (nBase != 0) {
                        final int nTopY = (int) nSample;
                        if (topY > nTopY) mulF = MinimapConfig.SHADE_HIGH;// 북쪽보다 높음 (밝음)
                        else if (topY < nTopY) mulF = MinimapConfig.SHADE_LOW;// 북쪽보다 낮음 (어두움)
                    }
                }
                // 높이가 같거나 북쪽 정보가 없으면 0.86 으로 살짝 어둡게.
                final int r = clamp((int) (((base >> 16) & 0xFF) * mulF));
                final int g = clamp((int) (((base >> 8) & 0xFF) * mulF));
                final int b = clamp((int) ((base & 0xFF) * mulF));
                img.setPixel(lx, lz, 0xFF000000 | (r << 16) | (g << 8) | b);
            }
        }
        texture.upload();
    }

    /** SURFACE: WORLD_SURFACE heightmap; CAVE: 플레이어 Y+4 ~ Y-16 범위에서 map 색이
     * 있는 가장 위 막힌 블록을 찾는다. packed long = {high 32 bits: 색, low 32 bits: topY}. */
    private long sampleColumn(Level world, BlockPos.MutableBlockPos pos, int wx, int wz,
                              MinimapMode mode, int playerY) {
        // CAVE scans 21 blocks from Y+4 down to Y-16. Air, blocks that don't block motion and
        // blocks with map colour 0 are skipped.
        if (mode == MinimapMode.CAVE) {
            final int topScan = playerY + MinimapConfig.CAVE_SCAN_UP;
            final int botScan = playerY - MinimapConfig.CAVE_SCAN_DOWN;
            for (int y = topScan; y >= botScan; y--) {
                pos.set(wx, y, wz);
                final BlockState s = world.getBlockState(pos);
                if (s.isAir()) continue;
                if (!s.blocksMotion()) continue;
                final int col = s.getMapColor(world, pos).col;
                if (col == 0) continue;
                return pack(col, y);
            }
            // 범위 안에 막힌 블록이 없으면 void.
            return pack(0, 0);
        }
        // WORLD_SURFACE gives the Y just above the top block, which is why topY-1 is read below.
        int topY = world.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
        // Under a roof or mountain far overhead, the scan starts from playerY+24. Here stopTop
        // always equals playerY+24.
        if (topY > playerY + MinimapConfig.SURFACE_CEILING) {
            // 표면이 플레이어보다 24칸 넘게 위면 playerY+24 ~ playerY-16 에서 막힌 블록을 찾는다.
            final int stopTop = Math.min(topY, playerY + MinimapConfig.SURFACE_CEILING);
            int foundY = Integer.MIN_VALUE;
            for (int y = stopTop; y >= playerY - MinimapConfig.CAVE_SCAN_DOWN; y--) {
                pos.set(wx, y, wz);
                final BlockState s = world.getBlockState(pos);
                if (s.isAir()) continue;
                if (s.blocksMotion()) { foundY = y; break; }
            }
            if (foundY == Integer.MIN_VALUE) return pack(0, 0);
            // The +1 restores the heightmap convention, so the read below lands on the found
            // block.
            topY = foundY + 1;
        }
        pos.set(wx, topY - 1, wz);
        final BlockState state = world.getBlockState(pos);
        final int base = state.getMapColor(world, pos).col;
        return pack(base, topY);
    }

    private static long pack(int color, int height) {
        // Masking stops a negative height from sign-extending over the colour bits. Casting back
        // to int restores the negative Y.
        return ((long) color << 32) | (height & 0xFFFFFFFFL);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
