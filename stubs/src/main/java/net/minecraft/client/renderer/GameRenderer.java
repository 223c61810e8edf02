/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera camera;

    public GameRenderer(Minecraft minecraft) {
        this.camera = new Camera(minecraft);
    }

    public Camera getMainCamera() {
        return camera;
    }
}
