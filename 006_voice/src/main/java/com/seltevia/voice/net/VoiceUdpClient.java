package com.seltevia.voice.net;

import com.seltevia.voice.VoiceConstants;
import com.seltevia.voice.codec.OpusCodec;
import com.seltevia.voice.play.AudioPlayback;
import com.seltevia.voice.play.Positional3d;

import io.github.jaredmdobson.concentus.OpusException;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.DatagramChannel;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * 음성 UDP 클라이언트. <b>DatagramChannel</b> + <b>고정 수신 스레드</b>
 * + <b>20ms 주기 플레이백 스레드</b>.
 *
 * <ul>
 *   <li>TX: 호출 스레드에서 바로 Opus 인코딩 + 암호화 + send().</li>
 *   <li>RX: 전용 수신 스레드 — 음성 패킷을 발신자 키로 복호화해 {@link JitterBuffer}에 적재.</li>
 *   <li>PLAY: 전용 플레이백 스레드 — 매 20ms 주기로 깨어나 발신자별 jitter 프레임을
 *       디코딩(PLC 포함)·패닝·합산 → {@link AudioPlayback} 큐에 던짐.</li>
 *   <li>KEEPALIVE: 1s마다 전송(플레이백 루프가 같이).</li>
 * </ul>
 */
public final class VoiceUdpClient {

    private static final long KEEPALIVE_INTERVAL_MS = 1000L;
    /** 이 시간 동안 패킷 못 받은 발신자는 idle로 간주해 남은 상태를 정리(무제한 누수 방지). */
    private static final long SENDER_IDLE_TIMEOUT_MS = 300_000L; // 5분
    private static final long IDLE_SWEEP_INTERVAL_MS = 30_000L;

    private final Logger log;
    private final UUID mySessionId;
    private final AesGcm gcm;
    private final InetSocketAddress serverEndpoint;
    private final AudioPlayback playback;
    private final Supplier<CameraPose> camera;
    private final double maxDistance;
    // 발신자별 수신 볼륨 — 패킷→재생 경로에서 이득에 반영. null=전부 1.
    private final Function<UUID, Float> gainFor;

    private final OpusCodec.Encoder encoder;
    private final Map<UUID, OpusCodec.Decoder> decoders = new ConcurrentHashMap<>();
    private final JitterBuffer jitter = new JitterBuffer();
    // 발신자별 최신 좌표(패킷에 동봉됨) — 3D 패닝용. 수신 스레드가 기록.
    private final Map<UUID, VoicePacket.Coords> lastCoords = new ConcurrentHashMap<>();
    // 발신자별 최근 RX 시각(ms). 패킷이 jitter 버퍼에 들어올 때 기록 → idle 발신자 정리에 씀.
    private final Map<UUID, Long> lastRxMs = new ConcurrentHashMap<>();
    // 발신자별 세션키로 만든 GCM. ConcurrentHashMap#computeIfAbsent 가 발신자별 1회만 생성.
    private final Map<UUID, AesGcm> senderKeys = new ConcurrentHashMap<>();
    private final AtomicLong txSeq = new AtomicLong(0);
    private final AtomicLong kaSeq = new AtomicLong(0);

    private volatile boolean running;
    private DatagramChannel channel;
    private Thread rxThread;
    private Thread playThread;

    public VoiceUdpClient(Logger log, UUID mySessionId, byte[] aesKey,
                          InetSocketAddress serverEndpoint, AudioPlayback playback,
                          Supplier<CameraPose> camera, double maxDistance,
                          Function<UUID, Float> gainFor) throws OpusException {
        this.log = log;
        this.mySessionId = mySessionId;
        this.gcm = new AesGcm(aesKey);
        this.serverEndpoint = serverEndpoint;
        this.playback = playback;
        this.camera = camera;
        this.maxDistance = maxDistance;
        this.gainFor = gainFor;
        this.encoder = new OpusCodec.Encoder();
    }

