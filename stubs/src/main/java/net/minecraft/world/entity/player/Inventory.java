/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** 36 slots, 0–8 the hotbar, and the selected hotbar slot. */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() {
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public int getSelectedSlot() { return selected; }
}
