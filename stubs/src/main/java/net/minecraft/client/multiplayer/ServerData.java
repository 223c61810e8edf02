/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.multiplayer;

public class ServerData {
    public ServerData(String name, String ip, Type type) {
    }

    public enum Type {
        OTHER
    }
}
