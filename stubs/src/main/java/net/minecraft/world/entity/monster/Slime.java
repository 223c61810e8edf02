/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

/** A hostile mob that is not a Monster (the stand-in's slime). */
public class Slime extends LivingEntity implements Enemy {
    public Slime() {
        super("slime");
    }
}
