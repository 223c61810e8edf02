/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
