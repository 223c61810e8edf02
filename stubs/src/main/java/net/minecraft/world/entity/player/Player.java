/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public Player(String name) {
        super("player");
    }

    public Inventory getInventory() { return inventory; }
    public FoodData getFoodData() { return foodData; }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getItem(inventory.getSelectedSlot());
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Two points for each armour piece worn. */
    public int getArmorValue() {
        int armor = 0;
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            if (!getItemBySlot(slot).isEmpty()) armor += 2;
        }
        return armor;
    }

    /** The line above the hotbar; the stand-in client prints it. */
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().report("overlay: " + message.getString());
    }

    public boolean isSpectator() {
        return false;
    }
}
