/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A container screen with a recipe-book button; the stand-in has no recipe-book panel to open. */
public abstract class AbstractRecipeBookScreen extends AbstractContainerScreen {
    protected AbstractRecipeBookScreen(Component title) {
        super(title);
    }

    @Override
    protected void init() {
        super.init();
        initButton();
    }

    protected void initButton() {
        addRenderableWidget(new Button(leftPos + 104, height / 2 - 22, 20, 18, Component.literal("Recipe Book"),
                b -> onRecipeBookButtonClick()));
    }

    protected void onRecipeBookButtonClick() {
    }
}
