package com.seltevia.ui;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 실시간 푸시 WebSocket 구독 클라이언트.
 *
 * <p>사용 가능한 세션이 없으면 로그만 남기고 WS 를 비활성화한다.
 *
 * <p>연결 후 {@code subscribe} 메시지로 토픽을 구독하고, 수신한 JSON 메시지의 {@code type} 이
 * 허용 목록에 있으면 콜백 {@link PushSink} 로 전달한다.
 *
 * <p><b>지수 백오프 재연결</b>: 연결 손실(닫힘/에러) 시 1s → 2s → 4s … 60s 로 백오프하며 무한
 * 재시도. 30s 마다 하트비트 ping. 성공적으로 열리면 백오프를 초기화한다.
 *
 * <p>토큰은 연결 시에만 Authorization 헤더로 보내며, 로그에 포함하지 않는다.
 *
 * <p>스레딩: {@link HttpClient} 의 리스너 콜백 스레드에서 sink 를 직접 호출한다.
 */
public final class SekaiHudSocket {

    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/socket");

    /** 구독 토픽 목록. */
    private static final List<String> SUBSCRIBE_TOPICS =
            List.of("shop", "auction", "delivery");

    /** 지수 백오프 시작 / 상한 (ms). */
    private static final long BACKOFF_START_MS = 1_000L;

    private static final long BACKOFF_CAP_MS = 60_000L;

    /** 하트비트 ping 주기 (초). */
    private static final long HEARTBEAT_SEC = 30L;

    /** 분할 텍스트 메시지 정체 시 누적 버퍼 폐기 기준 (ms). */
    private static final long FRAGMENT_TIMEOUT_MS = 10_000L;

    /** 알려진 이벤트 type allowlist — 미등록 type 은 sink 호출 X. */
    private static final Set<String> KNOWN_TYPES =
            Set.of(
                    "auction:bid",
                    "auction:buyout",
                    "auction:cancel",
                    "auction:expire",
                    "shop:stock",
                    "delivery:status");

    @FunctionalInterface
    public interface PushSink {
        void onPush(String type, String bodyJson);
    }

    /**
     * connect() dereferences session without a check. It is only reached after start() has
     * confirmed a usable session.
     */
    private final SekaiHudSession session; // null 가능
    private final PushSink sink;
    private final Gson gson = new Gson();
    private final HttpClient http;
    /**
     * This is a single daemon thread, so reconnect and heartbeat tasks never run concurrently and
     * it does not keep the JVM alive.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "sekai-ui-ws");
                t.setDaemon(true);
                return t;
            });

    private volatile WebSocket webSocket;
    private volatile boolean intentionallyClosed = false;
    /**
     * This holds the base delay for the next reconnect. onOpen resets it to 1 second.
     */
    private final AtomicLong backoffMs = new AtomicLong(BACKOFF_START_MS);
    /** 단일 지연 재연결 예약 핸들 — 중복 예약 방어. */
    private ScheduledFuture<?> reconnectTask;
    /** 주기 하트비트 핸들 — 연결 열릴 때마다 재스케줄, close 시 취소. */
    private volatile ScheduledFuture<?> heartbeatTask;
    /** dead-link 감지용 마지막 alive 시각(ms) — onOpen/onText/onPong 가 갱신. 0=연결전. */
    private volatile long lastAliveAtMs = 0L;

    private volatile boolean warnedNoSession = false;

    public SekaiHudSocket(SekaiHudSession session, PushSink sink) {
        this.session = session;
        this.sink = sink;
        // handshake 는 동기 X — connect() 가 비동기로 buildAsync 를 쓴다.
        this.http = HttpClient.newHttpClient();
    }

    /**
     * 연결 시작. 사용 가능한 세션이 없으면 연결을 만들지 않고 경고 로그만 1회 남긴다.
     */
    public void start() {
        if (!hasUsableSession()) {
            if (!warnedNoSession) {
                warnedNoSession = true;
                LOGGER.warn(
                        "[sekai-ui] WS 세션 없음 — 푸시 수신 비활성 (dev/런처 미경유)."
                                + " 운영 시 런처가 game_dir 에 sekai-hud-session.json 을 기록합니다.");
            }
            return;
        }
        connect();
    }

