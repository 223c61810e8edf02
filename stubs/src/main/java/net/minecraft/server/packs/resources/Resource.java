/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.server.packs.resources;

import java.net.URL;

public final class Resource {
    public Resource(URL url) {
    }
}