    /** 채널 열기 + 첫 KEEPALIVE 전송 + RX/PLAY 스레드 기동. */
    public synchronized void start() throws Exception {
        if (running) return;
        // The channel must exist before running is set and the first keepalive goes out, because
        // both loops call channel.send without a null check.
        channel = DatagramChannel.open(); // 비연결 채널 — 매번 서버 엔드포인트로 send
        // Set before the threads start, since both loops exit as soon as they see running false.
        running = true;
        // 첫 KEEPALIVE 전송.
        sendKeepalive();

        rxThread = new Thread(this::rxLoop, "sekai-voice-udp-rx");
        rxThread.setDaemon(true);
        rxThread.start();

        playThread = new Thread(this::playLoop, "sekai-voice-jitter-play");
        playThread.setDaemon(true);
        playThread.start();

        log.info("[sekai-voice] UDP 연결 {} (session {})", serverEndpoint, mySessionId);
    }

    // ---- TX: 20ms 프레임 -------------------------------

    /** 마이크 PCM 1프레임 인코딩 + 전송. 실패는 조용히 무시. */
    public void sendAudio(short[] pcm) {
        if (!running) return;
        try {
            byte[] opus = encoder.encode(pcm);
            // Sequence numbers start at 0 and rise by one per frame. A frame whose send fails
            // still uses up its number.
            long seq = txSeq.getAndIncrement();
            ByteBuffer pkt = VoicePacket.buildAudio(mySessionId, seq, opus, gcm);
            channel.send(pkt, serverEndpoint);
        } catch (Exception e) {
        }
    }

    private void sendKeepalive() {
        try {
            channel.send(VoicePacket.buildKeepalive(mySessionId, kaSeq.getAndIncrement(), gcm), serverEndpoint);
        } catch (Exception e) {
            // KEEPALIVE는 주기 재전송이라 1회 손실 무해.
        }
    }

    // ---- RX: 전용 수신 스레드 ---------------------------------------

    private void rxLoop() {
        // Datagrams longer than 2048 bytes are cut to the buffer size by receive(), and the rest
        // is discarded, so parse sees only the first 2048 bytes.
        ByteBuffer buf = ByteBuffer.allocate(2048);
        byte[] backing = buf.array();
        while (running) {
            try {
                buf.clear();
                SocketAddress from = channel.receive(buf);
                if (from == null) continue;
                // After receive() the position is the number of bytes copied, so parse reads only
                // backing[0..n) even though the array is reused across packets.
                int n = buf.position();
                if (n <= 0) continue;
                VoicePacket pkt = VoicePacket.parse(backing, n);
                if (pkt == null) continue;
                // 타 발신자의 음성 패킷(type 1)만, 논스가 nonceFor(type, seq)와 일치할 때 재생 경로로.
                if (pkt.type == VoicePacket.TYPE_AUDIO && !pkt.sessionId.equals(mySessionId)
                        && Arrays.equals(pkt.nonce, AesGcm.nonceFor(pkt.type, pkt.seq))) {
                    // This uses get, not computeIfAbsent: keys come only from updatePeerKeys, so
                    // packets from an unknown sender are dropped before any decryption.
                    AesGcm senderGcm = senderKeys.get(pkt.sessionId);
                    if (senderGcm == null) continue; // 발신자 키 미수신 — 드랍
                    byte[] opus = pkt.decryptAudio(senderGcm); // 상대 세션키로 복호화
                    // The receive time is recorded only after decryptAudio returns, so packets
                    // that fail decryption never keep a sender from being swept as idle.
                    lastRxMs.put(pkt.sessionId, System.currentTimeMillis());
                    if (pkt.coords != null) lastCoords.put(pkt.sessionId, pkt.coords);
                    jitter.offer(pkt.sessionId, pkt.seq, opus);
                }
                // 그 밖의 패킷은 무시.
            } catch (AsynchronousCloseException closed) {
                break; // stop() 에서 닫힘
            } catch (GeneralSecurityException badKey) {
                // 복호 실패 패킷 — 폐기 후 계속 수신.
            } catch (Exception e) {
                // After stop() sets running to false, errors caused by the closing channel are not
                // logged.
                if (running) log.debug("[sekai-voice] UDP rx 오류", e);
            }
        }
    }

    // ---- PLAY: 20ms 주기 디코딩·재생 (자체 스레드) -----------------------

