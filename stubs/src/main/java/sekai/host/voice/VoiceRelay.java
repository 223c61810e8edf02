// Stand-in for the 2D세카이 game's voice server, which cannot be obtained here. It was written for
// this project and is not the real server: a UDP relay on 127.0.0.1 that sends every audio packet
// (type 1) back to its sender with the session id replaced by a fixed peer id, so one client
// (006_voice VoiceUdpClient) hears itself as that peer; given the peer's X Y Z YAW, it adds them to
// each packet as the game's voice server does, so the client places the peer there. Keepalives
// (type 2) are counted, not answered. Nothing is decrypted: the relay has no keys and touches only
// the session id, flags and coordinates, which are outside the ciphertext.
//
//   java -cp stubs/target/sekai-stubs.jar sekai.host.voice.VoiceRelay PORT PEER_UUID [X Y Z YAW]
package sekai.host.voice;

import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Wire layout of a voice packet (all big-endian):
 * <pre>
 * [type 1][sessionId 16: most then least significant long][seq 8][nonce 12][flags 1]
 * [coords 16, only if flags&amp;1][ciphertext+tag]
 * </pre>
 * The header is 38 bytes; anything shorter is ignored. Bytes 1..16 are rewritten; with the peer's
 * coordinates, flags&amp;1 is set and they are put in after the header.
 */
public final class VoiceRelay implements AutoCloseable {

    public static final byte TYPE_AUDIO = 1;
    public static final byte TYPE_KEEPALIVE = 2;
    static final int HEADER_BYTES = 1 + 16 + 8 + 12 + 1; // 38
    static final int SESSION_OFFSET = 1;
    static final int SESSION_BYTES = 16;
    static final int COORDS_BYTES = 16;

    private final DatagramSocket socket;
    private final UUID peerId;
    private final byte[] peerBytes;
    private final byte[] coords; // x, y, z, yaw as big-endian floats; null = none
    private final PrintStream out; // null = silent
    private final Thread thread;
    private volatile boolean running = true;

    private final AtomicLong audio = new AtomicLong();
    private final AtomicLong keepalives = new AtomicLong();
    private final AtomicLong ignored = new AtomicLong();
    private volatile UUID lastAudioSession;
    /** "kind sender session" already announced with its own line. */
    private final Set<String> announced = ConcurrentHashMap.newKeySet();

    private VoiceRelay(DatagramSocket socket, UUID peerId, PrintStream out, float[] xyzYaw) {
        this.socket = socket;
        this.peerId = peerId;
        this.peerBytes = ByteBuffer.allocate(SESSION_BYTES)
                .putLong(peerId.getMostSignificantBits()).putLong(peerId.getLeastSignificantBits()).array();
        if (xyzYaw.length == 4) {
            ByteBuffer c = ByteBuffer.allocate(COORDS_BYTES);
            for (float f : xyzYaw) c.putFloat(f);
            this.coords = c.array();
        } else {
            this.coords = null;
        }
        this.out = out;
        this.thread = new Thread(this::loop, "sekai-voice-relay");
        this.thread.setDaemon(true);
    }

