/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal("Game Menu"));
    }

    @Override
    protected void init() {
        int x = width / 2 - 102;
        addRenderableWidget(new Button(x, height / 4 + 8, 204, 20, Component.literal(I18n.get("menu.returnToGame")),
                b -> minecraft.setScreen(null)));
        addRenderableWidget(new Button(x, height / 4 + 104, 204, 20, Component.literal(I18n.get("menu.disconnect")),
                b -> minecraft.disconnect()));
    }
}
