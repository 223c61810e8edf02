/*
 * Builds a lookup of icons keyed by string id, mapping each id to a supplier that creates a fresh
 * vanilla `ItemStack` when called. The static block fills `ITEM_TABLE` in a fixed order, and
 * `LinkedHashMap` keeps that order, so iteration returns entries in the order they are put here.
 * Callers look an id up and call `get()` on the supplier to obtain a stack to draw.
 * `TEXTURE_TABLE` maps ids to texture identifiers, and `TEX_W`/`TEX_H` give the 16 by 16 size for
 * those textures.
 */
package com.seltevia.ui.widget;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 图标表：按 id 提供物品图标或贴图图标。
 */
public final class SekaiIconTable {
    /** 图标贴图尺寸 */
    public static final int TEX_W = 16;
    /**
     * `TEX_W` and `TEX_H` are compile-time constants, so the compiler copies their values into
     * calling code. Reading them therefore does not trigger the static block; only touching
     * `ITEM_TABLE` or `TEXTURE_TABLE` does.
     */
    public static final int TEX_H = 16;

    /**
     * The private constructor prevents instances, since every member is static. The maps are
     * filled once, when the class is first initialized, before any caller can read them.
     */
    private SekaiIconTable() {}

    /** 有序表：id -> 物品提供者 */
    public static final Map<String, Supplier<ItemStack>> ITEM_TABLE = new LinkedHashMap<>();
    /** 有序表：id -> 图标贴图 */
    public static final Map<String, Identifier> TEXTURE_TABLE = new LinkedHashMap<>();

