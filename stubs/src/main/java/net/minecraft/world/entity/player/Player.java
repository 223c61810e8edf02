/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final String name;

    public Player(String name) {
        super("player");
        this.name = name;
    }

    public boolean isSpectator() {
        return false;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }
}
