/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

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

    public boolean isDeadOrDying() {
        return health <= 0f;
    }

    public boolean isInvisibleTo(Player viewer) {
        return isInvisible();
    }

    /** No block that blocks motion between the two eyes (sampled every 0.1 block). */
    public boolean hasLineOfSight(Entity other) {
        double dx = other.getX() - getX();
        double dy = other.getEyeY() - getEyeY();
        double dz = other.getZ() - getZ();
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 10);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = new BlockPos(Mth.floor(getX() + dx * t), Mth.floor(getEyeY() + dy * t), Mth.floor(getZ() + dz * t));
            if (level().getBlockState(pos).blocksMotion()) return false;
        }
        return true;
    }
}
