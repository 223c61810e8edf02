package com.seltevia.voice.capture;

import com.seltevia.voice.VoiceConfig;

/**
 * 송신 게이트 — 모드별로 프레임 송신 여부를 결정한다.
 * PTT: 키 눌림 상태. 토글: 토글 상태. 음성 감지: 프레임 RMS가 임계값을 넘는지(행오버 포함).
 * 음소거면 모드와 관계없이 송신하지 않는다.
 */
public final class VoiceGate {

    /** PTT 키 눌림 상태 — 누르는 동안 true. */
    public volatile boolean pttKeyDown = false;
    /** 토글 모드 현재 상태 — {@link #onToggleKey()}로 뒤집힌다. */
    public volatile boolean toggleOn = false;
    /** 음소거 — true면 송신하지 않는다. */
    public volatile boolean muted = false;

    private VoiceConfig.PttMode mode = VoiceConfig.PttMode.PUSH_TO_TALK;
    private float vadThresholdDb = -45f;

    /** 음성 감지 후 임계값 아래로 떨어져도 송신을 유지하는 프레임 수(12프레임 × 20ms = 240ms). */
    private static final int VAD_HANGOVER_FRAMES = 12;
    private int hangover = 0;

    public void configure(VoiceConfig.PttMode mode, float vadThresholdDb) {
        this.mode = mode;
        this.vadThresholdDb = vadThresholdDb;
    }

    /** 토글 키 눌림 — 토글 상태를 뒤집는다. */
    public void onToggleKey() {
        toggleOn = !toggleOn;
    }

    /** 이 프레임을 송신할지 결정한다. */
    public boolean shouldTransmit(short[] frame) {
        // Mute wins over every mode, and vad is not evaluated while muted.
        if (muted) return false;
        return switch (mode) {
            case PUSH_TO_TALK -> pttKeyDown;
            case TOGGLE -> toggleOn;
            case VOICE_ACTIVATION -> vad(frame);
        };
    }

    /** 프레임 RMS → dBFS가 임계값을 넘으면 true, 이후 행오버 프레임 동안도 true. */
    private boolean vad(short[] frame) {
        double sum = 0;
        for (short s : frame) sum += (double) s * s;
        // Math.max(1, …) avoids 0/0 on an empty frame. RMS is then 0 and floored to 1.0, about
        // −90.3 dBFS.
        double rms = Math.sqrt(sum / Math.max(1, frame.length));
        double db = 20.0 * Math.log10(Math.max(rms, 1.0) / 32768.0);
        if (db > vadThresholdDb) {
            // Every loud frame restarts the count, so transmission continues for 12 frames (240
            // ms) after the last loud frame.
            hangover = VAD_HANGOVER_FRAMES;
            return true;
        }
        // Counts down only when vad runs, which happens in VOICE_ACTIVATION mode. A remainder left
        // when the mode switches is carried into the next VAD session.
        if (hangover > 0) {
            hangover--;
            return true;
        }
        return false;
    }

    public VoiceConfig.PttMode mode() {
        return mode;
    }
}
