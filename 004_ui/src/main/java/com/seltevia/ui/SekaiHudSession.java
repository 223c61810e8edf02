package com.seltevia.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 런처가 기록한 HUD 세션 — backend 베이스 URL + 인증 토큰.
 *
 * <p>{@link SekaiHudRelay} / {@link SekaiHudSocket} 가 같은 세션을 읽는다.
 *
 * <p>파일 위치: {@code {game_dir}/sekai-hud-session.json} (시스템 프로퍼티
 * {@code sekai.hud.session} 으로 경로 오버라이드 가능). JSON 필드:
 * <ul>
 *   <li>{@code backendBase} — 루트 베이스 URL (REST 와 WS 모두 이 루트 사용)
 *   <li>{@code token} — Bearer 토큰
 *   <li>{@code hudUrl} — 선택 항목
 * </ul>
 *
 * <p>파일이 없거나 backendBase/token 이 비거나 파싱에 실패하면 {@link #load()} 가 {@code null} 을
 * 돌려준다.
 */
public record SekaiHudSession(String backendBase, String token, String hudUrl) {

    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/session");

    private static final String SESSION_FILENAME = "sekai-hud-session.json";

    /** 시스템 프로퍼티 — 세션 파일 경로 오버라이드. */
    private static final String SESSION_PROP = "sekai.hud.session";

    /**
     * game_dir 에서 세션 파일을 읽는다. 부재/파싱 실패/토큰 누락 시 {@code null}.
     */
    public static SekaiHudSession load() {
        Path path = resolvePath();
        try {
            // The override path is used as given and is not resolved against the game directory.
            if (path == null || !Files.isRegularFile(path)) {
                return null; // 세션 파일 없음
            }
            String raw = Files.readString(path);
            JsonObject obj = JsonParser.parseString(raw).getAsJsonObject();
            String base = optString(obj, "backendBase");
            String token = optString(obj, "token");
            String hudUrl = optString(obj, "hudUrl");
            // Only backendBase and token are required. hudUrl may stay null.
            if (base == null || base.isBlank() || token == null || token.isBlank()) {
                LOGGER.warn("[sekai-ui] HUD 세션 파일에 backendBase/token 누락 — HUD 릴레이 비활성: {}", path);
                return null;
            }
            // 후행 슬래시 정규화 — 호출부가 base + path 로 붙이므로.
            String normBase = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
            // The token itself is never logged, only that it is present.
            LOGGER.info("[sekai-ui] HUD 세션 로드 — backendBase={} (token=보유, hudUrl={})",
                    normBase, hudUrl != null ? "지정" : "기본값");
            return new SekaiHudSession(normBase, token, hudUrl);
        } catch (Exception e) {
            LOGGER.warn("[sekai-ui] HUD 세션 로드 실패 — 릴레이 비활성: {}", e.toString());
            return null;
        }
    }

    /**
     * 실시간 WS URL — {@link #backendBase} 루트에 {@code /ws/mc-launcher} 를 붙인다.
     * http→ws / https→wss 치환, 스킴이 없으면 wss 를 붙인다. {@code backendBase} 가 없으면
     * {@code null}.
     */
    public String wsUrl() {
        if (backendBase == null || backendBase.isBlank()) {
            return null;
        }
        String base = backendBase;
        String wsBase;
        if (base.startsWith("https://")) {
            wsBase = "wss://" + base.substring("https://".length());
        } else if (base.startsWith("http://")) {
            wsBase = "ws://" + base.substring("http://".length());
        } else if (base.startsWith("wss://") || base.startsWith("ws://")) {
            wsBase = base;
        } else {
            wsBase = "wss://" + base;
        }
        return wsBase + "/ws/mc-launcher";
    }

    private static Path resolvePath() {
        String override = System.getProperty(SESSION_PROP);
        if (override != null && !override.isBlank()) {
            return Path.of(override);
        }
        try {
            // If the loader instance or game directory cannot be resolved, the path is null and
            // load() returns null.
            return FabricLoader.getInstance().getGameDir().resolve(SESSION_FILENAME);
        } catch (Exception e) {
            // 게임 디렉터리 해석 실패 — 파일 경로 없음으로 처리.
            return null;
        }
    }

    private static String optString(JsonObject obj, String key) {
        // Objects, arrays and JSON null yield null. Numbers and booleans come back in string form.
        return obj.has(key) && obj.get(key).isJsonPrimitive()
                ? obj.get(key).getAsString()
                : null;
    }
}
