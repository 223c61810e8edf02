/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    private float health = 20f;

    public LivingEntity(String kind) {
        super(kind);
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = health; }

    public float getMaxHealth() {
        return 20f;
    }
}
