package com.seltevia.voice;

import com.seltevia.voice.capture.MicCapture;
import com.seltevia.voice.codec.OpusCodec;
import com.seltevia.voice.play.AudioPlayback;

import io.github.jaredmdobson.concentus.OpusException;

import javax.sound.sampled.Mixer;

import org.slf4j.Logger;

/**
 * 로컬 에코 점검 루프: {@code 마이크 → Opus 인코드 → Opus 디코드 → 스피커}를 한 프로세스 안에서 돌린다.
 *
 * <p>캡처 스레드의 프레임마다 인코드 → 디코드 → 재생 큐에 넣는다. 네트워크로는 아무것도 보내지 않는다.
 * {@link #start()}/{@link #stop()} 또는 {@link #toggle()}(단축키)로 켜고 끈다.
 */
public final class EchoLoop {

    private final Logger log;
    private final MicCapture mic;
    private final AudioPlayback playback;

    private OpusCodec.Encoder encoder;
    private OpusCodec.Decoder decoder;
    /** 디코드 출력 버퍼(한 프레임 분량). */
    private final short[] decodeBuf = new short[VoiceConstants.FRAME_SAMPLES];

    /**
     * Volatile because the capture thread reads it in onFrame without taking this object's lock.
     */
    private volatile boolean active;

    public EchoLoop(Logger log, Mixer.Info preferredMic) {
        this.log = log;
        this.playback = new AudioPlayback(t -> log.warn("[sekai-voice] 재생 오류", t));
        // 캡처 스레드가 onFrame을 직접 호출한다.
        this.mic = new MicCapture(this::onFrame,
                t -> log.warn("[sekai-voice] 캡처 오류", t), preferredMic);
    }

    /** 에코 루프를 켠다. 이미 켜져 있거나 코덱 초기화·디바이스 open 실패 시 아무것도 하지 않는다. */
    public synchronized void start() {
        if (active) return;
        try {
            this.encoder = new OpusCodec.Encoder();
            this.decoder = new OpusCodec.Decoder();
        } catch (OpusException e) {
            log.warn("[sekai-voice] Opus 코덱 초기화 실패 — 에코 미시작", e);
            return;
        }
        // Playback is opened before the mic so decoded frames always have a running queue to land
        // in. If playback fails, nothing has been started yet, so a plain return is enough.
        playback.start();
        if (!playback.isRunning()) {
            log.warn("[sekai-voice] 재생 라인 열기 실패 — 에코 미시작 (스피커 장치 확인)");
            return;
        }
        mic.start();
        if (!mic.isRunning()) {
            log.warn("[sekai-voice] 마이크 라인 열기 실패 — 에코 미시작 (마이크 권한/장치 확인)");
            // The mic failed after playback opened, so playback is released here. A failed start
            // leaves no line open.
            playback.stop();
            return;
        }
        // Set only after both lines run. Frames the mic delivers before this point are dropped by
        // onFrame.
        active = true;
        log.info("[sekai-voice] 에코 루프백 시작 (마이크→Opus→스피커). 다시 누르면 중지.");
    }

    /** 캡처 프레임 1개를 인코드→디코드→재생 큐에 넣는다(송신 안 함). */
    private void onFrame(short[] pcm) {
        // Runs on the capture thread. Frames arriving before start finishes or after stop clears
        // the flag are discarded.
        if (!active) return; // 비활성 상태에서 들어온 프레임은 버린다
        try {
            byte[] opus = encoder.encode(pcm);
            int n = decoder.decode(opus, decodeBuf);
            if (n > 0) {
                // decodeBuf is reused for every frame, so the queued array must be its own copy of
                // exactly n samples.
                short[] frame = new short[n];
                System.arraycopy(decodeBuf, 0, frame, 0, n);
                playback.enqueue(frame);
            }
        } catch (OpusException e) {
            log.warn("[sekai-voice] 코덱 round-trip 오류", e);
        }
    }

    /** 에코 루프를 끈다. 마이크·재생 라인 해제. */
    public synchronized void stop() {
        if (!active) return;
        // Cleared before the lines are released so in-flight frames are dropped rather than
        // encoded.
        active = false;
        mic.stop();
        playback.stop();
        encoder = null;
        decoder = null;
        log.info("[sekai-voice] 에코 루프백 중지.");
    }

    /** 단축키 토글 진입점. */
    public synchronized void toggle() {
        if (active) stop();
        else start();
    }

    public boolean isActive() {
        return active;
    }
}
