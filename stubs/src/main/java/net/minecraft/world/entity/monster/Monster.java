/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

/** A hostile mob (the stand-in's zombie). */
public class Monster extends LivingEntity implements Enemy {
    public Monster(String kind) {
        super(kind);
    }
}