    static {
        // ── Weapon ──
        ITEM_TABLE.put("IRON_SWORD", () -> new ItemStack(Items.IRON_SWORD));
        // Keys are matched exactly and are case-sensitive. Several ids share one item. For
        // example, `IRON_SWORD`, `SHADOW_DAGGER` and `VENOM_DAGGER` all yield iron sword stacks,
        // so their icons look identical on screen.
        ITEM_TABLE.put("MAGE_STAFF", () -> new ItemStack(Items.BLAZE_ROD));
        ITEM_TABLE.put("HUNTER_BOW", () -> new ItemStack(Items.BOW));
        ITEM_TABLE.put("DRAGON_BLADE", () -> new ItemStack(Items.NETHERITE_SWORD));
        ITEM_TABLE.put("WAR_AXE", () -> new ItemStack(Items.DIAMOND_AXE));
        ITEM_TABLE.put("SHADOW_DAGGER", () -> new ItemStack(Items.IRON_SWORD));
        ITEM_TABLE.put("KNIGHT_BLADE", () -> new ItemStack(Items.DIAMOND_SWORD));
        ITEM_TABLE.put("GREAT_HAMMER", () -> new ItemStack(Items.DIAMOND_AXE));
        ITEM_TABLE.put("ARCANE_STAFF", () -> new ItemStack(Items.BLAZE_ROD));
        ITEM_TABLE.put("FROST_WAND", () -> new ItemStack(Items.BLAZE_ROD));
        ITEM_TABLE.put("ELVEN_BOW", () -> new ItemStack(Items.BOW));
        ITEM_TABLE.put("RAPID_BOW", () -> new ItemStack(Items.BOW));
        ITEM_TABLE.put("VENOM_DAGGER", () -> new ItemStack(Items.IRON_SWORD));
        ITEM_TABLE.put("RUNE_BLADE", () -> new ItemStack(Items.DIAMOND_SWORD));

        // ── Armor (7) ──
        ITEM_TABLE.put("IRON_HELMET", () -> new ItemStack(Items.IRON_HELMET));
        // Each `put` appends a new key at the end of the iteration order. A caller walking
        // `ITEM_TABLE.entrySet()` sees `IRON_SWORD` first, then the remaining weapon ids, and only
        // then these armor ids.
        ITEM_TABLE.put("MYSTIC_HOOD", () -> new ItemStack(Items.LEATHER_HELMET));
        ITEM_TABLE.put("IRON_CHESTPLATE", () -> new ItemStack(Items.IRON_CHESTPLATE));
        ITEM_TABLE.put("MAGE_ROBE", () -> new ItemStack(Items.LEATHER_CHESTPLATE));
        ITEM_TABLE.put("IRON_LEGGINGS", () -> new ItemStack(Items.IRON_LEGGINGS));
        ITEM_TABLE.put("IRON_BOOTS", () -> new ItemStack(Items.IRON_BOOTS));
        ITEM_TABLE.put("SWIFT_BOOTS", () -> new ItemStack(Items.LEATHER_BOOTS));

        // ── Accessory (8) ──
        ITEM_TABLE.put("HEALTH_AMULET", () -> new ItemStack(Items.GOLDEN_APPLE));
        // Each supplier builds a new `ItemStack` with a count of 1 on every `get()` call. A caller
        // can therefore change a returned stack without affecting later lookups or other ids that
        // map to the same item.
        ITEM_TABLE.put("MANA_AMULET", () -> new ItemStack(Items.LAPIS_LAZULI));
        ITEM_TABLE.put("WARDING_AMULET", () -> new ItemStack(Items.SHIELD));
        ITEM_TABLE.put("POWER_RING", () -> new ItemStack(Items.GOLD_INGOT));
        ITEM_TABLE.put("SWIFT_RING", () -> new ItemStack(Items.SUGAR));
        ITEM_TABLE.put("SAGE_RING", () -> new ItemStack(Items.AMETHYST_SHARD));
        ITEM_TABLE.put("GUARDIAN_BROOCH", () -> new ItemStack(Items.TOTEM_OF_UNDYING));
        ITEM_TABLE.put("BERSERK_TALISMAN", () -> new ItemStack(Items.BLAZE_POWDER));

        // ── Wing (2) ──
        ITEM_TABLE.put("ANGEL_WINGS", () -> new ItemStack(Items.ELYTRA));
        // Two ids, so the order of `ANGEL_WINGS` then `PHANTOM_WINGS` is fixed for iteration.
        ITEM_TABLE.put("PHANTOM_WINGS", () -> new ItemStack(Items.PHANTOM_MEMBRANE));

        // ── Class (5) ──
        ITEM_TABLE.put("WARRIOR", () -> new ItemStack(Items.IRON_SWORD));
        // Class ids are uppercase, while skill ids below are lowercase, so `WARRIOR` and `warrior`
        // would be different keys. `Map.get` returns null for an id that was never put. A caller
        // must check for that before calling `get()` on the supplier.
        ITEM_TABLE.put("MAGE", () -> new ItemStack(Items.BLAZE_ROD));
        ITEM_TABLE.put("ARCHER", () -> new ItemStack(Items.BOW));
        ITEM_TABLE.put("ROGUE", () -> new ItemStack(Items.IRON_AXE));
        ITEM_TABLE.put("HYBRID", () -> new ItemStack(Items.NETHERITE_SWORD));

        // ── @Slot: 空槽位占位图标 ──
        ITEM_TABLE.put("@SLOT_HELMET", () -> new ItemStack(Items.TURTLE_HELMET));
        // Ids starting with `@SLOT_` give placeholder icons for empty equipment slots.
        // `@SLOT_CHEST` and `@SLOT_BOOTS` reuse the same items as the `MAGE_ROBE` and
        // `SWIFT_BOOTS` entries. The four numbered slots all produce gold nuggets and look the
        // same.
        ITEM_TABLE.put("@SLOT_CHEST", () -> new ItemStack(Items.LEATHER_CHESTPLATE));
        ITEM_TABLE.put("@SLOT_LEGGINGS", () -> new ItemStack(Items.LEATHER_LEGGINGS));
        ITEM_TABLE.put("@SLOT_BOOTS", () -> new ItemStack(Items.LEATHER_BOOTS));
        ITEM_TABLE.put("@SLOT_SLOT_1", () -> new ItemStack(Items.GOLD_NUGGET));
        ITEM_TABLE.put("@SLOT_SLOT_2", () -> new ItemStack(Items.GOLD_NUGGET));
        ITEM_TABLE.put("@SLOT_SLOT_3", () -> new ItemStack(Items.GOLD_NUGGET));
        ITEM_TABLE.put("@SLOT_SLOT_4", () -> new ItemStack(Items.GOLD_NUGGET));
        ITEM_TABLE.put("@SLOT_WING", () -> new ItemStack(Items.FEATHER));

        // ── Skill 图标 ──
        ITEM_TABLE.put("shockwave", () -> new ItemStack(Items.IRON_SWORD));
        // Skill ids are lowercase with underscores and share one map with the uppercase equipment
        // ids. Lookup code does not need to know which group an id belongs to.
        ITEM_TABLE.put("whirlwind", () -> new ItemStack(Items.DIAMOND_SWORD));
        ITEM_TABLE.put("shield_raise", () -> new ItemStack(Items.SHIELD));
        ITEM_TABLE.put("taunt", () -> new ItemStack(Items.GOAT_HORN));
        ITEM_TABLE.put("war_shout", () -> new ItemStack(Items.RAW_IRON));
        ITEM_TABLE.put("retaliation_armor", () -> new ItemStack(Items.IRON_CHESTPLATE));
        ITEM_TABLE.put("indomitable", () -> new ItemStack(Items.NETHERITE_CHESTPLATE));
        ITEM_TABLE.put("charge", () -> new ItemStack(Items.IRON_HORSE_ARMOR));
        ITEM_TABLE.put("double_strike", () -> new ItemStack(Items.IRON_AXE));
        ITEM_TABLE.put("executioner", () -> new ItemStack(Items.NETHERITE_AXE));
        ITEM_TABLE.put("weapon_mastery", () -> new ItemStack(Items.GRINDSTONE));
        ITEM_TABLE.put("combat_focus", () -> new ItemStack(Items.SPYGLASS));
        ITEM_TABLE.put("magic_burst", () -> new ItemStack(Items.BLAZE_ROD));
        ITEM_TABLE.put("fireball", () -> new ItemStack(Items.FIRE_CHARGE));
        ITEM_TABLE.put("ignite", () -> new ItemStack(Items.FLINT_AND_STEEL));
        ITEM_TABLE.put("fire_affinity", () -> new ItemStack(Items.MAGMA_CREAM));
        ITEM_TABLE.put("flame_armor", () -> new ItemStack(Items.BLAZE_POWDER));
        ITEM_TABLE.put("ice_bolt", () -> new ItemStack(Items.SNOWBALL));
        ITEM_TABLE.put("freeze", () -> new ItemStack(Items.PACKED_ICE));
        ITEM_TABLE.put("blizzard", () -> new ItemStack(Items.BLUE_ICE));
        ITEM_TABLE.put("ice_affinity", () -> new ItemStack(Items.ICE));
        ITEM_TABLE.put("ice_shield", () -> new ItemStack(Items.PRISMARINE_SHARD));
        ITEM_TABLE.put("spark", () -> new ItemStack(Items.GLOWSTONE_DUST));
        ITEM_TABLE.put("chain_lightning", () -> new ItemStack(Items.LIGHTNING_ROD));
        ITEM_TABLE.put("thunderstorm", () -> new ItemStack(Items.TRIDENT));
        ITEM_TABLE.put("mana_absorb", () -> new ItemStack(Items.LAPIS_LAZULI));
        ITEM_TABLE.put("lightning_charge", () -> new ItemStack(Items.GLOW_INK_SAC));
        // The splash potion stack is built from the plain item with no extra data attached. Its
        // appearance is whatever the game shows for that bare item.
        ITEM_TABLE.put("heal", () -> new ItemStack(Items.SPLASH_POTION));
        ITEM_TABLE.put("holy_light", () -> new ItemStack(Items.GLOWSTONE));
        ITEM_TABLE.put("healing_rain", () -> new ItemStack(Items.WET_SPONGE));
        ITEM_TABLE.put("resurrection", () -> new ItemStack(Items.TOTEM_OF_UNDYING));
        ITEM_TABLE.put("heal_amp", () -> new ItemStack(Items.GLISTERING_MELON_SLICE));
        ITEM_TABLE.put("overheal", () -> new ItemStack(Items.GOLDEN_APPLE));
        ITEM_TABLE.put("holy_strike", () -> new ItemStack(Items.GOLDEN_SWORD));
        ITEM_TABLE.put("purify", () -> new ItemStack(Items.MILK_BUCKET));
        ITEM_TABLE.put("judgment", () -> new ItemStack(Items.BELL));
        ITEM_TABLE.put("holy_affinity", () -> new ItemStack(Items.GOLD_INGOT));
        ITEM_TABLE.put("undead_bane", () -> new ItemStack(Items.GOLDEN_CARROT));
        ITEM_TABLE.put("blessing_power", () -> new ItemStack(Items.ENCHANTED_BOOK));
        ITEM_TABLE.put("blessing_guard", () -> new ItemStack(Items.SHULKER_SHELL));
        ITEM_TABLE.put("blessing_regen", () -> new ItemStack(Items.GHAST_TEAR));
        ITEM_TABLE.put("blessing_mastery", () -> new ItemStack(Items.AMETHYST_SHARD));
        ITEM_TABLE.put("blessing_spread", () -> new ItemStack(Items.FIREWORK_ROCKET));
        ITEM_TABLE.put("forward_strike", () -> new ItemStack(Items.ARROW));
        ITEM_TABLE.put("piercing_shot", () -> new ItemStack(Items.SPECTRAL_ARROW));
        ITEM_TABLE.put("aimed_shot", () -> new ItemStack(Items.TARGET));
        ITEM_TABLE.put("weakness_detect", () -> new ItemStack(Items.SPYGLASS));
        ITEM_TABLE.put("focused_fire", () -> new ItemStack(Items.TIPPED_ARROW));
        ITEM_TABLE.put("multi_shot", () -> new ItemStack(Items.BOW));
        ITEM_TABLE.put("arrow_rain", () -> new ItemStack(Items.CROSSBOW));
        ITEM_TABLE.put("rapid_mode", () -> new ItemStack(Items.FEATHER));
        ITEM_TABLE.put("quick_reload", () -> new ItemStack(Items.STRING));
        ITEM_TABLE.put("extra_arrow", () -> new ItemStack(Items.FLETCHING_TABLE));
        ITEM_TABLE.put("backflip", () -> new ItemStack(Items.RABBIT_FOOT));
        ITEM_TABLE.put("set_trap", () -> new ItemStack(Items.TRIPWIRE_HOOK));
        // `smoke_arrow` here and `smoke_bomb` below both map to gunpowder. Two distinct skill ids
        // can therefore draw the same icon.
        ITEM_TABLE.put("smoke_arrow", () -> new ItemStack(Items.GUNPOWDER));
        ITEM_TABLE.put("wild_sense", () -> new ItemStack(Items.SNIFFER_EGG));
        ITEM_TABLE.put("light_armor", () -> new ItemStack(Items.LEATHER_CHESTPLATE));
        ITEM_TABLE.put("ambush", () -> new ItemStack(Items.IRON_SWORD));
        ITEM_TABLE.put("apply_poison", () -> new ItemStack(Items.SPIDER_EYE));
        ITEM_TABLE.put("backstab", () -> new ItemStack(Items.NETHERITE_SWORD));
        ITEM_TABLE.put("vital_strike", () -> new ItemStack(Items.FERMENTED_SPIDER_EYE));
        ITEM_TABLE.put("deadly_poison", () -> new ItemStack(Items.POISONOUS_POTATO));
        ITEM_TABLE.put("stealth", () -> new ItemStack(Items.BLACK_DYE));
        ITEM_TABLE.put("shadow_step", () -> new ItemStack(Items.ENDER_PEARL));
        ITEM_TABLE.put("smoke_bomb", () -> new ItemStack(Items.GUNPOWDER));
        ITEM_TABLE.put("shadow_affinity", () -> new ItemStack(Items.INK_SAC));
        ITEM_TABLE.put("evasion", () -> new ItemStack(Items.PHANTOM_MEMBRANE));
        ITEM_TABLE.put("blade_spin", () -> new ItemStack(Items.STONE_SWORD));
        ITEM_TABLE.put("combo_slash", () -> new ItemStack(Items.IRON_AXE));
        ITEM_TABLE.put("gale_rush", () -> new ItemStack(Items.SUGAR));
        ITEM_TABLE.put("dual_wield", () -> new ItemStack(Items.GOLDEN_SWORD));
        ITEM_TABLE.put("expose_weakness", () -> new ItemStack(Items.FLINT));
        ITEM_TABLE.put("earthshatter", () -> new ItemStack(Items.NETHERITE_SWORD));
        ITEM_TABLE.put("meteor", () -> new ItemStack(Items.FIRE_CHARGE));
        ITEM_TABLE.put("doom_arrow", () -> new ItemStack(Items.SPECTRAL_ARROW));
        ITEM_TABLE.put("shadow_dance", () -> new ItemStack(Items.WITHER_SKELETON_SKULL));
        ITEM_TABLE.put("divine_grace", () -> new ItemStack(Items.NETHER_STAR));
        // ── 职业天赋图标 ──
        ITEM_TABLE.put("dk_flame_strike", () -> new ItemStack(Items.FIRE_CHARGE));
        // These talent ids start with a short tag and an underscore. The tag is only part of the
        // key string; nothing here splits or parses it, so a lookup must pass the full id, such as
        // `dk_flame_strike`.
        ITEM_TABLE.put("dk_dragon_scale", () -> new ItemStack(Items.DRAGON_HEAD));
        ITEM_TABLE.put("pal_holy_blow", () -> new ItemStack(Items.GOLDEN_SWORD));
        ITEM_TABLE.put("pal_divine_ward", () -> new ItemStack(Items.SHIELD));
        ITEM_TABLE.put("lan_pierce_charge", () -> new ItemStack(Items.TRIDENT));
        ITEM_TABLE.put("lan_lance_mastery", () -> new ItemStack(Items.IRON_HORSE_ARMOR));
        ITEM_TABLE.put("grd_iron_wall", () -> new ItemStack(Items.IRON_BLOCK));
        ITEM_TABLE.put("grd_unbreakable", () -> new ItemStack(Items.NETHERITE_BLOCK));
        ITEM_TABLE.put("brw_combo_fist", () -> new ItemStack(Items.LEATHER));
        ITEM_TABLE.put("brw_fighting_spirit", () -> new ItemStack(Items.BLAZE_POWDER));
        ITEM_TABLE.put("bsk_frenzy", () -> new ItemStack(Items.NETHERITE_AXE));
        ITEM_TABLE.put("bsk_bloodlust", () -> new ItemStack(Items.REDSTONE));
        ITEM_TABLE.put("sum_spirit_burst", () -> new ItemStack(Items.SOUL_LANTERN));
        ITEM_TABLE.put("sum_summon_affinity", () -> new ItemStack(Items.SOUL_SAND));
        ITEM_TABLE.put("shm_curse", () -> new ItemStack(Items.WITHER_ROSE));
        ITEM_TABLE.put("shm_spirit_guard", () -> new ItemStack(Items.TOTEM_OF_UNDYING));
        ITEM_TABLE.put("arc_mana_surge", () -> new ItemStack(Items.ENCHANTING_TABLE));
        ITEM_TABLE.put("arc_mana_amp", () -> new ItemStack(Items.LAPIS_BLOCK));
        ITEM_TABLE.put("crb_steel_bolt", () -> new ItemStack(Items.CROSSBOW));
        ITEM_TABLE.put("crb_reload_mastery", () -> new ItemStack(Items.IRON_NUGGET));
        ITEM_TABLE.put("bwm_storm_shot", () -> new ItemStack(Items.BOW));
        ITEM_TABLE.put("bwm_archery_master", () -> new ItemStack(Items.SPECTRAL_ARROW));
        ITEM_TABLE.put("hnt_tracking_shot", () -> new ItemStack(Items.TARGET));
        ITEM_TABLE.put("hnt_wild_instinct", () -> new ItemStack(Items.SNIFFER_EGG));
        ITEM_TABLE.put("asn_assassinate", () -> new ItemStack(Items.NETHERITE_SWORD));
        ITEM_TABLE.put("asn_lethal_instinct", () -> new ItemStack(Items.SPIDER_EYE));
        ITEM_TABLE.put("shk_shuriken_volley", () -> new ItemStack(Items.QUARTZ));
        ITEM_TABLE.put("shk_throwing_mastery", () -> new ItemStack(Items.FLINT));
        ITEM_TABLE.put("spb_spell_slash", () -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
        ITEM_TABLE.put("spb_sword_spell_unity", () -> new ItemStack(Items.DIAMOND_SWORD));
        // These last four ids have no tag prefix, but they are stored and looked up exactly like
        // the other ids. If a `put` repeats an existing key, `LinkedHashMap` replaces that key's
        // supplier but keeps the key's original position in the iteration order.
        ITEM_TABLE.put("first_aid", () -> new ItemStack(Items.GOLDEN_APPLE));
        ITEM_TABLE.put("dodge", () -> new ItemStack(Items.SUGAR));
        ITEM_TABLE.put("mana_circulation", () -> new ItemStack(Items.LAPIS_LAZULI));
        // This is the final entry, so `iron_will` comes last when the map is iterated. Any later
        // `put` of a new key from outside this class would be appended after it.
        ITEM_TABLE.put("iron_will", () -> new ItemStack(Items.NETHERITE_SCRAP));
    }

}
