/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** First person: at the player's eyes, turned by the player's yaw. */
public class Camera {
    private final Minecraft minecraft;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Vec3 position() {
        var p = minecraft.player;
        return p == null ? new Vec3(0, 0, 0) : new Vec3(p.getX(), p.getEyeY(), p.getZ());
    }

    public Quaternionf rotation() {
        var p = minecraft.player;
        return new Quaternionf().rotationY((float) Math.toRadians(p == null ? 0 : -p.getYRot()));
    }
}
