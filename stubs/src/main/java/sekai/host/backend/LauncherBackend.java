// Stand-in for the 2D세카이 launcher's backend, which is a game server that cannot be obtained
// here. It was written for this project. It is not the real backend: it only answers the HUD
// relay and socket of the UI mod (004_ui SekaiHudRelay / SekaiHudSocket) from JSON files and
// stdin lines.
package sekai.host.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

/**
 * HTTP and the WebSocket {@code /ws/mc-launcher} on one port of 127.0.0.1, served by Jetty.
 *
 * <p>Every plain HTTP request (GET, POST or any other method) is answered with the file
 * {@code <data>/<METHOD><path>.json}. For example, {@code GET /api/minecraft/launcher/hud/shop} is
 * answered with {@code <data>/GET/api/minecraft/launcher/hud/shop.json}. The query string is
 * ignored. If that file is absent, the answer is 404 with {@code {"error":"..."}}. A file whose
 * top-level object has a number {@code httpStatus} is answered with that status (for example 409
 * with {@code {"httpStatus":409,"message":"..."}} for a refusal), otherwise 200. The token is
 * not checked.
 *
 * <p>Every event is printed on stdout as one line and kept for {@link #requests()}:
 * <pre>
 * GET /api/minecraft/launcher/hud/shop bearer=ok body= -> 200
 * POST /api/minecraft/launcher/hud/shop/purchase bearer=none body={"productId":"p1"} -> 404
 * WS open bearer=ok
 * WS recv {"type":"subscribe","topics":["shop","auction","delivery"]}
 * WS push 1 {"type":"shop:stock"}
 * WS close 1000 reason
 * </pre>
 * The {@code bearer=} value is {@code ok} (the session token), {@code wrong} (another Bearer token)
 * or {@code none}. Line breaks in bodies are printed as {@code \n}.
 *
 * <p>Command line: {@code LauncherBackend <dataDir> <port> <sessionFile> [token]}. A port of 0
 * picks a free port. The token defaults to a random one. Each line read from stdin is pushed as a
 * text message to every open socket.
 */
public final class LauncherBackend implements AutoCloseable {

    private final Path dataDir;
    private final String token;
    private final Server server = new Server();
    private final Set<Session> sockets = ConcurrentHashMap.newKeySet();
    private final List<String> lines = new CopyOnWriteArrayList<>();

