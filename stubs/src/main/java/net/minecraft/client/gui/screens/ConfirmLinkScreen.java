/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Asks before opening a link; the stand-in has no browser, so Open goes back too. */
public class ConfirmLinkScreen extends Screen {
    private final Screen parent;
    private final String url;

    private ConfirmLinkScreen(Screen parent, String url) {
        super(Component.literal("Open this link?"));
        this.parent = parent;
        this.url = url;
    }

    public static void confirmLinkNow(Screen parent, String url) {
        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(parent, url));
    }

    public String url() {
        return url;
    }

    @Override
    protected void init() {
        addRenderableWidget(new Button(width / 2 - 155, height / 2, 150, 20, Component.literal("Open"), b -> onClose()));
        addRenderableWidget(new Button(width / 2 + 5, height / 2, 150, 20, Component.literal("Cancel"), b -> onClose()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.centeredText(font, title, width / 2, height / 2 - 40, 0xFFFFFFFF);
        ctx.centeredText(font, Component.literal(url), width / 2, height / 2 - 25, 0xFFFFFF55);
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
