package com.seltevia.voice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * 음성 클라이언트 설정 — Fabric 설정 폴더의 {@code sekai-voice.json}에 JSON으로 저장한다.
 *
 * <p>필드는 설정 화면(렌더 스레드)이 직접 고치고, 캡처·재생 스레드가 그대로 읽는다.
 * 읽기/쓰기 실패는 예외 대신 로그로 남기고, 읽기 실패 시에는 기본값을 쓴다.
 */
public final class VoiceConfig {

    private static final String FILE_NAME = "sekai-voice.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 발화 방식. 설정 화면은 이 선언 순서대로 순환한다. */
    public enum PttMode {
        PUSH_TO_TALK,
        TOGGLE,
        VOICE_ACTIVATION
    }

    /** 발화 방식(기본: 눌러서 말하기). */
    public PttMode pttMode = PttMode.PUSH_TO_TALK;
    /** 음성 인식(VAD) 임계값(dBFS). 설정 화면 범위는 -70 ~ -20. */
    public float vadThresholdDb = -45f;
    /** 마이크 음소거. */
    public boolean muted = false;
    /** 입력 장치 이름. null 또는 공백이면 시스템 기본 장치. */
    public String inputDeviceName = null;
    /** 마이크 볼륨 배율(1.0 = 100%, 설정 화면 범위 0 ~ 2). */
    public float micVolume = 1.0f;
    /** 출력(마스터) 볼륨 배율(1.0 = 100%, 설정 화면 범위 0 ~ 2). */
    public float masterVolume = 1.0f;
    /** 송신 방향 잡음 억제(DC 제거 + 노이즈 게이트) 사용 여부. */
    public boolean noiseSuppression = true;
    /**
     * 플레이어 이름 → 수신 볼륨 배율(없으면 1.0).
     * 렌더 스레드가 쓰고 재생 스레드가 읽으므로 동시성 맵을 쓴다.
     */
    public Map<String, Float> perPlayerGain = new ConcurrentHashMap<>();

    /** 설정 파일을 읽는다. 파일이 없거나 깨졌으면 기본값을 돌려주며, 예외를 던지지 않는다. */
    public static VoiceConfig load(Logger log) {
        Path path = null;
        try {
            path = configPath();
            if (!Files.isRegularFile(path)) {
                log.info("[sekai-voice] 설정 파일 없음 — 기본값 사용: {}", path);
                return new VoiceConfig();
            }
            String raw = Files.readString(path, StandardCharsets.UTF_8);
            // Gson builds the object through the no-arg constructor, so keys missing from the file
            // keep their defaults. An empty file or a bare "null" gives null.
            VoiceConfig cfg = GSON.fromJson(raw, VoiceConfig.class);
            if (cfg == null) {
                log.warn("[sekai-voice] 설정 파일이 비어 있음 — 기본값 사용: {}", path);
                return new VoiceConfig();
            }
            // An unknown mode name reads as null, and Gson fills the map with a non-concurrent one.
            if (cfg.pttMode == null) cfg.pttMode = PttMode.PUSH_TO_TALK;
            cfg.perPlayerGain = cfg.perPlayerGain == null
                    ? new ConcurrentHashMap<>() : new ConcurrentHashMap<>(cfg.perPlayerGain);
            return cfg;
        } catch (Exception e) {
            log.warn("[sekai-voice] 설정 로드 실패 — 기본값 사용 ({}): {}", path, e.toString());
            return new VoiceConfig();
        }
    }

    /** 현재 값을 설정 파일에 쓴다. 실패하면 로그만 남긴다. */
    public void save(Logger log) {
        Path path = null;
        try {
            path = configPath();
            Files.writeString(path, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.warn("[sekai-voice] 설정 저장 실패 ({}): {}", path, e.toString());
        }
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
