/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.player;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

/** A player seen by this client: the local one or another on the server. */
public class AbstractClientPlayer extends Player {
    public AbstractClientPlayer(String name) {
        super(name);
    }

    public PlayerSkin getSkin() {
        return new PlayerSkin(new PlayerSkin.Texture(Identifier.withDefaultNamespace("entity/player/wide/steve")));
    }
}