    private void playLoop() {
        // One frame is 320 mono samples (20ms at 16kHz). The mix buffer holds the same 320 samples
        // as interleaved L/R pairs, 640 shorts.
        short[] outPcm = new short[VoiceConstants.FRAME_SAMPLES]; // 디코드 출력 버퍼(재사용)
        // 프레임당 합성(mix) 버퍼 — 발신자 n명의 디코드 PCM 을 여기 합산 후 플레이백에 한 번에 넘김.
        short[] mix = new short[640]; // stereo interleaved
        long nextWake = System.nanoTime();
        long nextKeepalive = System.nanoTime();
        // A keepalive goes out on the first tick, but the first idle sweep waits a full 30s.
        long nextIdleSweep = System.nanoTime() + IDLE_SWEEP_INTERVAL_MS * 1_000_000L;
        while (running) {
            long now = System.nanoTime();
            if (now >= nextKeepalive) {
                sendKeepalive();
                // The next keepalive is scheduled from now, not from the old deadline, so a
                // stalled loop sends one keepalive, not a burst.
                nextKeepalive = now + KEEPALIVE_INTERVAL_MS * 1_000_000L;
            }
            if (now >= nextIdleSweep) {
                sweepIdleSenders();
                nextIdleSweep = now + IDLE_SWEEP_INTERVAL_MS * 1_000_000L;
            }

            // 이 20ms 틱의 합성 버퍼를 0으로 초기화한 뒤, 발신자 전원의 프레임을 더한다.
            Arrays.fill(mix, (short) 0);
            // If no sender had a frame this tick, nothing is queued. Playback gets no explicit
            // silence frames.
            boolean anyMixed = false;
            for (UUID sender : jitter.senders()) {
                anyMixed |= mixSender(sender, outPcm, mix);
            }
            if (anyMixed) {
                // The frame is cloned because mix is zeroed and refilled next tick while the
                // playback thread may still hold this frame.
                playback.enqueueStereo(mix.clone());
            }

            // This is an absolute schedule: if a tick's work takes 5ms, the sleep is 15ms, so the
            // period stays 20ms.
            nextWake += 20_000_000L; // 20ms 템포 유지(드리프트 방지)
            long sleep = nextWake - System.nanoTime();
            // When behind schedule, the loop restarts timing from now instead of running
            // back-to-back ticks to catch up.
            if (sleep <= 0) {
                nextWake = System.nanoTime();
                continue;
            }
            try {
                // The nanosecond part is the remainder mod 1,000,000, which stays inside the
                // 0..999999 range Thread.sleep accepts.
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * 단일 발신자의 이번 틱 프레임을 디코드+패닝+이득 반영해 공유 합성 버퍼 {@code mix}에 <b>합산</b>.
     * @return 이 발신자의 프레임을 합산했으면 true
     */
    private boolean mixSender(UUID sender, short[] outPcm, short[] mix) {
        JitterBuffer.Frame frame = jitter.poll(sender);
        if (frame == null) return false;
        try {
            // ConcurrentHashMap does not store a null result, so a failed decoder creation is
            // retried on that sender's next frame.
            OpusCodec.Decoder dec = decoders.computeIfAbsent(sender, id -> newDecoder());
            if (dec == null) return false;
            // A lost frame goes through decodeLost, so the gap is filled by the decoder instead of
            // being skipped.
            int samples = frame.lost() ? dec.decodeLost(outPcm) : dec.decode(frame.opus(), outPcm);
            if (samples <= 0) return false;
            // 수신 볼륨을 좌우 이득에 곱한다 — 0 이하면 디코드는 돌려도 출력만 침묵.
            float pg = gainFor != null ? gainFor.apply(sender) : 1f;
            // The decode above still runs for muted senders, so their decoder state keeps up with
            // the stream.
            if (pg <= 0f) return false;
            Positional3d.Gain g = panFor(lastCoords.get(sender));
            // Capped at 320 so mixFrameInto never writes past index 639 of mix.
            int n = Math.min(samples, VoiceConstants.FRAME_SAMPLES);
            AudioPlayback.mixFrameInto(mix, outPcm, n, g.left() * pg, g.right() * pg);
            return true;
        } catch (OpusException e) {
            return false; // 디코드 1회 실패는 무음 한 프레임으로 흡수
        }
    }

    /** 발신자 3D 좌표 → 플레이어 카메라 기준 좌우 이득. 좌표/카메라 없으면 중앙(1,1), 거리 밖이면 무음. */
    private Positional3d.Gain panFor(VoicePacket.Coords c) {
        if (c == null) return new Positional3d.Gain(1f, 1f); // 좌표 미수신 — 중앙 정위
        CameraPose cam = camera.get();
        if (cam == null) return new Positional3d.Gain(1f, 1f);
        return Positional3d.compute(c.x(), c.y(), c.z(), cam.x(), cam.y(), cam.z(), cam.yaw(), maxDistance);
    }

    private OpusCodec.Decoder newDecoder() {
        try {
            return new OpusCodec.Decoder();
        } catch (OpusException e) {
            log.warn("[sekai-voice] 디코더 생성 실패", e);
            return null;
        }
    }

    /** 방에서 나간 발신자 상태 정리 — 더는 안 올 jitter/디코더/좌표/수신시각/발신자키 제거. */
    public void pruneSenders(Set<UUID> activePeers) {
        // This takes the union of every map, because a sender can be in some maps only (for
        // example, a key set but no packet yet).
        Set<UUID> known = new HashSet<>(jitter.senders());
        known.addAll(decoders.keySet());
        known.addAll(lastCoords.keySet());
        known.addAll(lastRxMs.keySet());
        known.addAll(senderKeys.keySet());
        for (UUID id : known) {
            // This also drops the sender's key. A peer missing from activePeers loses audio until
            // updatePeerKeys supplies the key again.
            if (!activePeers.contains(id)) removeSender(id);
        }
    }

    /**
     * 발신자별 키를 발신자→GCM 캐시에 반영. 이미 캐시된 발신자는 유지
     * — 같은 발신자에 대해 GCM 객체를 재생성하지 않음.
     */
    public void updatePeerKeys(Map<UUID, byte[]> keys) {
        for (Map.Entry<UUID, byte[]> e : keys.entrySet()) {
            byte[] key = e.getValue();
            if (key == null) continue; // 키 없는 발신자 skip
            // computeIfAbsent keeps the existing entry, so a new key for a sender already cached
            // has no effect until that sender is removed.
            senderKeys.computeIfAbsent(e.getKey(), id -> new AesGcm(key));
        }
    }

    public UUID sessionId() {
        return mySessionId;
    }

    private void sweepIdleSenders() {
        long now = System.currentTimeMillis();
        // senderKeys is not part of this set, so a peer that has a key but never sent is not
        // swept. Once a sender has sent and then goes idle, its key is removed with the rest.
        Set<UUID> known = new HashSet<>(jitter.senders());
        known.addAll(lastRxMs.keySet());
        for (UUID id : known) {
            Long last = lastRxMs.get(id);
            // A sender seen in jitter but with no receive time is removed on the first sweep.
            if (last != null && now - last < SENDER_IDLE_TIMEOUT_MS) continue;
            removeSender(id);
            log.debug("[sekai-voice] idle 발신자 정리: {}", id);
        }
    }

    private void removeSender(UUID id) {
        jitter.remove(id);
        decoders.remove(id);
        lastCoords.remove(id);
        lastRxMs.remove(id);
        senderKeys.remove(id);
    }

    public synchronized void stop() {
        // Cleared first so both loops stop and the receive thread treats the close below as
        // shutdown.
        running = false;
        if (channel != null) {
            try {
                channel.close(); // 수신 스레드의 receive()를 AsynchronousCloseException 으로 깨움
            } catch (Exception ignored) {
            }
            channel = null;
        }
        // Interrupting wakes the playback thread from Thread.sleep so playLoop exits.
        if (rxThread != null) { rxThread.interrupt(); rxThread = null; }
        if (playThread != null) { playThread.interrupt(); playThread = null; }
        decoders.clear();
        jitter.clear();
        lastCoords.clear();
        lastRxMs.clear();
        senderKeys.clear();
    }

    public boolean isRunning() {
        return running;
    }
}
