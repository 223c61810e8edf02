/*
 * Turns a server HUD JSON payload into an immutable snapshot of MP, class and level, an optional
 * stat block, active buffs, cooldowns and skill slot bindings. parse reads each field with a
 * default when it is absent, collects the arrays into lists and freezes them with List.copyOf. It
 * stamps the result with the caller's nowMs. Any exception thrown while parsing discards
 * everything read so far and yields empty(). interpolatedRemain later uses that stamp to count
 * remaining times down between packets, so parse and interpolatedRemain must be fed from the same
 * clock.
 */
package com.seltevia.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 서버가 보내는 HUD 페이로드(JSON) 를 파싱한 결과.
 * MP/cooldown/skillBindings + stats/buffs/label/displayName.
 * 모든 필드는 optional — 없으면 기본값.
 */
public final class SekaiHudState {

    // ── 리소스 ──────────────────────────────────────────────────────
    private final float mp;
    /**
     * Both absent and empty() leave this at 0, so a fill ratio mp / maxMp needs a zero guard.
     */
    private final float maxMp;

    // ── 직업/스탯 ────────────────────────────────────────────────────
    private final String rpgClass;     // null 가능
    private final int rpgLevel;
    /**
     * True only when the payload carried a "stats" object, which lets a caller tell a real
     * all-zero stat block from a missing one.
     */
    private final boolean hasStats;
    private final float str, intel, def, magicDef, agi;
    private final float critRate, critDmg;

    // ── 활성 버프 — buffs[] 배열 ─────────────────────────────────────
    private final List<Buff> buffs;

    // ── 스킬/쿨다운 ─────────────────────────────────────────────────
    private final List<Cooldown> cooldowns;
    /**
     * Holds only slots 1 to 4, because parse drops every other slot number; duplicate slot numbers
     * are both kept.
     */
    private final List<SkillSlot> skillBindings;

    // ── 동기화 ──────────────────────────────────────────────────────
    private final long receivedAtMs;

    /** 활성 버프 1건. */
    public record Buff(long remainMs, String label) {}

    /**
     * When displayName is absent or JSON null, parse fills it with key, and key itself is "" when
     * absent.
     */
    public record Cooldown(String key, String displayName, long remainMs, long totalMs) {}

    /**
     * displayName falls back to skillId, which is "" when absent.
     */
    public record SkillSlot(int slot, String skillId, String displayName) {}

    /**
     * Lists are stored as given; parse passes List.copyOf results and empty() passes List.of(), so
     * the getters hand out unmodifiable lists.
     */
    private SekaiHudState(float mp, float maxMp,
                          String rpgClass, int rpgLevel, boolean hasStats,
                          float str, float intel, float def, float magicDef, float agi,
                          float critRate, float critDmg,
                          List<Buff> buffs, List<Cooldown> cooldowns, List<SkillSlot> skillBindings,
                          long receivedAtMs) {
        this.mp = mp; this.maxMp = maxMp;
        this.rpgClass = rpgClass; this.rpgLevel = rpgLevel; this.hasStats = hasStats;
        this.str = str; this.intel = intel; this.def = def; this.magicDef = magicDef; this.agi = agi;
        this.critRate = critRate; this.critDmg = critDmg;
        this.buffs = buffs; this.cooldowns = cooldowns; this.skillBindings = skillBindings;
        this.receivedAtMs = receivedAtMs;
    }

    public static SekaiHudState empty() {
        return new SekaiHudState(0f, 0f, null, 0, false,
                0f, 0f, 0f, 0f, 0f, 0f, 0f,
                List.of(), List.of(), List.of(), 0L);
    }

