/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public int getCount() { return count; }

    /**
     * Nothing sets this, so damage stays 0 and isDamaged is always false, unlike Minecraft, where
     * stacks wear down.
     */
    private int damage;

    public int getMaxDamage() { return item.getMaxDamage(); }
    public int getDamageValue() { return damage; }

    public boolean isDamaged() {
        return getMaxDamage() > 0 && damage > 0;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
