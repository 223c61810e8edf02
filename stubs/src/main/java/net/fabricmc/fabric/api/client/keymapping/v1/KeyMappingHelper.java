/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    /** Mappings are listed from their constructor; registering hands the same mapping back. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        return mapping;
    }
}
