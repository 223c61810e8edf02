/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public class LogoRenderer {
    public static final Identifier MINECRAFT_LOGO = Identifier.withDefaultNamespace("textures/gui/title/minecraft.png");

    private final boolean keepLogoThroughFade;

    public LogoRenderer(boolean keepLogoThroughFade) {
        this.keepLogoThroughFade = keepLogoThroughFade;
    }

    public void extractRenderState(GuiGraphicsExtractor ctx, int screenWidth, float alpha, int yOffset) {
        ctx.blit(RenderPipelines.GUI_TEXTURED, MINECRAFT_LOGO, screenWidth / 2 - 128, yOffset, 0, 0, 256, 44, 256, 64,
                ARGB.white(keepLogoThroughFade ? 1f : alpha));
    }
}
