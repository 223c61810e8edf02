/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.sounds;

/** No audio: sounds are counted. */
public class SoundManager {
    private int played;

    public void play() {
        played++;
    }

    public int played() {
        return played;
    }
}
