/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    private BuiltInRegistries() {}

    public static final class ItemRegistry {
        /** The item of that id, AIR when there is none. */
        public Item getValue(Identifier id) {
            return id.getNamespace().equals("minecraft") ? Items.byId(id.getPath()) : Items.AIR;
        }
    }
}
