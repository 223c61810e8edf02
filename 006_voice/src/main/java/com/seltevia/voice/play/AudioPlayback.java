package com.seltevia.voice.play;

import com.seltevia.voice.VoiceConstants;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * 장기 살아있는 플레이백.
 *
 * <p><b>SourceDataLine을 한 번만 열고</b>, 재생 전용 스레드가 프레임 큐를 소비해
 * {@code line.write()}를 <b>자기 스레드에서만</b> 호출한다.
 * → 호출 쪽은 PCM을 큐에 offer만 하고 즉시 반환, write는 전용 스레드에 격리.</p>
 *
 * <p>큐가 가득하면 새 프레임은 버려진다.</p>
 *
 * <p><b>pan 합성(pan-mix)</b>: 발신자마다 3D 이득이 다를 수 있으므로, 모노 디코드 PCM 을
 * 스테레오로 펼쳐 <b>이득을 곱한 채 한 프레임에 합산(saturating add)</b> 후 플레이백에
 * 넘긴다 ({@link #enqueueStereo}).</p>
 */
public final class AudioPlayback {

    /** 큐 항목 = 스테레오 인터리브드 16비트 한 프레임(L,R,L,R…). 모노 입력은 내부에서 스테레오로 펼침. */
    private record Item(short[] stereo) {}

    /**
     * The queue is bounded, so offer() fails when it is full instead of blocking the 20ms mixing
     * thread.
     */
    private final BlockingQueue<Item> queue = new LinkedBlockingQueue<>(64); // ≈1.28초분
    private final Consumer<Throwable> onError;
    private volatile boolean running;
    private volatile float masterGain = 1f;
    private Thread thread;
    private SourceDataLine line;

    public AudioPlayback(Consumer<Throwable> onError) {
        this.onError = onError;
    }

    /**
     * 마스터 볼륨(0.0~) 설정 — 재생 루프가 프레임마다 적용.
     * 재생 스레드가 아직 안 켜졌어도 안전(값만 보관).
     */
    public void setMasterGain(float g) {
        // Negative values become 0. There is no upper bound: loud results are saturated by clamp
        // at output.
        masterGain = Math.max(0f, g);
    }

    /** 모노 PCM 1프레임을 중앙 정위(좌우 동일 이득)로 적재. */
    public void enqueue(short[] pcm) {
        enqueue(pcm, 1f, 1f);
    }

    /**
     * 모노 PCM + 좌우 이득을 한 스테레오 프레임으로 합성해 적재. 모노를 (L·gL, R·gR) 로 펼친다.
     * 호출 쪽은 offer로 즉시 반환하고 실제 write는 재생 전용 스레드가 자기 루프에서 수행.
     */
    public void enqueue(short[] pcm, float leftGain, float rightGain) {
        if (!running) return;
        // Capped at 320 so the 640-short stereo frame holds every sample.
        int n = Math.min(pcm.length, VoiceConstants.FRAME_SAMPLES);
        short[] stereo = new short[640];
        mixFrameInto(stereo, pcm, n, leftGain, rightGain);
        enqueueStereo(stereo);
    }

    /**
     * 이미 스테레오 인터리브드로 합성된 한 프레임(발신자 합산 결과)을 적재. 큐가 가득하면
     * 이 프레임은 버려진다.
     */
    public void enqueueStereo(short[] stereoInterleaved) {
        if (!running) return;
        // The return value of offer is ignored: when the queue is full, this frame is dropped.
        queue.offer(new Item(stereoInterleaved));
    }

    /**
     * 모노 디코드 프레임([0..n)) 를 좌우 이득을 곱해 스테레오 합성 버퍼 {@code dst}(인터리브드)에 <b>포화 합산(saturating add)</b>. 여러
     * 발신자 프레임을 한 20ms 틱 안에 더하려고 호출 직전 dst 를 0 으로 채워 두고 발신자마다 호출한다.
     */
    public static void mixFrameInto(short[] dst, short[] monoPcm, int n, float leftGain, float rightGain) {
        for (int i = 0; i < n; i++) {
            // dst must hold at least 2n shorts, as interleaved L/R.
            int o = i * 2;
            // The sum is done in int and then clamped, so overflow saturates instead of wrapping:
            // 30000 + 10000 gives 32767, not a negative value.
            dst[o] = (short) clamp(dst[o] + Math.round(monoPcm[i] * leftGain));
            dst[o + 1] = (short) clamp(dst[o + 1] + Math.round(monoPcm[i] * rightGain));
        }
    }

    /**
     * 실제 출력 레이트(Hz). 16kHz 라인을 못 열면 48kHz 로 열고, 입력 프레임의 각 샘플을
     * 정수배 반복해 업샘플한다.
     */
    private volatile int outRate = VoiceConstants.SAMPLE_RATE;

    /** SourceDataLine을 스테레오로 1회 open. 실패 시 예외 대신 콜백 보고 후 미동작(침묵). */
    public synchronized void start() {
        if (running) return;
        // RATE_LADDER 순서대로 시도 — 처음 열리는 레이트를 쓴다.
        for (int rate : RATE_LADDER) {
            AudioFormat fmt = stereoFormat(rate);
            try {
                DataLine.Info dli = new DataLine.Info(SourceDataLine.class, fmt);
                SourceDataLine candidate = (SourceDataLine) AudioSystem.getLine(dli);
                // For example, 16000/50 = 320 frames × 4 bytes = 1280 bytes; at 48000 it is 3840.
                // The line buffer is 8 frames, 160ms.
                int frameBytes = rate / 50 * 2 * 2; // 20ms, 스테레오 16비트
                candidate.open(fmt, frameBytes * 8);
                candidate.start();
                line = candidate;
                outRate = rate;
                // The fallback is reported through onError, but playback still runs.
                if (rate != VoiceConstants.SAMPLE_RATE) {
                    safeError(new IllegalStateException("[sekai-voice] 16kHz 재생 미지원 — "
                            + rate + "Hz 폴백(업샘플) 사용"));
                }
                break;
            } catch (LineUnavailableException | IllegalArgumentException e) {
                line = null;
            }
        }
        if (line == null) safeError(new LineUnavailableException("재생 라인 open 실패(모든 레이트) — 음성 수신 불가"));
        // On failure running stays false, so every enqueue returns at once.
        if (line == null) return;
        running = true;
        thread = new Thread(this::loop, "sekai-voice-playback");
        thread.setDaemon(true);
        thread.start();
    }

    /** 라인 open 시도 순서: 16kHz, 안 되면 48kHz. */
    private static final int[] RATE_LADDER = {VoiceConstants.SAMPLE_RATE, 48000};

    /** 주어진 레이트의 16비트 스테레오 LE PCM 포맷. */
    private static AudioFormat stereoFormat(int rate) {
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16,
                2, 4, rate, false);
    }

    private void loop() {
        // 프레임(16kHz, 채널당 320 샘플) → outRate 로 각 샘플을 up 번 반복해 라인에 쓴다.
        int up = Math.max(1, outRate / VoiceConstants.SAMPLE_RATE); // 48k=3x, 16k=1x
        // Sized for 320 frames × up × 4 bytes, for example 3840 bytes at 48kHz.
        byte[] out = new byte[VoiceConstants.FRAME_SAMPLES * up * 2 * 2];
        while (running) {
            Item item;
            try {
                item = queue.take(); // 전용 스레드 — 여기서 대기
            } catch (InterruptedException e) {
                return;
            }
            short[] stereo = item.stereo();
            // Read once per frame, so a volume change takes effect at a frame boundary.
            float mg = masterGain; // 마스터 볼륨 적용
            // per-channel 프레임 수(스테레오 프레임 = stereo.length/2). 각 프레임을 up 배 샘플로 펼침.
            int frames = Math.min(stereo.length / 2, VoiceConstants.FRAME_SAMPLES);
            int o = 0;
            for (int i = 0; i < frames; i++) {
                int l = clamp(Math.round(stereo[i * 2] * mg));
                int r = clamp(Math.round(stereo[i * 2 + 1] * mg));
                for (int u = 0; u < up; u++) {
                    // Little-endian order matches bigEndian=false in stereoFormat.
                    out[o] = (byte) (l & 0xff); out[o + 1] = (byte) ((l >> 8) & 0xff); // L (LE)
                    out[o + 2] = (byte) (r & 0xff); out[o + 3] = (byte) ((r >> 8) & 0xff); // R (LE)
                    o += 4; // 스테레오 프레임 = 4바이트
                }
            }
            try {
                // SourceDataLine.write blocks until the line buffer has room, which paces this
                // loop to the output rate.
                line.write(out, 0, frames * up * 4);
            } catch (Exception e) {
                safeError(e);
            }
        }
    }

    /** 볼륨 이득 후 int → int16 포화(-32768~32767). */
    private static int clamp(int s) {
        if (s > Short.MAX_VALUE) return Short.MAX_VALUE;
        if (s < Short.MIN_VALUE) return Short.MIN_VALUE;
        return s;
    }

    public synchronized void stop() {
        running = false;
        // Interrupting wakes queue.take() so loop() returns; a write in progress ends with the
        // line. The thread is joined before the line is dropped, so it never writes to a null line
        // and never runs beside the thread of a later start().
        Thread t = thread;
        if (t != null) { t.interrupt(); thread = null; }
        queue.clear();
        if (line != null) {
            try {
                line.drain();
                line.stop();
                line.close();
            } catch (Exception ignored) {
            }
        }
        if (t != null) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        line = null;
    }

    public boolean isRunning() {
        return running;
    }

    // 재생 오류를 onError 에 보고한다. 콜백이 던져도 재생 쪽으로 전파되지 않게 격리.
    private void safeError(Throwable t) {
        try {
            if (onError != null) onError.accept(t);
        } catch (Throwable ignored) {
            // 보고 경로가 재생을 막지 않도록 삼킨다.
        }
    }
}
