package com.seltevia.ui;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 전투 상태 클라 캐시 — {@code sekai:combat} CustomPayload(서버→클라)로 받은 전투중 플레이어
 * UUID 집합(스레드-세이프 Set).
 *
 * <p>전체 집합 동기 방식: 매 페이로드가 "현재 전투중 전원"을 담으므로 집합을 그 내용으로 맞춘다.
 */
public final class SekaiCombatStore {
    private SekaiCombatStore() {}

    /**
     * Concurrent set, so isInCombat can be read on another thread while accept rewrites the set.
     */
    private static final Set<UUID> IN_COMBAT = ConcurrentHashMap.newKeySet();
    private static final Gson GSON = new Gson();

    /** 이 플레이어가 전투중인가. */
    public static boolean isInCombat(UUID uuid) {
        return uuid != null && IN_COMBAT.contains(uuid);
    }

    /** 세션 전투 상태 폐기. */
    public static void clear() {
        IN_COMBAT.clear();
    }

    /** 페이로드 JSON 문자열 소비 → 집합 교체. */
    public static void accept(String json) {
        try {
            JsonObject o = GSON.fromJson(json, JsonObject.class);
            // A payload without an inCombat array leaves the current set unchanged rather than
            // emptying it.
            if (o == null || !o.has("inCombat") || !o.get("inCombat").isJsonArray()) return;
            JsonArray arr = o.getAsJsonArray("inCombat");
            Set<UUID> next = ConcurrentHashMap.newKeySet();
            for (int i = 0; i < arr.size(); i++) {
                // Strings that are not valid UUIDs are skipped; a non-primitive element aborts the
                // whole payload.
                UUID id = parseUuid(arr.get(i).getAsString());
                if (id != null) next.add(id);
            }
            // Pruning before adding, instead of clearing, means players still in combat are never
            // briefly missing for concurrent readers.
            IN_COMBAT.retainAll(next); // 이탈한 플레이어 표지 제거
            IN_COMBAT.addAll(next);
        } catch (Exception ignored) {
            // 손상 페이로드 — 무시
        }
    }

    private static UUID parseUuid(String s) {
        if (s == null || s.isBlank()) return null;
        try {
            return UUID.fromString(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