    /**
     * Starts a relay on 127.0.0.1:port (0 = any free port); {@code out} null keeps it silent. With
     * the peer's x, y, z and yaw, every audio packet sent back carries them.
     */
    public static VoiceRelay start(int port, UUID peerId, PrintStream out, float... xyzYaw) throws IOException {
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        socket.setSoTimeout(1000); // wake up once a second for the periodic count
        VoiceRelay relay = new VoiceRelay(socket, peerId, out, xyzYaw);
        relay.thread.start();
        relay.print("listening on 127.0.0.1:" + relay.port() + "; audio goes back to its sender as peer " + peerId
                + (relay.coords == null ? "" : " at " + Arrays.toString(xyzYaw)));
        return relay;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public UUID peerId() {
        return peerId;
    }

    /** Audio packets (type 1) sent back so far. */
    public long audioRelayed() {
        return audio.get();
    }

    /** Session id the last relayed audio packet carried before it was rewritten (null before any). */
    public UUID lastAudioSession() {
        return lastAudioSession;
    }

    /** Waits until at least {@code count} audio packets have been relayed; false on timeout. */
    public boolean awaitAudio(long count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (audio.get() < count) {
            if (System.currentTimeMillis() >= end) return false;
            Thread.sleep(5);
        }
        return true;
    }

    @Override
    public void close() {
        if (!running) return;
        running = false;
        socket.close();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        print("closed: " + counts());
    }

    private void loop() {
        byte[] buf = new byte[65535];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        long lastReport = System.nanoTime();
        String reported = counts();
        while (running) {
            try {
                packet.setLength(buf.length);
                socket.receive(packet);
                handle(buf, packet.getLength(), packet.getSocketAddress());
            } catch (SocketTimeoutException idle) {
                // fall through to the periodic count
            } catch (SocketException closed) {
                if (!running) break;
                print("socket error: " + closed);
            } catch (IOException e) {
                print("send failed: " + e);
            }
            if (System.nanoTime() - lastReport >= 1_000_000_000L) {
                lastReport = System.nanoTime();
                String now = counts();
                if (!now.equals(reported)) print(now);
                reported = now;
            }
        }
    }

    private void handle(byte[] d, int len, SocketAddress from) throws IOException {
        if (len < HEADER_BYTES) {
            ignored.incrementAndGet();
            announce("short", from, null, len + "-byte packet ignored (under " + HEADER_BYTES + " bytes)");
            return;
        }
        byte type = d[0];
        UUID session = sessionAt(d);
        long seq = ByteBuffer.wrap(d, SESSION_OFFSET + SESSION_BYTES, 8).getLong();
        if (type == TYPE_AUDIO) {
            System.arraycopy(peerBytes, 0, d, SESSION_OFFSET, SESSION_BYTES);
            if (coords != null && (d[HEADER_BYTES - 1] & 1) == 0) {
                System.arraycopy(d, HEADER_BYTES, d, HEADER_BYTES + COORDS_BYTES, len - HEADER_BYTES);
                System.arraycopy(coords, 0, d, HEADER_BYTES, COORDS_BYTES);
                d[HEADER_BYTES - 1] |= 1;
                len += COORDS_BYTES;
            }
            socket.send(new DatagramPacket(d, 0, len, from));
            lastAudioSession = session;
            audio.incrementAndGet();
            announce("audio", from, session, "audio from " + from + " session " + session + " (seq " + seq + ", "
                    + len + " bytes) -> sent back as peer " + peerId + "; further packets are counted");
        } else if (type == TYPE_KEEPALIVE) {
            keepalives.incrementAndGet();
            announce("keepalive", from, session, "keepalive from " + from + " session " + session
                    + " (counted, not answered)");
        } else {
            ignored.incrementAndGet();
            announce("type" + type, from, session, "packet of unknown type " + type + " from " + from + " ignored");
        }
    }

    private static UUID sessionAt(byte[] d) {
        ByteBuffer b = ByteBuffer.wrap(d, SESSION_OFFSET, SESSION_BYTES);
        return new UUID(b.getLong(), b.getLong());
    }

    private void announce(String kind, SocketAddress from, UUID session, String line) {
        if (announced.add(kind + " " + from + " " + session)) print(line);
    }

    private String counts() {
        return "audio relayed " + audio.get() + ", keepalives " + keepalives.get() + ", ignored " + ignored.get();
    }

    private void print(String line) {
        if (out != null) out.println("[voice-relay] " + line);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 && args.length != 6) {
            System.err.println("usage: VoiceRelay PORT PEER_UUID [X Y Z YAW]   (PORT 0 = any free port)");
            System.exit(2);
        }
        float[] xyzYaw = new float[args.length - 2];
        for (int i = 0; i < xyzYaw.length; i++) xyzYaw[i] = Float.parseFloat(args[i + 2]);
        VoiceRelay relay = start(Integer.parseInt(args[0]), UUID.fromString(args[1]), System.out, xyzYaw);
        Runtime.getRuntime().addShutdownHook(new Thread(relay::close));
        relay.thread.join();
    }
}
