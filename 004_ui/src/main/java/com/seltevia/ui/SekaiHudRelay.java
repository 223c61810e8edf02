package com.seltevia.ui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HUD 용 backend HTTP 릴레이.
 *
 * <p>세션의 {@code backendBase} 에 path 를 붙여 비동기로 호출하고, 세션 {@code token} 을
 * {@code Authorization: Bearer {token}} 헤더로 보낸다. 결과는 {@link JsonSink} 콜백으로 전달된다.
 *
 * <ul>
 *   <li><b>읽기</b> — {@link #fetchJson(String, JsonSink)}: {@code GET {backendBase}{path}}.
 *   <li><b>쓰기</b> — {@link #postJson(String, String, JsonSink)}: {@code POST {backendBase}{path}}
 *       (JSON 본문).
 * </ul>
 */
public final class SekaiHudRelay {

    private static final Logger LOGGER = LoggerFactory.getLogger("sekai-ui/relay");
    private static final Duration TIMEOUT = Duration.ofSeconds(8);

    private final HttpClient http =
            HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    /** session==null 이면 모든 호출이 실패 콜백으로 끝난다. */
    private final SekaiHudSession session;

    /**
     * Guards the missing-session warning so it is logged once rather than on every call. The
     * check-then-set is not atomic, so two threads may each log it once.
     */
    private volatile boolean warnedNoSession = false;

    public SekaiHudRelay(SekaiHudSession session) {
        this.session = session;
    }

    public boolean hasSession() {
        return session != null;
    }

    /** 릴레이 결과를 콜백으로 전달 (성공 시 raw JSON 본문, 실패 시 사람친화 메시지). */
    @FunctionalInterface
    public interface JsonSink {
        void accept(boolean ok, String body);
    }

    /**
     * GET {@code {backendBase}{path}} 를 비동기 호출.
     * 성공→본문 문자열, 실패→ok=false + 사람친화 메시지.
     */
    public void fetchJson(String path, JsonSink sink) {
        if (!ensureSession()) {
            sink.accept(false, "런처 세션이 없어 데이터를 불러올 수 없습니다.");
            return;
        }
        HttpRequest req = baseRequest(session.backendBase() + path)
                .GET()
                .build();
        http.sendAsync(req, HttpResponse.BodyHandlers.ofString())
                .thenAccept(resp -> {
                    // This accepts 200 to 299. A 204 is reported as success, with an empty body.
                    if (resp.statusCode() / 100 == 2) {
                        sink.accept(true, resp.body());
                    } else {
                        LOGGER.warn("[sekai-ui] HUD read {} 실패 status={}", path, resp.statusCode());
                        sink.accept(false, extractError(resp.body()));
                    }
                })
                .exceptionally(ex -> {
                    LOGGER.warn("[sekai-ui] HUD read {} 네트워크 오류: {}", path, ex.toString());
                    sink.accept(false, "서버에 연결할 수 없습니다.");
                    return null;
                });
    }

    /**
     * POST {@code {backendBase}{path}} 를 JSON 본문으로 비동기 호출.
     * 성공→본문 문자열, 실패→ok=false + 사람친화 메시지.
     */
    public void postJson(String path, String bodyJson, JsonSink sink) {
        if (!ensureSession()) {
            sink.accept(false, "런처 세션이 없어 요청을 처리할 수 없습니다.");
            return;
        }
        HttpRequest req = baseRequest(session.backendBase() + path)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(bodyJson))
                .build();
        http.sendAsync(req, HttpResponse.BodyHandlers.ofString())
                .thenAccept(resp -> {
                    // Non-2xx responses are not logged here, unlike reads. Only the extracted
                    // message reaches the sink.
                    boolean ok = resp.statusCode() / 100 == 2;
                    sink.accept(ok, ok ? resp.body() : extractError(resp.body()));
                })
                .exceptionally(ex -> {
                    LOGGER.warn("[sekai-ui] HUD intent {} 네트워크 오류: {}", path, ex.toString());
                    sink.accept(false, "서버에 연결할 수 없습니다.");
                    return null;
                });
    }

    /**
     * The per-request timeout applies on top of the client's connect timeout. Both are 8 seconds.
     */
    private HttpRequest.Builder baseRequest(String url) {
        return HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(TIMEOUT)
                .header("Authorization", "Bearer " + session.token())
                .header("Accept", "application/json");
    }

    private boolean ensureSession() {
        if (session != null) return true;
        if (!warnedNoSession) {
            warnedNoSession = true;
            LOGGER.warn(
                    "[sekai-ui] HUD 세션 없음 — backend 릴레이 비활성"
                            + " (dev/런처 미경유). 운영 시 런처가 game_dir 에 sekai-hud-session.json"
                            + " 을 기록합니다.");
        }
        return false;
    }

    /** {"message":..} 또는 {"error":..} 에서 사람친화 메시지 추출. 실패 시 generic. */
    private String extractError(String body) {
        // A body that is not a JSON object (empty, HTML, an array) fails getAsJsonObject and falls
        // through to the generic message. "message" wins over "error" when both exist. A
        // non-primitive value also ends in the generic message.
        try {
            JsonObject obj = JsonParser.parseString(body)
                    .getAsJsonObject();
            if (obj.has("message")) return obj.get("message").getAsString();
            if (obj.has("error")) return obj.get("error").getAsString();
        } catch (Exception ignored) {
        }
        return "요청을 처리하지 못했습니다.";
    }
}
