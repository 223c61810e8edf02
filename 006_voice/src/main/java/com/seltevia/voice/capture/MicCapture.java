package com.seltevia.voice.capture;

import com.seltevia.voice.VoiceConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * 마이크 → 고정 길이 PCM 프레임 캡처 루프.
 *
 * <p>16bit/mono LE 데이터 라인을 블로킹 read해 {@code short[FRAME_SAMPLES]}(16kHz, 20ms) 프레임으로
 * 콜백에 넘기는 데몬 스레드. 16kHz 라인을 열 수 없으면 48kHz로 열고 정수배 다운샘플한다.
 *
 * <p>코덱 결합은 하지 않는다 — 받은 프레임을 어디로 넘길지는 호출자가 결정한다.
 * {@link #stop()}으로 라인을 해제할 책임은 호출자에게 있다.
 */
public final class MicCapture {

    /** 프레임 콜백 — 매 프레임 새 배열을 넘긴다. */
    private final Consumer<short[]> onFrame;
    private final Consumer<Throwable> onError;
    /** 우선 사용할 Mixer.Info — null이면 OS 디폴트 입력 디바이스. open 시점에 참조한다. */
    private final Mixer.Info preferred;

    private volatile boolean running;
    private Thread thread;
    private TargetDataLine line;

    public MicCapture(Consumer<short[]> onFrame, Consumer<Throwable> onError, Mixer.Info preferred) {
        this.onFrame = onFrame;
        this.onError = onError;
        this.preferred = preferred;
    }

    /** 16kHz 또는 48kHz mono 입력 라인을 지원하는 디바이스 목록. open 성공은 보장하지 않는다. */
    public static List<InputDevice> listInputDevices() {
        List<InputDevice> devices = new ArrayList<>();
        DataLine.Info want16 = new DataLine.Info(TargetDataLine.class, monoFormat(VoiceConstants.SAMPLE_RATE));
        // SAMPLE_RATE × 3 = 48000 Hz, the fallback rate that loop downsamples by 3.
        DataLine.Info want48 = new DataLine.Info(TargetDataLine.class, monoFormat(VoiceConstants.SAMPLE_RATE * 3));
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            try {
                Mixer mixer = AudioSystem.getMixer(info);
                if (mixer.isLineSupported(want16) || mixer.isLineSupported(want48)) {
                    devices.add(new InputDevice(info.getName(), info));
                }
            } catch (Exception ignored) {
                // 접근 불가 디바이스는 후보에서 조용히 제외 — 나머지 열거 계속.
            }
        }
        return devices;
    }

    /** 입력 디바이스 표시명 + 그에 대응하는 Mixer.Info 쌍. */
    public record InputDevice(String name, Mixer.Info mixerInfo) { }

    /** 실제 open에 성공한 입력 샘플레이트 — {@link #loop}의 다운샘플 비율 산출에 쓴다. */
    private volatile int inRate = VoiceConstants.SAMPLE_RATE;

    /** open 시도 순서: 16k, 실패하면 48k. */
    private static final int[] RATE_LADDER = {VoiceConstants.SAMPLE_RATE, VoiceConstants.SAMPLE_RATE * 3};

    /** 마이크 캡처를 시작한다(이미 실행 중이면 아무것도 안 함). {@link #RATE_LADDER} 순서로 open을 시도하고,
     * 모두 실패하면 onError로 {@link LineUnavailableException}을 넘기고 반환한다. */
    public synchronized void start() {
        if (running) return;
        TargetDataLine target = null;
        int chosen = VoiceConstants.SAMPLE_RATE;
        for (int rate : RATE_LADDER) {
            AudioFormat fmt = monoFormat(rate);
            try {
                DataLine.Info dli = new DataLine.Info(TargetDataLine.class, fmt);
                // An unsupported format raises IllegalArgumentException, which is caught so the
                // next rate is tried.
                target = (preferred != null)
                        ? (TargetDataLine) AudioSystem.getMixer(preferred).getLine(dli)
                        : (TargetDataLine) AudioSystem.getLine(dli);
                // 버퍼 크기는 rate에 비례 — 항상 4프레임어치.
                int frameBytes = rate / 50 * (VoiceConstants.SAMPLE_BITS / 8); // 20ms 프레임 바이트
                target.open(fmt, frameBytes * 4);
                target.start();
                line = target;
                chosen = rate;
                break;
            } catch (LineUnavailableException | IllegalArgumentException | SecurityException e) {
                target = null;
                // 다음 레이트 시도.
            }
        }
        if (target == null || line == null) {
            safeError(new LineUnavailableException(
                    "마이크 라인 open 실패(모든 레이트) — 송신 불가"));
            return;
        }
        // Set before the thread starts so loop derives its ratio from the rate that actually
        // opened.
        inRate = chosen;
        running = true;
        thread = new Thread(this::loop, "sekai-voice-mic");
        thread.setDaemon(true); // 클라 종료 시 stop() 없이도 JVM 종료를 막지 않는다.
        thread.start();
    }

    private static AudioFormat monoFormat(int rate) {
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                rate, VoiceConstants.SAMPLE_BITS, VoiceConstants.CHANNELS,
                VoiceConstants.CHANNELS * (VoiceConstants.SAMPLE_BITS / 8), rate, false);
    }

    private void loop() {
        // At 48 kHz, down = 3, so one frame reads 960 samples (1920 bytes). At 16 kHz it reads 320
        // samples (640 bytes).
        int down = Math.max(1, inRate / VoiceConstants.SAMPLE_RATE); // 3(48k) 또는 1(16k)
        int srcSamples = VoiceConstants.FRAME_SAMPLES * down;
        byte[] buf = new byte[srcSamples * (VoiceConstants.SAMPLE_BITS / 8)];
        short[] pcm = new short[VoiceConstants.FRAME_SAMPLES];
        while (running) {
            // 블로킹 read 루프: 고정 길이 버퍼를 다 채울 때까지 읽은 뒤 콜백에 넘긴다.
            int read = 0;
            // Keeps reading until the whole buffer is full. A partial buffer left when stop clears
            // running is thrown away, never padded.
            while (read < buf.length && running) {
                int n = line.read(buf, read, buf.length - read);
                if (n <= 0) break;
                read += n;
            }
            if (read < buf.length) {
                if (read == 0) Thread.onSpinWait(); // 정지 또는 라인 닫힘
                continue;
            }
            // 정수배 다운샘플: 연속한 down개 샘플을 평균.
            for (int i = 0; i < pcm.length; i++) {
                int acc = 0;
                for (int d = 0; d < down; d++) {
                    int idx = (i * down + d) * 2;
                    int lo = buf[idx] & 0xFF;
                    // Little-endian: the low byte is masked to 0..255, and the high byte keeps its
                    // sign. An int sum of up to 3 samples cannot overflow.
                    int hi = buf[idx + 1]; // 부호 유지
                    acc += (short) ((hi << 8) | lo);
                }
                // Integer division truncates toward zero. With down = 1 the sample passes through
                // unchanged.
                pcm[i] = (short) (acc / down);
            }
            try {
                // pcm is reused every iteration, so each callback gets its own copy. A callback
                // exception goes to onError, and capture continues.
                onFrame.accept(pcm.clone());
            } catch (Throwable t) {
                safeError(t);
            }
        }
    }

    public synchronized void stop() {
        // Cleared first so loop exits its read loops. Closing the line releases a blocked read, so
        // the thread is not interrupted (an interrupt would close the channel it sends on) and
        // has ended before this returns.
        running = false;
        if (line != null) {
            try {
                line.stop();
                line.flush();
                line.close();
            } catch (Exception ignored) {
                // 정리 경로 — 라인 해제 중 예외는 무시
            }
        }
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
        line = null;
    }

    public boolean isRunning() {
        return running;
    }

    private void safeError(Throwable t) {
        // Exceptions from the error callback are swallowed, so they cannot kill the capture
        // thread.
        try {
            if (onError != null) onError.accept(t);
        } catch (Throwable ignored) {
            // 에러 콜백이 던지는 예외는 조용히 격리한다.
        }
    }
}
