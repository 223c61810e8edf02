/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.multiplayer;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** The connection to the game server: the channels that server announced. */
public class ClientPacketListener {
    private final Set<Identifier> serverChannels;

    public ClientPacketListener(Set<Identifier> serverChannels) {
        this.serverChannels = serverChannels;
    }

    public Set<Identifier> serverChannels() {
        return serverChannels;
    }
}
