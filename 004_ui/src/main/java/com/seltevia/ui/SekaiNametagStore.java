package com.seltevia.ui;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

/**
 * 닉네임 클라이언트 저장소 — UUID → 표시 컴포넌트.
 *
 * 서버가 `sekai:nametag` 으로 보낸 맵을 보관한다.
 */
public final class SekaiNametagStore {

    private SekaiNametagStore() {}

    /**
     * Concurrent map, so get may run while accept is mutating it without external locking.
     */
    private static final Map<UUID, Component> NICKS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    /** UUID → 표시 컴포넌트. 없으면 null. */
    public static Component get(UUID uuid) {
        if (uuid == null) return null;
        return NICKS.get(uuid);
    }

    public static void clear() {
        NICKS.clear();
    }

    /**
     * JSON 페이로드 적용.
     *   • {@code {"map":{uuid:nick,...}}}        → 전체 플러시 후 재구성
     *   • {@code {"uuid":..,"nick":..}}          → 단건 set
     *   • {@code {"uuid":..,"remove":true}}      → 단건 제거
     */
    public static void accept(String json) {
        try {
            JsonObject o = GSON.fromJson(json, JsonObject.class);
            // Gson yields null for empty input. Such a payload is ignored and the map is left
            // untouched.
            if (o == null) return;
            // A "map" object takes precedence. Any uuid, nick or remove keys in the same message
            // are ignored.
            if (o.has("map") && o.get("map").isJsonObject()) {
                JsonObject map = o.getAsJsonObject("map");
                // Full replacement: nicks absent from the new map disappear. Malformed UUID keys,
                // values that are not primitives (null, object, array) and blank nicks are skipped
                // rather than stored.
                NICKS.clear();
                for (Map.Entry<String, JsonElement> e : map.entrySet()) {
                    UUID id = parseUuid(e.getKey());
                    if (id == null || !e.getValue().isJsonPrimitive()) continue;
                    String nick = e.getValue().getAsString();
                    if (nick == null || nick.isBlank()) continue;
                    NICKS.put(id, Component.literal(nick));
                }
                return;
            }
            if (!o.has("uuid")) return;
            UUID id = parseUuid(o.get("uuid").getAsString());
            if (id == null) return;
            // remove wins over nick when both appear.
            if (o.has("remove") && o.get("remove").getAsBoolean()) {
                NICKS.remove(id);
                return;
            }
            if (o.has("nick")) {
                String nick = o.get("nick").getAsString();
                // A blank nick is treated as removal, so the store never holds a blank name.
                if (nick == null || nick.isBlank()) NICKS.remove(id);
                else NICKS.put(id, Component.literal(nick));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Returns null instead of throwing, so one bad key skips an entry rather than aborting the
     * whole payload.
     */
    private static UUID parseUuid(String s) {
        if (s == null || s.isBlank()) return null;
        try { return UUID.fromString(s); } catch (IllegalArgumentException e) { return null; }
    }
}
