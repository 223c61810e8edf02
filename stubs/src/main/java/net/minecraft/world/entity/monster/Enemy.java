/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity.monster;

/** Marks a hostile mob, whether or not it is a Monster. */
public interface Enemy {
}
