/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
