package com.seltevia.voice.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 발신자별 지터 버퍼 + 패킷 손실 은폐(PLC). UDP는 패킷이 재정렬·지연·유실될 수 있으므로,
 * 시퀀스 순으로 보관했다가 일정량 쌓이면 순서대로 뽑아 디코딩한다.
 *
 * <p>빈 슬롯(손실)은 lost 프레임으로 돌려 호출부가 디코더 PLC로 채운다.
 */
public final class JitterBuffer {

    /** 폴 결과: opus가 있으면 디코딩할 패킷, lost면 디코더 PLC로 은폐해 같은 자리를 채움. */
    public record Frame(byte[] opus, boolean lost) {}

    /** 이 깊이(프레임 개수)가 찬 뒤에 재생 시작 — 너무 작으면 지터에 끊김, 너무 크면 지연. */
    private static final int TARGET_DEPTH = 3;
    /** 한 발신자 버퍼 상한 — 초과 시 가장 오래된 것부터 버려 무한 적체 방지. */
    private static final int MAX_DEPTH = 12;
    /** 버퍼링 중 마지막 수신 후 이 시간이 지나면 깊이와 무관하게 재생을 시작한다. */
    private static final long START_FLUSH_NANOS = 60_000_000L;
    /** 다음 시퀀스가 빠졌고 버퍼 최소 시퀀스가 이보다 더 앞서 있으면 그 시퀀스로 재동기. */
    private static final int RESYNC_GAP = 3;

    /**
     * This is per-sender state. It is touched only inside the synchronized methods of the
     * enclosing buffer.
     */
    private static final class Stream {
        /** 시퀀스 → Opus. */
        final Map<Long, byte[]> bySeq = new HashMap<>();
        /**
         * Stays -1 until playback first starts, when it is set from minSeq().
         */
        long nextSeq = -1;         // 다음에 뽑을 시퀀스
        boolean playing = false;   // 버퍼링이 끝나 재생 중인지
        long lastOfferNanos = 0;   // 최근 수신 시각(시간 기반 플러시용)

        long minSeq() {
            long min = Long.MAX_VALUE;
            for (long k : bySeq.keySet()) min = Math.min(min, k);
            // -1 marks an empty buffer. Callers test min >= 0, which assumes sequence numbers are
            // never negative.
            return min == Long.MAX_VALUE ? -1 : min;
        }
    }

    private final Map<UUID, Stream> streams = new HashMap<>();

    /** 수신 패킷을 넣는다. 이미 재생이 지난 패킷은 버린다. */
    public synchronized void offer(UUID sender, long seq, byte[] opus) {
        Stream st = streams.computeIfAbsent(sender, k -> new Stream());
        st.lastOfferNanos = System.nanoTime();
        // While buffering, late or old packets are still kept. A duplicate seq overwrites the
        // earlier payload.
        if (st.playing && seq < st.nextSeq) return; // 이미 재생 지난 구간 — 폐기
        st.bySeq.put(seq, opus);
        // If nextSeq pointed at or before the evicted entry, it is moved up so that poll does not
        // wait on a sequence that is gone.
        if (st.bySeq.size() > MAX_DEPTH) {
            long min = st.minSeq();
            st.bySeq.remove(min);
            if (st.nextSeq < min) st.nextSeq = min;
        }
    }

    /**
     * 한 발신자에서 다음 프레임을 꺼낸다.
     * null이면 아직 재생 안 함(버퍼링)이거나 아예 들어온 게 없는 상태.
     */
    public synchronized Frame poll(UUID sender) {
        Stream st = streams.get(sender);
        if (st == null) return null;
        if (st.bySeq.isEmpty() && !st.playing) return null;

        if (!st.playing) {
            // After 60 ms without new packets, even one or two buffered frames start playing, so
            // short bursts are not held back.
            boolean flushDue = !st.bySeq.isEmpty()
                    && System.nanoTime() - st.lastOfferNanos >= START_FLUSH_NANOS;
            if (st.bySeq.size() < TARGET_DEPTH && !flushDue) return null; // 버퍼링 중
            // Playback starts at the lowest buffered sequence, not at the first packet that
            // arrived.
            st.nextSeq = st.minSeq();
            st.playing = true;
        }
        // 예약된 다음 시퀀스가 빠졌는데 버퍼의 최소 시퀀스가 멀리 앞서 있으면 큰 갭(길게 끊겼다가 재개) —
        // 구멍을 하나씩 PLC로 메우지 말고 최소 시퀀스로 재동기해 새 음성으로 바로 복귀.
        if (!st.bySeq.containsKey(st.nextSeq)) {
            long min = st.minSeq();
            // With nextSeq 10 and min 15, the gap is 5 > 3, so it jumps to 15. With min 13, the
            // gap is 3, so it takes three lost frames instead.
            if (min >= 0 && min - st.nextSeq > RESYNC_GAP) st.nextSeq = min;
        }
        byte[] opus = st.bySeq.remove(st.nextSeq);
        if (opus != null) {
            st.nextSeq++;
            return new Frame(opus, false);
        }
        // 기대한 시퀀스가 없다 — 그보다 뒤에 있는 패킷이 있으면 이건 손실, 없으면 스트림 종료.
        boolean hasFuture = false;
        for (long k : st.bySeq.keySet()) {
            if (k > st.nextSeq) { hasFuture = true; break; }
        }
        if (hasFuture) {
            // Each missing sequence is skipped by one, so each hole yields exactly one PLC frame.
            st.nextSeq++;
            return new Frame(null, true);
        }
        if (st.bySeq.isEmpty()) st.playing = false; // 스트림 끝 — 다시 들어오면 재버퍼링
        return null;
    }

    /** 발신자 목록(오디오가 한 번이라도 온 적 있는 원격 발신자). */
    public synchronized List<UUID> senders() {
        // A copy is returned so callers can iterate without holding the lock.
        return new ArrayList<>(streams.keySet());
    }

    /** 한 발신자의 스트림을 통째로 폐기. */
    public synchronized void remove(UUID sender) {
        // Any packets still buffered for this sender are dropped along with it.
        streams.remove(sender);
    }

    public synchronized void clear() {
        streams.clear();
    }
}
