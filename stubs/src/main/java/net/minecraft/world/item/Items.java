/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

/** The items the mods name, by id. */
public final class Items {
    /**
     * Only the items declared below exist in this stub, and any other id gives AIR, whereas
     * Minecraft registers every vanilla item.
     */
    static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = register("air");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item ARROW = register("arrow");
    public static final Item BELL = register("bell");
    public static final Item BLACK_DYE = register("black_dye");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item BLUE_ICE = register("blue_ice");
    public static final Item BOW = register("bow");
    public static final Item BREAD = register("bread");
    public static final Item CHEST = register("chest");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item CROSSBOW = register("crossbow");
    public static final Item DIAMOND = register("diamond");
    public static final Item DIAMOND_AXE = register("diamond_axe");
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item DRAGON_HEAD = register("dragon_head");
    public static final Item EGG = register("egg");
    public static final Item ELYTRA = register("elytra");
    public static final Item EMERALD = register("emerald");
    public static final Item ENCHANTED_BOOK = register("enchanted_book");
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple");
    public static final Item ENCHANTING_TABLE = register("enchanting_table");
    public static final Item ENDER_PEARL = register("ender_pearl");
    public static final Item FEATHER = register("feather");
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye");
    public static final Item FIREWORK_ROCKET = register("firework_rocket");
    public static final Item FIRE_CHARGE = register("fire_charge");
    public static final Item FLETCHING_TABLE = register("fletching_table");
    public static final Item FLINT = register("flint");
    public static final Item FLINT_AND_STEEL = register("flint_and_steel");
    public static final Item GHAST_TEAR = register("ghast_tear");
    public static final Item GLISTERING_MELON_SLICE = register("glistering_melon_slice");
    public static final Item GLOWSTONE = register("glowstone");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GLOW_INK_SAC = register("glow_ink_sac");
    public static final Item GOAT_HORN = register("goat_horn");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item GOLDEN_CARROT = register("golden_carrot");
    public static final Item GOLDEN_SWORD = register("golden_sword");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GOLD_NUGGET = register("gold_nugget");
    public static final Item GRINDSTONE = register("grindstone");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item ICE = register("ice");
    public static final Item INK_SAC = register("ink_sac");
    public static final Item IRON_AXE = register("iron_axe");
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item IRON_BOOTS = register("iron_boots");
    public static final Item IRON_CHESTPLATE = register("iron_chestplate");
    public static final Item IRON_HELMET = register("iron_helmet");
    public static final Item IRON_HORSE_ARMOR = register("iron_horse_armor");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_LEGGINGS = register("iron_leggings");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item IRON_SWORD = register("iron_sword");
    public static final Item LAPIS_BLOCK = register("lapis_block");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item LEATHER = register("leather");
    public static final Item LEATHER_BOOTS = register("leather_boots");
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate");
    public static final Item LEATHER_HELMET = register("leather_helmet");
    public static final Item LEATHER_LEGGINGS = register("leather_leggings");
    public static final Item LIGHTNING_ROD = register("lightning_rod");
    public static final Item MAGMA_CREAM = register("magma_cream");
    public static final Item MILK_BUCKET = register("milk_bucket");
    public static final Item NAME_TAG = register("name_tag");
    public static final Item NETHERITE_AXE = register("netherite_axe");
    public static final Item NETHERITE_BLOCK = register("netherite_block");
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate");
    public static final Item NETHERITE_HELMET = register("netherite_helmet");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item NETHERITE_SCRAP = register("netherite_scrap");
    public static final Item NETHERITE_SWORD = register("netherite_sword");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item PACKED_ICE = register("packed_ice");
    public static final Item PAPER = register("paper");
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane");
    public static final Item POISONOUS_POTATO = register("poisonous_potato");
    public static final Item POTION = register("potion");
    public static final Item PRISMARINE_SHARD = register("prismarine_shard");
    public static final Item QUARTZ = register("quartz");
    public static final Item RABBIT_FOOT = register("rabbit_foot");
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item REDSTONE = register("redstone");
    public static final Item SHIELD = register("shield");
    public static final Item SHULKER_SHELL = register("shulker_shell");
    public static final Item SNIFFER_EGG = register("sniffer_egg");
    public static final Item SNOWBALL = register("snowball");
    public static final Item SOUL_LANTERN = register("soul_lantern");
    public static final Item SOUL_SAND = register("soul_sand");
    public static final Item SPECTRAL_ARROW = register("spectral_arrow");
    public static final Item SPIDER_EYE = register("spider_eye");
    public static final Item SPLASH_POTION = register("splash_potion");
    public static final Item SPYGLASS = register("spyglass");
    public static final Item STONE_SWORD = register("stone_sword");
    public static final Item STRING = register("string");
    public static final Item SUGAR = register("sugar");
    public static final Item TARGET = register("target");
    public static final Item TIPPED_ARROW = register("tipped_arrow");
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying");
    public static final Item TRIDENT = register("trident");
    public static final Item TRIPWIRE_HOOK = register("tripwire_hook");
    public static final Item TURTLE_HELMET = register("turtle_helmet");
    public static final Item WET_SPONGE = register("wet_sponge");
    public static final Item WITHER_ROSE = register("wither_rose");
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull");

    private Items() {}

    /**
     * Puts the item only into BY_ID, not into BuiltInRegistries.ITEM as Minecraft's Items.register
     * does; the stub's item registry reaches BY_ID through byId instead.
     */
    private static Item register(String id) {
        Item item = new Item(id);
        BY_ID.put(id, item);
        return item;
    }

    /** The item with this id (namespace minecraft), or AIR. */
    public static Item byId(String id) {
        return BY_ID.getOrDefault(id, AIR);
    }
}
