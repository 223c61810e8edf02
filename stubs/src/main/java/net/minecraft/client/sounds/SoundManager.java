/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.sounds;

/** No audio: playing a sound does nothing. */
public class SoundManager {
    public void play() {
    }
}
