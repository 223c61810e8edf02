/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player inventory: 27 storage slots and the hotbar. */
public class InventoryScreen extends AbstractRecipeBookScreen {
    private final Player player;

    public InventoryScreen(Player player) {
        super(Component.literal("Inventory"));
        this.player = player;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        super.extractContents(ctx, mouseX, mouseY, delta);
        for (int i = 0; i < 36; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            int row = i < 9 ? 3 : (i - 9) / 9;
            int x = leftPos + 8 + (i % 9) * 18;
            int y = topPos + 84 + row * 18 + (i < 9 ? 4 : 0);
            if (!stack.isEmpty()) ctx.item(stack, x, y);
        }
    }
}
