/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/** A kind, a position, a facing and an optional custom name. */
public class Entity {
    private final String kind;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private Component customName;
    private Level level;

    public Entity(String kind) {
        this.kind = kind;
    }

    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    /**
     * Eye height is always 0.85 of the height here, so a player gets 1.53 rather than Minecraft's
     * 1.62.
     */
    public float getEyeHeight() {
        return getBbHeight() * 0.85f;
    }

    public float getBbHeight() {
        return switch (kind) {
            case "zombie" -> 1.95f;
            case "cow" -> 1.4f;
            default -> 1.8f;
        };
    }

    public double distanceToSqr(double px, double py, double pz) {
        return (x - px) * (x - px) + (y - py) * (y - py) + (z - pz) * (z - pz);
    }

    /**
     * Always false in this stub, whereas in Minecraft an invisibility effect makes it true.
     */
    public boolean isInvisible() {
        return false;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public BlockPos blockPosition() {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { this.customName = name; }
}
