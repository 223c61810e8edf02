/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.multiplayer;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;

/** The connection to the stand-in game server: the channels it announced; what is sent is printed. */
public class ClientPacketListener {
    private final Set<Identifier> serverChannels;
    private final Consumer<String> server;

    public ClientPacketListener(Set<Identifier> serverChannels, Consumer<String> server) {
        this.serverChannels = serverChannels;
        this.server = server;
    }

    public Set<Identifier> serverChannels() {
        return serverChannels;
    }

    public void send(Identifier channel, byte[] payload) {
        server.accept("-> server " + channel + " " + new String(payload, StandardCharsets.UTF_8));
    }
}
