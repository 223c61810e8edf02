/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    /** White with the given alpha (0..1). */
    public static int white(float alpha) {
        return (Math.round(Mth.clamp(alpha, 0f, 1f) * 255f) << 24) | 0xFFFFFF;
    }
}
