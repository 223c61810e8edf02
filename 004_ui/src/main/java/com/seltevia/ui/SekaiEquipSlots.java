/*
 * Fixed equipment slot keys for armor, the four accessory slots and the wing slot, and the labels
 * shown for them. label maps a key to its label and falls back to the key itself. isAccessorySlot
 * checks the key prefix, and isWingSlot checks for an exact match.
 */
package com.seltevia.ui;

import java.util.List;
import java.util.Map;

/**
 * 장비 슬롯 키와 표시 라벨.
 */
public final class SekaiEquipSlots {

    private SekaiEquipSlots() {}

    /** 장신구 슬롯. */
    public static final String[] ACCESSORY_SLOTS = {"SLOT_1", "SLOT_2", "SLOT_3", "SLOT_4"};
    /** WING 슬롯 (날개 전용). */
    public static final String WING_SLOT = "WING";
    /** 장신구 영역 전체 — SLOT_1~4 + WING. */
    public static final List<String> OVERLAY_SLOTS = List.of(
        "SLOT_1", "SLOT_2", "SLOT_3", "SLOT_4", "WING");
    /** 방어구 슬롯. */
    public static final String[] ARMOR_SLOTS = {"HELMET", "CHEST", "LEGGINGS", "BOOTS"};

    /**
     * Covers all nine keys from the armor, accessory and wing constants.
     */
    public static final Map<String, String> SLOT_LABELS = Map.of(
        "HELMET", "투구",
        "CHEST", "갑옷",
        "LEGGINGS", "각반",
        "BOOTS", "장화",
        "SLOT_1", "장신구1",
        "SLOT_2", "장신구2",
        "SLOT_3", "장신구3",
        "SLOT_4", "장신구4",
        "WING", "날개"
    );

    /**
     * Matches by prefix only, so any key starting with SLOT_, such as SLOT_9, counts even though
     * it is not listed above.
     */
    public static boolean isAccessorySlot(String slot) {
        return slot != null && slot.startsWith("SLOT_");
    }

    public static boolean isWingSlot(String slot) {
        return WING_SLOT.equals(slot);
    }

    /**
     * Unknown keys come back unchanged; for example, "RING" returns "RING".
     */
    public static String label(String slot) {
        return SLOT_LABELS.getOrDefault(slot, slot);
    }
}
