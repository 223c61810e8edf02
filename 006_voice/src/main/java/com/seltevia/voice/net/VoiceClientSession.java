package com.seltevia.voice.net;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltevia.voice.VoiceConfig;
import com.seltevia.voice.VoiceStatus;
import com.seltevia.voice.capture.MicCapture;
import com.seltevia.voice.capture.NoiseSuppressor;
import com.seltevia.voice.capture.VoiceGate;
import com.seltevia.voice.play.AudioPlayback;

import io.github.jaredmdobson.concentus.OpusException;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.sound.sampled.Mixer;

import org.slf4j.Logger;

/**
 * 보이스 세션 오케스트레이션(클라). 서버 핸드셰이크를 받아 재생·UDP 클라이언트·마이크 캡처를 띄우고,
 * 피어 목록과 설정 변경을 반영하며, 종료 시 모두 내린다.
 */
public final class VoiceClientSession {

    private final Logger log;
    /**
     * Read at construction, at each session start, and in applyConfig to detect a device change.
     */
    private final Supplier<Mixer.Info> micResolver;     // 매번 현재 설정에서 마이크를 다시 읽어온다
    private final Supplier<CameraPose> camera;
    private final VoiceConfig config;
    /** 마이크 전송 게이트(PTT/VAD). */
    public final VoiceGate gate = new VoiceGate();
    /** 송신 방향 잡음 억제기. */
    private final NoiseSuppressor noiseSuppressor = new NoiseSuppressor();

    /** 가장 최근 캡처 프레임의 정규화 입력 레벨(0~1, 게이트 판정 전 RMS). */
    private volatile float lastInputLevel = 0f;

    /** 발신자별 게인용 — sessionId → 플레이어 이름(피어 메시지에서 채움). */
    private final Map<UUID, String> peerNames = new ConcurrentHashMap<>();

    /** 현재 적용 중인 마이크 장치(설정 변경 감지로 장치 전환에 사용). */
    private Mixer.Info preferredMic;

    private MicCapture mic;
    private AudioPlayback playback;
    private VoiceUdpClient udp;

    private volatile boolean active;

    public VoiceClientSession(Logger log, Supplier<Mixer.Info> micResolver,
                              Supplier<CameraPose> camera, VoiceConfig config) {
        this.log = log;
        this.micResolver = micResolver;
        this.preferredMic = micResolver.get();
        this.camera = camera;
        this.config = config;
        gate.configure(config.pttMode, config.vadThresholdDb);
        gate.muted = config.muted;
    }

    /** 마이크 입력 레벨(0~1). 세션이 비활성이면 0. */
    public float micInputLevel() {
        return active ? lastInputLevel : 0f;
    }

    /** 플레이어 이름 맵(세션 수명 동안 유지). */
    public Map<UUID, String> peerNames() {
        return peerNames;
    }

    // ── 서버 세션 수립 ──────────────────────────────────────────────────────

    public synchronized void onServerSession(String json) {
        try {
            JsonObject o = Json.parse(json);
            if (o == null) return;
            // A missing "t" becomes "", so messages without a type are ignored silently.
            String t = o.has("t") ? o.get("t").getAsString() : "";
            if (!"session".equals(t)) {
                return;
            }

            // A missing or mistyped field throws here. The catch below then calls stop(), ending
            // any running session.
            String host = o.get("host").getAsString();
            int port = o.get("port").getAsInt();
            UUID sessionId = UUID.fromString(o.get("sessionId").getAsString());
            byte[] key = Base64.getDecoder().decode(o.get("key").getAsString());
            // When the server omits range, 48.0 is used.
            double range = o.has("range") ? o.get("range").getAsDouble() : 48.0;

            VoiceUdpClient cur = this.udp;
            // A repeated handshake for the same running session is ignored, even if other fields
            // differ.
            if (this.active && cur != null && sessionId.equals(cur.sessionId())) {
                return; // 이미 같은 세션
            }
            // 이미 다른 세션을 돌리고 있으면 모두 내리고 새로 세운다.
            if (this.active) stop();

            // 1) 재생 (실패하면 음성 시작 안 함)
            this.playback = new AudioPlayback(err -> log.warn("[sekai-voice] 재생 오류", err));
            playback.setMasterGain(config.masterVolume);
            playback.start();
            if (!playback.isRunning()) {
                log.warn("[sekai-voice] 재생 라인 실패 — 음성 미시작");
                // active is still false, so onCaptureFrame drops every frame.
                return;
            }

            // 2) UDP
            this.udp = new VoiceUdpClient(log, sessionId, key,
                    new InetSocketAddress(host, port), playback, camera, range, this::gainFor);
            udp.start();

            // 3) 마이크 캡처 — 못 잡아도 수신만으로 동작
            preferredMic = micResolver.get(); // 세션이 없던 동안 바뀐 장치 설정 반영
            this.mic = new MicCapture(this::onCaptureFrame,
                    err -> log.warn("[sekai-voice] 캡처 오류", err), preferredMic);
            mic.start();
            if (!mic.isRunning()) {
                log.warn("[sekai-voice] 마이크 실패 — 송신 없이 수신만 동작");
            }

            // active is set last, so frames captured during setup are dropped until everything
            // exists.
            this.active = true;
            log.info("[sekai-voice] 음성 세션 활성 ({}:{}, session {})", host, port, sessionId);
        } catch (OpusException e) {
            log.warn("[sekai-voice] 코덱 초기화 실패", e);
            stop();
        } catch (Exception e) {
            // 핸드셰이크 JSON에는 세션 키가 들어 있으므로 로그에 남기지 않는다
            log.warn("[sekai-voice] 핸드셰이크 처리 실패", e);
            stop();
        }
    }