    private LauncherBackend(Path dataDir, String token) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.token = token;
    }

    /**
     * Starts the backend on 127.0.0.1:{@code port}, where 0 picks a free port. If
     * {@code sessionFile} is not null, this writes {@code {"backendBase":...,"token":...}} to it. A
     * null {@code token} is replaced by a random one.
     */
    public static LauncherBackend start(Path dataDir, int port, Path sessionFile, String token)
            throws Exception {
        LauncherBackend b = new LauncherBackend(dataDir,
                token != null && !token.isBlank() ? token : UUID.randomUUID().toString());
        ServerConnector connector = new ServerConnector(b.server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        b.server.addConnector(connector);
        WebSocketUpgradeHandler ws = WebSocketUpgradeHandler.from(b.server, container -> {
            // The client pings every 30 s. Jetty's 30 s default would race with that.
            container.setIdleTimeout(Duration.ofMinutes(10));
            container.addMapping("/ws/mc-launcher",
                    (req, resp, cb) -> b.new Socket(
                            b.bearer(req.getHeaders().get(HttpHeader.AUTHORIZATION))));
        });
        ws.setHandler(b.new FileAnswers());
        b.server.setHandler(ws);
        b.server.setStopAtShutdown(true);
        b.server.start();
        if (sessionFile != null) {
            JsonObject s = new JsonObject();
            s.addProperty("backendBase", "http://127.0.0.1:" + b.port());
            s.addProperty("token", b.token);
            Path abs = sessionFile.toAbsolutePath();
            if (abs.getParent() != null) Files.createDirectories(abs.getParent());
            Files.writeString(abs, s.toString());
        }
        return b;
    }

    public int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Sends {@code text} to every open socket and returns how many there were. */
    public synchronized int push(String text) {
        int n = 0;
        for (Session s : sockets) {
            if (!s.isOpen()) continue;
            s.sendText(text, org.eclipse.jetty.websocket.api.Callback.from(() -> {},
                    x -> log("WS push failed " + x)));
            n++;
        }
        log("WS push " + n + " " + oneLine(text));
        return n;
    }

    /** The lines printed so far, oldest first. */
    public List<String> requests() {
        return List.copyOf(lines);
    }

    @Override
    public void close() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException("stopping the launcher backend failed", e);
        }
    }

    private void log(String line) {
        lines.add(line);
        System.out.println(line);
    }

    private String bearer(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return "none";
        return authorization.substring("Bearer ".length()).equals(token) ? "ok" : "wrong";
    }

    private static int httpStatus(byte[] answer) {
        try {
            JsonElement e = JsonParser.parseString(new String(answer, StandardCharsets.UTF_8));
            if (e.isJsonObject() && e.getAsJsonObject().has("httpStatus")) {
                return e.getAsJsonObject().get("httpStatus").getAsInt();
            }
        } catch (RuntimeException notJsonOrNotANumber) {
            // answered as it is, with 200
        }
        return 200;
    }

    private static String oneLine(String s) {
        return s.replace("\r", "\\r").replace("\n", "\\n");
    }

    /** Answers every plain HTTP request from the data folder. */
    private final class FileAnswers extends Handler.Abstract {
        @Override
        public boolean handle(Request request, Response response, Callback callback)
                throws Exception {
            String method = request.getMethod();
            String path = Request.getPathInContext(request);
            String body = Content.Source.asString(request, StandardCharsets.UTF_8);
            Path methodDir = dataDir.resolve(method).normalize();
            Path file = methodDir.resolve(path.replaceFirst("^/+", "") + ".json").normalize();
            int status;
            byte[] answer;
            if (file.startsWith(methodDir) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
                status = httpStatus(answer);
            } else {
                status = 404;
                JsonObject err = new JsonObject();
                err.addProperty("error",
                        "no file " + dataDir.relativize(file) + " in the data folder");
                answer = err.toString().getBytes(StandardCharsets.UTF_8);
            }
            String query = request.getHttpURI().getQuery();
            log(method + " " + path + (query != null ? "?" + query : "")
                    + " bearer=" + bearer(request.getHeaders().get(HttpHeader.AUTHORIZATION))
                    + " body=" + oneLine(body) + " -> " + status);
            response.setStatus(status);
            response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json; charset=utf-8");
            response.write(true, ByteBuffer.wrap(answer), callback);
            return true;
        }
    }

    /**
     * One client socket. Jetty answers pings with pongs by itself. Public only because Jetty
     * calls the listener methods through public method handles.
     */
    public final class Socket implements Session.Listener.AutoDemanding {
        private final String bearer;
        private Session session;

        Socket(String bearer) {
            this.bearer = bearer;
        }

        @Override
        public void onWebSocketOpen(Session s) {
            session = s;
            sockets.add(s);
            log("WS open bearer=" + bearer);
        }

        @Override
        public void onWebSocketText(String message) {
            log("WS recv " + oneLine(message));
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason,
                org.eclipse.jetty.websocket.api.Callback done) {
            sockets.remove(session);
            log("WS close " + statusCode + (reason != null ? " " + reason : ""));
            done.succeed();
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            log("WS error " + cause);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println(
                    "usage: LauncherBackend <dataDir> <port, 0 = free> <sessionFile> [token]");
            System.exit(2);
        }
        // Bodies are often Korean: print UTF-8 whatever the locale says.
        System.setOut(new PrintStream(
                new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        LauncherBackend b = start(Path.of(args[0]), Integer.parseInt(args[1]), Path.of(args[2]),
                args.length > 3 ? args[3] : null);
        System.out.println("launcher backend on http://127.0.0.1:" + b.port()
                + " (ws /ws/mc-launcher), session file " + Path.of(args[2]).toAbsolutePath()
                + ", token " + b.token);
        BufferedReader in =
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) b.push(line);
        }
        // stdin closed (for example started with </dev/null): keep serving until killed.
        b.server.join();
    }
}
