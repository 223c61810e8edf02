/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.MapColor;

/** A block by name, its map colour and whether it blocks motion. */
public record BlockState(String name, MapColor mapColor, boolean blocksMotion) {
    public static final BlockState AIR = new BlockState("air", MapColor.NONE, false);
    private static final Map<String, BlockState> BY_NAME = Map.ofEntries(
            Map.entry("air", AIR),
            Map.entry("grass_block", new BlockState("grass_block", MapColor.GRASS, true)),
            Map.entry("dirt", new BlockState("dirt", MapColor.DIRT, true)),
            Map.entry("stone", new BlockState("stone", MapColor.STONE, true)),
            Map.entry("bedrock", new BlockState("bedrock", MapColor.STONE, true)),
            Map.entry("sand", new BlockState("sand", MapColor.SAND, true)),
            Map.entry("water", new BlockState("water", MapColor.WATER, false)),
            Map.entry("lava", new BlockState("lava", MapColor.FIRE, false)),
            Map.entry("oak_log", new BlockState("oak_log", MapColor.WOOD, true)),
            Map.entry("oak_planks", new BlockState("oak_planks", MapColor.WOOD, true)),
            Map.entry("oak_leaves", new BlockState("oak_leaves", MapColor.PLANT, true)),
            Map.entry("short_grass", new BlockState("short_grass", MapColor.PLANT, false)),
            Map.entry("glass", new BlockState("glass", MapColor.NONE, true)),
            Map.entry("snow_block", new BlockState("snow_block", MapColor.SNOW, true)));

    /** The named block, or null for an unknown name. */
    public static BlockState byName(String name) {
        return BY_NAME.get(name);
    }

    public boolean isAir() {
        return this == AIR;
    }

    public MapColor getMapColor(Level level, BlockPos pos) {
        return mapColor;
    }
}
