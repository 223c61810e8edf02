/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A block grid: flat ground (grass at y 64, dirt to 61, stone down to bedrock at -64) with the
 * blocks that were set on top of it. Every chunk counts as loaded.
 */
public class Level {
    public static final int MIN_Y = -64;
    public static final int GROUND_Y = 64;

    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private long gameTime;

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    private static BlockState ground(int y) {
        if (y > GROUND_Y || y < MIN_Y) return BlockState.AIR;
        if (y == GROUND_Y) return BlockState.byName("grass_block");
        if (y >= GROUND_Y - 3) return BlockState.byName("dirt");
        return BlockState.byName(y == MIN_Y ? "bedrock" : "stone");
    }

    public BlockState getBlockState(BlockPos pos) {
        TreeMap<Integer, BlockState> set = columns.get(column(pos.getX(), pos.getZ()));
        BlockState s = set == null ? null : set.get(pos.getY());
        return s != null ? s : ground(pos.getY());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        columns.computeIfAbsent(column(pos.getX(), pos.getZ()), k -> new TreeMap<>()).put(pos.getY(), state);
    }

    /** One above the highest non-air block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> set = columns.get(column(x, z));
        int top = set == null || set.isEmpty() ? GROUND_Y : Math.max(GROUND_Y, set.lastKey());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = top; y >= MIN_Y; y--) {
            if (!getBlockState(pos.set(x, y, z)).isAir()) return y + 1;
        }
        return MIN_Y;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }
}
