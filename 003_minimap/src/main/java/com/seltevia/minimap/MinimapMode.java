package com.seltevia.minimap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public enum MinimapMode {
    /** 지표 — 하늘이 보이거나 머리 위에 천장이 없음 */
    SURFACE,
    /** 지하 — 머리 위에 단단한 천장이 있음 */
    CAVE;

    public static MinimapMode resolve(Level world, Player player) {
        if (world == null || player == null) {
            return SURFACE;
        }
        int px = Mth.floor(player.getX());
        int pz = Mth.floor(player.getZ());
        int eyeY = Mth.floor(player.getEyeY());
        BlockPos head = new BlockPos(px, eyeY, pz);
        if (world.canSeeSky(head)) {
            return SURFACE;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dy = MinimapConfig.ROOF_SCAN_START; dy <= MinimapConfig.ROOF_SCAN_UP; dy++) {
            pos.set(px, eyeY + dy, pz);
            if (isSolidRoof(world, pos)) {
                return CAVE;
            }
        }
        return SURFACE;
    }

    /**
     * current에서 scanned로 전이하려면 연속 MODE_HYSTERESIS_TICKS RENDER 프레임 동안 scanned가
     * 유지되어야 한다. streakRef[0]은 프레임 간 유지되는 개수를 저장한다.
     */
    public static MinimapMode applyHysteresis(MinimapMode current,
                                              MinimapMode scanned,
                                              int[] streakRef) {
        if (scanned == current) {
            streakRef[0] = 0;
            return current;
        }
        streakRef[0]++;
        if (streakRef[0] >= MinimapConfig.MODE_HYSTERESIS_TICKS) {
            streakRef[0] = 0;
            return scanned;
        }
        return current;
    }

    /**
     * 공기가 아니고 이동을 막는 블록이면 천장으로 본다.
     */
    private static boolean isSolidRoof(Level world, BlockPos pos) {
        BlockState s = world.getBlockState(pos);
        if (s.isAir()) {
            return false;
        }
        return s.blocksMotion();
    }
}