    private boolean hasUsableSession() {
        if (session == null) return false;
        String url = session.wsUrl();
        return url != null && !url.isBlank() && session.token() != null && !session.token().isBlank();
    }

    private void connect() {
        // A failure callback after close() must not start a new connection.
        if (intentionallyClosed) return;
        String url = session.wsUrl();
        try {
            http.newWebSocketBuilder()
                    .header("Authorization", "Bearer " + session.token())
                    .buildAsync(URI.create(url), new Listener())
                    .whenComplete((ws, ex) -> {
                        if (ex != null) {
                            LOGGER.warn(
                                    "[sekai-ui] WS 연결 실패 — 재연결 예약: {}",
                                    ex.toString());
                            scheduleReconnect();
                        }
                        // 성공 시 onOpen 리스너가 처리.
                    });
        } catch (Exception e) {
            LOGGER.warn("[sekai-ui] WS 빌드 예외 — 재연결 예약: {}", e.toString());
            scheduleReconnect();
        }
    }

    private void scheduleReconnect() {
        if (intentionallyClosed) return;
        // getAndUpdate returns the current value and doubles the stored one. Successive bases are
        // 1000, 2000, 4000 … 32000, then 60000 forever.
        long base =
                backoffMs.getAndUpdate(cur -> Math.min(cur * 2, BACKOFF_CAP_MS));
        // 0~+50% 지터 — 여러 클라이언트의 재연결 시점을 분산.
        long jitter = ThreadLocalRandom.current().nextLong(base / 2 + 1);
        // nextLong(base / 2 + 1) gives 0 to base/2 inclusive. A base of 4000 yields 4000 to 6000
        // ms. At the cap the delay is 60000 to 90000 ms.
        long delay = base + jitter;
        synchronized (this) {
            // This rechecks under the lock because close() may have set the flag after the first
            // check. close() cancels under the same lock, so no task outlives it.
            if (intentionallyClosed) return;
            // 이미 예약된 재연결이 있으면 중복 예약 X — 여러 실패 경로의 이중 트리거 방어.
            if (reconnectTask != null && !reconnectTask.isDone()) {
                LOGGER.debug("[sekai-ui] WS 재연결 이미 예약됨 — 중복 스킵");
                return;
            }
            try {
                reconnectTask =
                        scheduler.schedule(
                                () -> {
                                    // The handle is cleared before connect() runs. Otherwise,
                                    // inside the running task isDone() is still false, and a
                                    // synchronous failure in connect() would skip scheduling the
                                    // next attempt.
                                    synchronized (SekaiHudSocket.this) {
                                        reconnectTask = null; // 발사됨 — 핸들 비움
                                    }
                                    connect();
                                },
                                delay,
                                TimeUnit.MILLISECONDS);
                LOGGER.info("[sekai-ui] WS 재연결 예약 — {}ms 후", delay);
            } catch (RejectedExecutionException e) {
                // 스케줄러가 이미 종료됨 — 재연결 폐기.
                reconnectTask = null;
                LOGGER.debug("[sekai-ui] WS 재연결 예약 무시(스케줄러 종료?): {}", e.toString());
            }
        }
    }

    /** 명시적 종료. 이후 새 연결 시도 차단. */
    public void close() {
        // The flag is set before anything is torn down, so listener callbacks and scheduled tasks
        // racing with close() stop rescheduling.
        intentionallyClosed = true;
        synchronized (this) {
            if (reconnectTask != null) {
                reconnectTask.cancel(false);
                reconnectTask = null;
            }
        }
        ScheduledFuture<?> hb = heartbeatTask;
        if (hb != null) hb.cancel(false);
        WebSocket ws = webSocket;
        if (ws != null) {
            try {
                ws.abort();
            } catch (Exception ignored) {
            }
        }
        // After shutdownNow, schedule calls throw RejectedExecutionException, which the reconnect
        // and heartbeat paths catch.
        scheduler.shutdownNow();
        LOGGER.info("[sekai-ui] WS 소켓 종료 (의도적 — 재연결 차단)");
    }

