/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.item;

public final class Item {
    private final String id;

    Item(String id) {
        this.id = id;
    }

    /** Tools, weapons and armour wear out; other items do not. */
    public int getMaxDamage() {
        return id.matches(".*(sword|axe|bow|helmet|chestplate|leggings|boots|trident|shield|elytra).*") ? 250 : 0;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
