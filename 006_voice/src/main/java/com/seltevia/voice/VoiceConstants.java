package com.seltevia.voice;

import javax.sound.sampled.AudioFormat;

/** 음성 경로 전반에서 공유하는 상수. */
public final class VoiceConstants {

    public static final String MOD_ID = "sekai-voice";

    public static final int SAMPLE_RATE = 16000;
    public static final int CHANNELS = 1;
    public static final int SAMPLE_BITS = 16;

    /** Opus 프레임 길이(ms). */
    public static final int FRAME_MS = 20;

    /** 프레임당 샘플 수(16000Hz × 20ms / 1000). */
    public static final int FRAME_SAMPLES = SAMPLE_RATE / 1000 * FRAME_MS;

    /** 프레임당 바이트 수(320샘플 × 2바이트, mono). */
    public static final int FRAME_BYTES = FRAME_SAMPLES * CHANNELS * (SAMPLE_BITS / 8);

    /** Opus로 인코드된 단일 프레임의 최대 바이트 수. */
    public static final int MAX_ENCODED_BYTES = 1275;

    /** Opus 인코더 비트레이트(bps). */
    public static final int BITRATE = 24000;

    private VoiceConstants() {
    }

    /** 음성 경로의 raw PCM 포맷: 16kHz/16bit/mono, signed little-endian. */
    public static AudioFormat audioFormat() {
        // Frame size is 2 bytes, frame rate equals sample rate, and the final false selects
        // little-endian.
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, SAMPLE_RATE, SAMPLE_BITS, CHANNELS,
                CHANNELS * (SAMPLE_BITS / 8), SAMPLE_RATE, false);
    }
}
