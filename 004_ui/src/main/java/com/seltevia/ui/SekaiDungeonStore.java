package com.seltevia.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 던전런 상태 클라 캐시 — {@code SekaiDungeonPayload}(sekai:dungeon 서버→클라)를
 * 스냅샷으로 보관.
 *
 * <p>{@link #accept} = 서버 JSON 소비.
 * {@code active=false} 면 스냅샷을 비활성으로 교체.
 *
 * <p>소형 record 단일 volatile 참조로 일관 교체(부분 가시 없음).
 */
public final class SekaiDungeonStore {
    private SekaiDungeonStore() {}

    /** 던전 진행 스냅샷 — active=false 면 미표시.
     *  remainSec: 서버가 보낸 시점의 잔여 초(-1=제한시간 없음).
     *  receivedAtMs: 수신 시각(클라 보간 기준). */
    public record Snapshot(boolean active, String name, int stageIndex, int stageTotal,
                            String stageLabel, int mobsRemaining, int lives, int maxLives,
                            int remainSec, long receivedAtMs) {
        public static Snapshot inactive() {
            return new Snapshot(false, "", 0, 0, "", 0, 0, 0, -1, 0L);
        }

        /** 클라 시계 보간된 잔여 sec — 보간 결과 음수면 0(만료). remainSec 음수면 -1. */
        public int interpolatedRemain(long nowMs) {
            // Example: remainSec 90 received 2,500 ms ago gives elapsed 2, since seconds are
            // truncated, so 88 is returned.
            if (remainSec < 0) return -1;
            long elapsedSec = (nowMs - receivedAtMs) / 1000L;
            long v = remainSec - elapsedSec;
            return v < 0 ? 0 : (int) v;
        }
    }

    /**
     * Readers always get one whole snapshot, because each update replaces the reference instead of
     * mutating fields.
     */
    private static volatile Snapshot CURRENT = Snapshot.inactive();

    public static Snapshot current() {
        return CURRENT;
    }

    /** 스냅샷 폐기. */
    public static void clear() {
        CURRENT = Snapshot.inactive();
    }

    /** 페이로드 JSON 문자열 소비. 단일 참조 교체 = 일관 가시. */
    public static void accept(String json) {
        try {
            // On any parse or type error the previous snapshot stays in place.
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // A missing active flag counts as inactive and hides the display.
            boolean active = o.has("active") && o.get("active").getAsBoolean();
            if (!active) {
                CURRENT = Snapshot.inactive();
                return;
            }
            // Missing fields become "" or 0, and a missing remainSec becomes -1 (no time limit).
            // The receive time is the base for interpolatedRemain.
            CURRENT = new Snapshot(
                true,
                optString(o, "name"),
                optInt(o, "stageIndex"),
                optInt(o, "stageTotal"),
                optString(o, "stageLabel"),
                optInt(o, "mobsRemaining"),
                optInt(o, "lives"),
                optInt(o, "maxLives"),
                o.has("remainSec") ? o.get("remainSec").getAsInt() : -1,
                System.currentTimeMillis());
        } catch (Exception ignored) {
            // 손상 페이로드 — 무시
        }
    }

    private static String optString(JsonObject o, String key) {
        return (o.has(key) && !o.get(key).isJsonNull()) ? o.get(key).getAsString() : "";
    }

    private static int optInt(JsonObject o, String key) {
        return (o.has(key) && !o.get(key).isJsonNull()) ? o.get(key).getAsInt() : 0;
    }
}