    // ── 캡처 프레임 → 송신 ───────────────────────────────────────────────────

    private void onCaptureFrame(short[] pcm) {
        // onCaptureFrame is not synchronized. This drops frames delivered before setup finishes or
        // after stop().
        if (!active) return;

        // 입력 레벨 — 게이트 전 원본의 RMS를 6000 기준으로 정규화(최대 1).
        double sum = 0.0;
        for (short s : pcm) {
            sum += (double) s * s;
        }
        // For example, an RMS of 3000 gives 0.5, and any RMS of 6000 or more gives 1. Math.max(1,
        // …) keeps an empty frame from dividing by zero.
        lastInputLevel = (float) Math.min(1.0, Math.sqrt(sum / Math.max(1, pcm.length)) / 6000.0);

        boolean transmit = gate.shouldTransmit(pcm);

        // 마이크 상태 알림
        VoiceStatus.publish(gate.muted ? VoiceStatus.MUTED : (transmit ? VoiceStatus.SENDING : VoiceStatus.IDLE));

        if (!transmit) return;                       // PTT 안 눌림 / VAD 무음
        // udp is read once into a local, because stop() may null the field while this runs.
        VoiceUdpClient u = udp;
        if (u == null) return;

        // 잡음 억제 후 마이크 볼륨 적용
        pcm = noiseSuppressor.process(pcm, config.noiseSuppression);

        float gain = config.micVolume;
        // At unity gain the scaling copy is skipped entirely.
        if (gain != 1f) {
            short[] scaled = new short[pcm.length];
            for (int i = 0; i < pcm.length; i++) {
                int s = Math.round(pcm[i] * gain);
                // Values are clamped instead of letting the short cast wrap. For example, 20 000 ×
                // 2 = 40 000 becomes 32 767.
                scaled[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
            }
            pcm = scaled;
        }
        u.sendAudio(pcm);
    }

    /** 발신자(플레이어)별 게인 — 플레이어 이름 키로 설정에서 조회. 기본 1.0. */
    private float gainFor(UUID senderSessionId) {
        String name = peerNames.get(senderSessionId);
        // A sender with no known name gets unity gain.
        if (name == null) return 1f;
        Float g = config.perPlayerGain.get(name);
        return g != null ? g : 1f;
    }

    // ── 피어 목록: 이름·키 갱신과 나간 피어 정리 ─────────────────────────────

    public void onPeers(JsonArray peers) {
        Map<UUID, String> names = new HashMap<>();
        Map<UUID, byte[]> keys = new HashMap<>();
        for (JsonElement el : peers) {
            // getAsJsonObject sits outside the try, so a non-object element throws and aborts the
            // whole update.
            JsonObject p = el.getAsJsonObject();
            try {
                UUID sid = UUID.fromString(p.get("sessionId").getAsString());
                names.put(sid, p.get("name").getAsString());
                if (p.has("key")) { // 피어별 키
                    keys.put(sid, Base64.getDecoder().decode(p.get("key").getAsString()));
                }
            } catch (Exception ignored) {
                // 형식이 잘못된 항목은 건너뜀
            }
        }
        // Adding then retaining leaves exactly the latest list. Entries that failed to parse are
        // removed even if they were known before.
        peerNames.putAll(names);                          // 게인 조회용 이름
        peerNames.keySet().retainAll(names.keySet());     // 나간 멤버 정리
        VoiceUdpClient u = udp;
        if (u != null) {
            u.updatePeerKeys(keys);                       // 피어 키 반영
            u.pruneSenders(names.keySet());               // 나간 피어 정리
        }
    }

    // ── 설정 반영 — 장치 전환은 세션 재시작 없이 반영 ──────────────────────

    public synchronized void applyConfig() {
        gate.configure(config.pttMode, config.vadThresholdDb);
        gate.muted = config.muted;
        // Master volume applies whenever playback exists, even while inactive.
        if (playback != null) playback.setMasterGain(config.masterVolume);

        if (!active) return;
        Mixer.Info wanted = micResolver.get();
        // 마이크 장치가 바뀌었으면 캡처만 다시 연다 — 재생과 UDP는 그대로 둔다.
        if (!sameMic(wanted, preferredMic)) {
            preferredMic = wanted;
            if (mic != null) {
                mic.stop();
                mic = null;
            }
            // Reset so the meter does not keep showing the previous device's last level.
            lastInputLevel = 0f;
            mic = new MicCapture(this::onCaptureFrame,
                    err -> log.warn("[sekai-voice] 캡처 오류", err), preferredMic);
            mic.start();
            if (!mic.isRunning()) {
                log.warn("[sekai-voice] 새 마이크 장치 열기 실패 — 송신 없이 수신만");
            } else {
                log.info("[sekai-voice] 마이크 장치 전환 완료");
            }
        }
    }

    private static boolean sameMic(Mixer.Info a, Mixer.Info b) {
        // Two nulls count as the same device.
        if (a == null) return b == null;
        return a.equals(b);
    }

    // ── 종료 ──────────────────────────────────────────────────────────────

    public synchronized void stop() {
        // Cleared first so capture callbacks stop sending. The mic is stopped before UDP and
        // playback, which it feeds.
        active = false;
        if (mic != null) {
            mic.stop();
            mic = null;
        }
        if (udp != null) {
            udp.stop();
            udp = null;
        }
        if (playback != null) {
            playback.stop();
            playback = null;
        }
        VoiceStatus.clear();
    }

    public boolean isActive() {
        return active;
    }
}