    /** JSON 문자열을 받아 SekaiHudState 인스턴스로. 잘못된 JSON 은 empty() 로 폴백. */
    public static SekaiHudState parse(String json, long nowMs) {
        try {
            // A top level that is not an object, such as an array, makes getAsJsonObject throw and
            // lands in the catch below.
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // Unlike optFloat, an explicit JSON null here throws and empties the whole snapshot.
            float mp    = o.has("mp")    ? o.get("mp").getAsFloat()    : 0f;
            float maxMp = o.has("maxMp") ? o.get("maxMp").getAsFloat() : 0f;

            // Yields null both when the key is missing and when it is JSON null.
            String rpgClass = (o.has("rpgClass") && !o.get("rpgClass").isJsonNull())
                    ? o.get("rpgClass").getAsString() : null;
            int rpgLevel = o.has("rpgLevel") ? o.get("rpgLevel").getAsInt() : 0;

            // ── stats ──
            boolean hasStats = o.has("stats") && o.get("stats").isJsonObject();
            float str = 0f, intel = 0f, def = 0f, magicDef = 0f, agi = 0f;
            float critRate = 0f, critDmg = 0f;
            if (hasStats) {
                JsonObject s = o.getAsJsonObject("stats");
                str     = optFloat(s, "str");
                intel   = optFloat(s, "intel");
                def     = optFloat(s, "def");
                magicDef= optFloat(s, "magicDef");
                agi     = optFloat(s, "agi");
                critRate= optFloat(s, "critRate");
                critDmg = optFloat(s, "critDmg");
            }

            // ── buffs ──
            List<Buff> buffs = new ArrayList<>();
            // A "buffs" value that is not an array is ignored, but an array element that is not an
            // object throws and empties the whole snapshot.
            if (o.has("buffs") && o.get("buffs").isJsonArray()) {
                for (JsonElement el : o.getAsJsonArray("buffs")) {
                    JsonObject b = el.getAsJsonObject();
                    long remain = b.has("remainMs") ? b.get("remainMs").getAsLong() : 0L;
                    String label = (b.has("label") && !b.get("label").isJsonNull())
                            ? b.get("label").getAsString() : null;
                    buffs.add(new Buff(remain, label));
                }
            }

            List<Cooldown> cooldowns = new ArrayList<>();
            if (o.has("cooldowns") && o.get("cooldowns").isJsonArray()) {
                for (JsonElement el : o.getAsJsonArray("cooldowns")) {
                    JsonObject c = el.getAsJsonObject();
                    String  key   = c.has("key")         ? c.get("key").getAsString()         : "";
                    // For example, {"key":"dash"} gives key and displayName both "dash".
                    String  name  = (c.has("displayName") && !c.get("displayName").isJsonNull())
                            ? c.get("displayName").getAsString() : key;
                    long    remain= c.has("remainMs")    ? c.get("remainMs").getAsLong()      : 0L;
                    // A missing totalMs stays 0, so a progress ratio remain / total needs a zero
                    // guard.
                    long    total = c.has("totalMs")     ? c.get("totalMs").getAsLong()       : 0L;
                    cooldowns.add(new Cooldown(key, name, remain, total));
                }
            }

            // ── skillBindings (슬롯 1~4 만) ──
            List<SkillSlot> skillBindings = new ArrayList<>();
            if (o.has("skillBindings") && o.get("skillBindings").isJsonArray()) {
                for (JsonElement el : o.getAsJsonArray("skillBindings")) {
                    JsonObject b = el.getAsJsonObject();
                    // A missing slot defaults to 0, which the range check below rejects. For
                    // example, slot 5 is skipped and slot 3 is kept.
                    int slot = b.has("slot") ? b.get("slot").getAsInt() : 0;
                    if (slot < 1 || slot > 4) continue;
                    String id   = b.has("skillId")     ? b.get("skillId").getAsString()     : "";
                    String name = (b.has("displayName") && !b.get("displayName").isJsonNull())
                            ? b.get("displayName").getAsString() : id;
                    skillBindings.add(new SkillSlot(slot, id, name));
                }
            }

            // The record elements are never null, so List.copyOf cannot fail here.
            return new SekaiHudState(mp, maxMp, rpgClass, rpgLevel, hasStats,
                    str, intel, def, magicDef, agi, critRate, critDmg,
                    List.copyOf(buffs), List.copyOf(cooldowns), List.copyOf(skillBindings),
                    nowMs);
        } catch (Exception ignored) {
            // Falls back to the full default snapshot rather than keeping any fields that parsed
            // before the failure.
            return empty();
        }
    }

    private static float optFloat(JsonObject o, String k) {
        // Absent or JSON null reads as 0. A non-numeric string throws, and parse's catch handles
        // that.
        return (o.has(k) && !o.get(k).isJsonNull()) ? o.get(k).getAsFloat() : 0f;
    }

    // ── 게터 ──
    public float mp() { return mp; }
    public float maxMp() { return maxMp; }
    public String rpgClass() { return rpgClass; }
    public int rpgLevel() { return rpgLevel; }
    public boolean hasStats() { return hasStats; }
    public float str() { return str; }
    public float intel() { return intel; }
    public float def() { return def; }
    public float magicDef() { return magicDef; }
    public float agi() { return agi; }
    public float critRate() { return critRate; }
    public float critDmg() { return critDmg; }
    public List<Buff> buffs() { return buffs; }
    public List<Cooldown> cooldowns() { return cooldowns; }
    public List<SkillSlot> skillBindings() { return skillBindings; }
    public long receivedAtMs() { return receivedAtMs; }

    /**
     * 마지막 패킷 이후 경과 시간을 남은 시간에서 차감해 현재 프레임 시점의 잔여시간 계산.
     */
    public long interpolatedRemain(long rawRemainMs, long nowMs) {
        // With receivedAtMs 10_000, nowMs 10_750 and rawRemainMs 2_000, elapsed is 750 and the
        // result is 1_250. At nowMs 12_500 the value would be -500, so it clamps to 0.
        long elapsed = nowMs - receivedAtMs;
        long v = rawRemainMs - elapsed;
        return v < 0 ? 0 : v;
    }
}
