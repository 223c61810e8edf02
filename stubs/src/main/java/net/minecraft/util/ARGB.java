/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    /** The colour with its alpha multiplied by {@code factor} (0..1). */
    public static int multiplyAlpha(int argb, float factor) {
        return (Math.round((argb >>> 24) * Mth.clamp(factor, 0f, 1f)) << 24) | (argb & 0xFFFFFF);
    }

    /** White with the given alpha (0..1). */
    public static int white(float alpha) {
        return (Math.round(Mth.clamp(alpha, 0f, 1f) * 255f) << 24) | 0xFFFFFF;
    }
}