    /** subscribe 메시지 전송. onOpen 1회. */
    private void sendSubscribe(WebSocket ws) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "subscribe");
        JsonArray topics = new JsonArray();
        for (String t : SUBSCRIBE_TOPICS) topics.add(t);
        msg.add("topics", topics);
        ws.sendText(gson.toJson(msg), true);
        LOGGER.info("[sekai-ui] WS 구독 송신 — topics={}", SUBSCRIBE_TOPICS);
    }

    /** 주기 하트비트 ping 예약. 연결당 1회 (onOpen). */
    private void scheduleHeartbeat() {
        ScheduledFuture<?> prev = heartbeatTask;
        // The previous connection's ping task is cancelled so reconnects do not stack heartbeats.
        if (prev != null) prev.cancel(false);
        // 스케줄러가 이미 종료된 경우의 예외는 삼키고 하트비트만 비활성.
        try {
            // The first run is 30 seconds after open, then every 30 seconds.
            heartbeatTask = scheduler.scheduleAtFixedRate(() -> {
                WebSocket ws = webSocket;
                if (ws == null || intentionallyClosed) return;
                // pong-timeout 검사 — 하트비트 주기의 2배+5s 동안 alive 신호가 없으면
                // half-open 으로 간주하고 폐기+재연결.
                long silentMs = System.currentTimeMillis() - lastAliveAtMs;
                // The limit is 30 × 1000 × 2 + 5000 = 65000 ms, roughly two missed heartbeat
                // periods. The > 0 test skips sockets that never opened.
                if (lastAliveAtMs > 0 && silentMs > (HEARTBEAT_SEC * 1000L * 2 + 5_000L)) {
                    LOGGER.warn(
                            "[sekai-ui] WS pong-timeout — {}ms 무응답(half-open 판단),"
                                    + " 재연결 예약",
                            silentMs);
                    // The field is cleared only if it still holds this socket, so a newer
                    // connection set by onOpen is not wiped.
                    if (webSocket == ws) webSocket = null;
                    try {
                        ws.abort();
                    } catch (Exception ignored) {
                    }
                    // Further triggers from onError or onClose for the aborted socket are absorbed
                    // by the pending-task check in scheduleReconnect.
                    scheduleReconnect();
                    return;
                }
                // pong 수신을 기다리지 않고 반환 — 결과는 비동기로 처리.
                try {
                    ws.sendPing(ByteBuffer.allocate(0)).whenComplete((r, ex) -> {
                        if (ex == null) return; // 정상 — alive 갱신은 onText/onPong 가 담당.
                        LOGGER.warn(
                                "[sekai-ui] WS 하트비트 ping 실패 — dead-link 판단,"
                                        + " 재연결 예약: {}",
                                ex.toString());
                        if (webSocket == ws) webSocket = null;
                        scheduleReconnect();
                    });
                } catch (Exception e) {
                    LOGGER.warn(
                            "[sekai-ui] WS 하트비트 ping 동기 실패 — 재연결 예약: {}",
                            e.toString());
                    if (webSocket == ws) webSocket = null;
                    scheduleReconnect();
                }
            }, HEARTBEAT_SEC, HEARTBEAT_SEC, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.debug("[sekai-ui] WS 하트비트 예약 무시(스케줄러 종료?): {}", e.toString());
        }
    }

    /**
     * A new Listener is created per connect, so the fragment buffer never spans connections.
     */
    private final class Listener implements WebSocket.Listener {

        private final StringBuilder textBuffer = new StringBuilder();
        /** 분할 프레임 정체 감지용 — 마지막 프래그먼트 도착 시각(ms). 0=비분할 중. */
        private long lastFragmentAtMs = 0L;

        @Override
        public void onOpen(WebSocket ws) {
            webSocket = ws;
            // close() may have run while this handshake was in flight. The field is written before
            // the flag is read, and close() does the reverse, so one of the two aborts this socket.
            if (intentionallyClosed) {
                ws.abort();
                return;
            }
            // The pong timeout counts from connection open until the first pong or text arrives.
            lastAliveAtMs = System.currentTimeMillis();
            backoffMs.set(BACKOFF_START_MS); // 정상 오픈 → 백오프 초기화.
            LOGGER.info("[sekai-ui] WS 연결됨 — {}", session.wsUrl());
            // Messages are requested one at a time. Every callback must request the next one, or
            // delivery stops.
            ws.request(1); // dribble request.
            try {
                sendSubscribe(ws);
            } catch (Exception e) {
                LOGGER.warn("[sekai-ui] WS 구독 송신 실패: {}", e.toString());
            }
            // This is rescheduled on every open so the heartbeat watches the current socket.
            scheduleHeartbeat();
        }

        /**
         * 분할 프레임 정체 가드 — 누적 중인 버퍼가 {@link #FRAGMENT_TIMEOUT_MS} 넘게 새 프래그먼트
         * 없이 멈춰 있었으면 다음 프래그먼트 도착 시 누적 버퍼를 폐기한다.
         */
        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            long now = System.currentTimeMillis();
            lastAliveAtMs = now;
            // The stale check runs only when another fragment arrives. For example, a fragment at
            // t followed by one at t+12s discards the earlier text, and the new fragment starts a
            // fresh message.
            if (textBuffer.length() > 0 && (now - lastFragmentAtMs) > FRAGMENT_TIMEOUT_MS) {
                LOGGER.warn(
                        "[sekai-ui] WS 분할 프레임 정체 폐기 — {}자 누적, {}ms 무진전: {}",
                        textBuffer.length(),
                        now - lastFragmentAtMs,
                        truncate(textBuffer.toString()));
                textBuffer.setLength(0);
                // This releases the capacity a large abandoned message left behind.
                textBuffer.trimToSize();
            }
            textBuffer.append(data);
            lastFragmentAtMs = now;
            if (last) {
                String full = textBuffer.toString();
                textBuffer.setLength(0);
                lastFragmentAtMs = 0L;
                // The sink runs on the listener thread before the next request(1), so a slow sink
                // delays all further messages.
                handlePush(full);
            }
            ws.request(1); // dribble.
            return null;
        }

        /** pong = 하트비트 응답. alive 시각만 갱신. */
        @Override
        public CompletionStage<?> onPong(WebSocket ws, ByteBuffer message) {
            lastAliveAtMs = System.currentTimeMillis();
            LOGGER.debug("[sekai-ui] WS pong 수신 (연결 생존)");
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            LOGGER.info("[sekai-ui] WS 닫힘 — code={} reason={}", statusCode, reason);
            if (webSocket == ws) webSocket = null;
            // onClose and onError may both fire for one socket. The pending-task check keeps this
            // to one scheduled reconnect.
            if (!intentionallyClosed) scheduleReconnect(); // 재연결 지수 백오프.
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            LOGGER.warn("[sekai-ui] WS 오류 — {}", error.toString());
            if (webSocket == ws) webSocket = null;
            if (!intentionallyClosed) scheduleReconnect();
        }
    }

    /** 완성된 푸시 메시지 파싱 → allowlist 확인 → sink 전달. */
    private void handlePush(String full) {
        try {
            JsonObject obj = JsonParser.parseString(full).getAsJsonObject();
            // A numeric or boolean type passes this check but then fails the allowlist as its
            // string form.
            if (!obj.has("type") || !obj.get("type").isJsonPrimitive()) {
                LOGGER.warn("[sekai-ui] WS 푸시에 type 누락 — 무시: {}", truncate(full));
                return;
            }
            String type = obj.get("type").getAsString();
            if (!KNOWN_TYPES.contains(type)) {
                LOGGER.warn(
                        "[sekai-ui] WS 미허용 push type — 무시: type={} ({})", type, truncate(full));
                return;
            }
            // The whole raw message is passed on, including the type field.
            sink.onPush(type, full);
        } catch (Exception e) {
            LOGGER.warn(
                    "[sekai-ui] WS 푸시 파싱 실패 — 무시: {} ({})", e.toString(), truncate(full));
        }
    }

    private static String truncate(String s) {
        if (s == null) return "null";
        // For example, a 250-character message logs as its first 200 characters followed by "…".
        return s.length() <= 200 ? s : s.substring(0, 200) + "…";
    }
}
