package com.seltevia.voice;

/**
 * 마이크 상태를 JVM 전역 시스템 속성으로 공개하는 브리지.
 *
 * <p>읽는 쪽은 고정 키 {@link #KEY}만 알면 되므로 컴파일/링크 의존이 필요 없다.
 * 상태 값: {@link #IDLE} / {@link #SENDING} / {@link #MUTED}.
 */
public final class VoiceStatus {

    /** JVM 전역 속성 키. */
    public static final String KEY = "sekai.voice.micState";

    /** 유휴(기본값). */
    public static final String IDLE = "idle";
    /** 송신 중. */
    public static final String SENDING = "sending";
    /** 음소거 상태. */
    public static final String MUTED = "muted";

    private VoiceStatus() {
    }

    /** 현재 마이크 상태를 공개한다. */
    public static void publish(String state) {
        // System properties are process-wide, so the last value written is what every reader in
        // this JVM sees. A null state throws NullPointerException.
        System.setProperty(KEY, state);
    }

    /** 기본값(IDLE)으로 되돌린다. */
    public static void clear() {
        // Writes IDLE rather than removing the key, so readers always find a value.
        System.setProperty(KEY, IDLE);
    }
}
