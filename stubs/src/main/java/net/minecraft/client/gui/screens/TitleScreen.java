/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    private SplashRenderer splash;
    private final LogoRenderer logoRenderer = new LogoRenderer(false);

    public TitleScreen() {
        super(Component.literal("Title"));
    }

    @Override
    protected void init() {
        // The splash is a fixed text here; the real title screen picks one from the game's splash
        // list.
        if (splash == null) splash = new SplashRenderer(Component.literal("Vanilla splash!"));
        int x = width / 2 - 100;
        int y = height / 4 + 48;
        // Singleplayer, Realms and Options do nothing when pressed in this stub; only Multiplayer
        // opens a screen.
        addRenderableWidget(new Button(x, y, 200, 20, Component.literal(I18n.get("menu.singleplayer")), b -> { }));
        addRenderableWidget(new Button(x, y + 24, 200, 20, Component.literal(I18n.get("menu.multiplayer")),
                b -> minecraft.setScreen(new JoinMultiplayerScreen(this))));
        addRenderableWidget(new Button(x, y + 48, 200, 20, Component.literal(I18n.get("menu.online")), b -> { }));
        addRenderableWidget(new Button(x, y + 84, 200, 20, Component.literal(I18n.get("menu.options")), b -> { }));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        logoRenderer.extractRenderState(ctx, width, 1f, 30);
        splash.extractRenderState(ctx, width, font, 1f);
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
