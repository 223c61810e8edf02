/*
 * Drives the voice client through full sessions: a relay receives its audio and sends it back, the
 * microphone reads a generated tone, and each test plays into a fresh speaker file whose samples
 * are then measured. Each test joins first, then opens a session with session() and names peers
 * with peers(), since audio from ids that are not listed is expected to stay silent. The helpers
 * poll for up to five seconds because capture, sending and playback run off the test thread.
 */
package com.seltevia.voice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seltevia.voice.codec.OpusCodec;
import com.seltevia.voice.net.AesGcm;
import com.seltevia.voice.net.VoicePacket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sekai.host.StandInClient;
import sekai.host.voice.VoiceRelay;

/**
 * V2, V4, V5 and the receive rules through the stand-in client, with the stand-in voice relay on a
 * free port and the stand-in sound devices: the mic plays a 440 Hz tone file, each test gets its
 * own speaker file.
 */
class VoiceSessionTest {
    static final Path RUN = Path.of(System.getProperty("sekai.run.dir"));
    static final UUID ME = UUID.randomUUID();
    /**
     * These are sixteen ASCII bytes, so an AES-128 key; the session and the echo peer both use it.
     */
    static final byte[] KEY = "session-key-0001".getBytes();
    static StandInClient client;
    static VoiceRelay relay;
    static Path speaker;
    /**
     * This counter gives each test its own speaker file name.
     */
    static int tests;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(RUN);
        // With no config file the client starts on the defaults, push-to-talk among them, so
        // holding V sends.
        Files.deleteIfExists(VoiceJobsTest.CONFIG);
        // Ten seconds of tone at 16 kHz is set as the mic source before the client starts.
        System.setProperty("sekai.sound.micFile", Files.write(RUN.resolve("mic.raw"), tone(16000 * 10)).toString());
        client = StandInClient.start();
        // Port 0 lets the system pick a free port, which the tests read back through relay.port().
        relay = VoiceRelay.start(0, UUID.randomUUID(), null);
    }

    @AfterAll
    static void stop() {
        relay.close();
    }

    @BeforeEach
    void joinWithAFreshSpeaker() throws Exception {
        speaker = RUN.resolve("speaker-" + ++tests + ".raw");
        // Deleting the file keeps loudest() at 0 until something is played.
        Files.deleteIfExists(speaker);
        System.setProperty("sekai.sound.speakerFile", speaker.toString());
        // Each test rejoins and then opens its session itself.
        client.exec("join");
    }

    /** s16le mono samples of a 440 Hz tone at 16 kHz. */
    static byte[] tone(int samples) {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Sample i is 8000·sin(2π·440·i/16000). The peak of 8000 sits well above the 2000 that the
        // tests use as the threshold for heard audio.
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000)));
        return b.array();
    }

    static void session(int port) {
        // Range 48 is the hearing distance that the far-peer test checks against.
        client.exec("payload sekai:voice {\"t\":\"session\",\"host\":\"127.0.0.1\",\"port\":" + port + ",\"sessionId\":\"" + ME
                + "\",\"key\":\"" + Base64.getEncoder().encodeToString(KEY) + "\",\"range\":48}");
    }

    static void peers(String... entries) {
        client.exec("payload sekai:voice {\"t\":\"peers\",\"peers\":[" + String.join(",", entries) + "]}");
    }

    static String peer(UUID id, String name, byte[] key) {
        return "{\"sessionId\":\"" + id + "\",\"name\":\"" + name + "\",\"key\":\"" + Base64.getEncoder().encodeToString(key) + "\"}";
    }

    /** The loudest sample played so far. */
    static int loudest() {
        return Math.max(loudest(0), loudest(1));
    }

    /** The loudest sample played so far on one channel, 0 left or 1 right (the speaker file is s16le stereo). */
    static int loudest(int channel) {
        try {
            ShortBuffer b = ByteBuffer.wrap(Files.readAllBytes(speaker)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            int max = 0;
            // Stereo frames interleave left and right, so stepping by two from the channel index
            // reads one side only.
            for (int i = channel; i < b.limit(); i += 2) max = Math.max(max, Math.abs(b.get(i)));
            return max;
        } catch (Exception e) {
            // A missing or unreadable file, as before any playback, counts as silence.
            return 0;
        }
    }

    static boolean within5s(BooleanSupplier done) throws InterruptedException {
        // Checks the condition, then sleeps 10 ms, until it holds or five seconds pass.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    static boolean micState(String state) throws InterruptedException {
        // VoiceStatus.KEY names the system property that holds the current mic state.
        return within5s(() -> state.equals(System.getProperty(VoiceStatus.KEY)));
    }

    private static boolean drawn(String text) {
        return client.exec("render").stream().anyMatch(l -> l.startsWith("  text \"" + text + "\""));
    }

    /** True when no audio reaches the relay for 300 ms (after 100 ms for packets on their way). */
    static boolean relayQuiet() throws InterruptedException {
        Thread.sleep(100);
        long n = relay.audioRelayed();
        Thread.sleep(300);
        return relay.audioRelayed() == n;
    }

    @Test
    void holdingVSendsAudioThatComesBackDecodedUntilReleasedOrLeft() throws Exception {
        session(relay.port());
        // The relay's own id is listed with the shared key, so the audio it sends back decrypts
        // and plays as a peer's.
        peers(peer(relay.peerId(), "Echo", KEY));
        long before = relay.audioRelayed();
        client.exec("hold V");
        client.exec("tick");
        // awaitAudio waits up to 5000 ms for the relayed count to reach ten more than before.
        assertTrue(relay.awaitAudio(before + 10, 5000), "audio packets reach the relay");
        // The packets carry this client's session id.
        assertEquals(ME, relay.lastAudioSession());
        assertTrue(within5s(() -> loudest() > 2000), "the relayed audio is decoded and played");

        client.exec("release V");
        client.exec("tick");
        assertTrue(relayQuiet(), "releasing V stops sending");

        client.exec("leave");
        client.exec("hold V");
        client.exec("tick");
        assertTrue(relayQuiet(), "no session after leaving");
        client.exec("release V");
    }

    @Test
    void thePeerIsHeardOnItsSideAndNotBeyondTheRange() throws Exception {
        // The player stands at 0.5 65 0.5 facing +z (yaw 0), so +x is on the left.
        try (VoiceRelay near = VoiceRelay.start(0, UUID.randomUUID(), null, 4.5f, 66.6f, 0.5f, 0f);
             VoiceRelay far = VoiceRelay.start(0, UUID.randomUUID(), null, 60.5f, 66.6f, 0.5f, 0f)) {
            // Near stands 4 blocks off along x (4.5 against the player's 0.5), so it is inside the
            // range and on the left. Far, used later, stands 60 blocks off, beyond 48.
            session(near.port());
            peers(peer(near.peerId(), "Near", KEY));
            client.exec("hold V");
            client.exec("tick");
            assertTrue(within5s(() -> loudest(0) > 2000), "the peer is heard");
            // The left peak must exceed the right by half again; for example, 3000 against 2000
            // would just fail.
            assertTrue(loudest(0) > 1.5 * loudest(1), "louder on the left");

            // A fresh speaker file makes sure only the far peer's audio is measured.
            speaker = RUN.resolve("speaker-far.raw");
            Files.deleteIfExists(speaker);
            System.setProperty("sekai.sound.speakerFile", speaker.toString());
            client.exec("join");
            session(far.port());
            peers(peer(far.peerId(), "Far", KEY));
            client.exec("tick");
            // V stays held across the rejoin, so the far relay is expected to count 25 packets
            // within five seconds.
            assertTrue(far.awaitAudio(25, 5000));
            assertTrue(within5s(() -> speaker.toFile().length() > 0), "its frames are decoded");
            // Frames are written to the file, but every sample is zero because 60 blocks is beyond
            // the range.
            assertEquals(0, loudest(), "and silent beyond the range of 48 blocks");
            client.exec("release V");
        }
    }

    @Test
    void theEchoKeyPlaysTheMicBackLocallyAndASecondPressStops() throws Exception {
        session(relay.port());
        long before = relay.audioRelayed();
        // The echo key is bound to F7 before it is pressed.
        client.exec("bind key.sekai-voice.echo_test F7");
        assertTrue(client.exec("key F7").stream().anyMatch(l -> l.contains("에코 루프백 시작")));
        assertTrue(within5s(() -> loudest() > 2000), "the mic is heard on the speaker");

        assertTrue(client.exec("key F7").stream().anyMatch(l -> l.contains("에코 루프백 중지")));
        long played = Files.size(speaker);
        Thread.sleep(300);
        assertEquals(played, Files.size(speaker), "nothing more is played");
        assertEquals(before, relay.audioRelayed(), "nothing was sent");
    }

    @Test
    void micStateIsSendingMutedOrIdleAndShownInSettings() throws Exception {
        session(relay.port());
        peers(peer(relay.peerId(), "Echo", KEY));
        // The settings screen stays open during the checks below, so the drawn state and the peer
        // row can be read.
        client.exec("key K");
        client.exec("hold V");
        client.exec("tick");
        assertTrue(micState(VoiceStatus.SENDING));
        assertTrue(drawn("송신 중") && drawn("Echo"), "the state, and the peer's volume row");

        // A click at 100,165 hits the mute toggle, and a second click returns to sending.
        client.exec("click 100 165");
        assertTrue(micState(VoiceStatus.MUTED));
        assertTrue(drawn("음소거"));
        client.exec("click 100 165");
        assertTrue(micState(VoiceStatus.SENDING));

        client.exec("key ESCAPE");
        // Leaving ends the session, which sets the state to idle even though V is still held.
        client.exec("leave");
        assertTrue(micState(VoiceStatus.IDLE));
        client.exec("release V");
    }

    @Test
    void switchingTheMicDeviceTwiceInSettingsKeepsVoiceGoing() throws Exception {
        session(relay.port());
        peers(peer(relay.peerId(), "Echo", KEY));
        client.exec("hold V");
        client.exec("tick");
        // Audio must flow before the switches, so the check after them shows that it kept flowing.
        assertTrue(relay.awaitAudio(relay.audioRelayed() + 10, 5000));
        client.exec("key K");
        for (int i = 0; i < 2; i++) {
            // Each click at 100,75 switches the mic device and must report completion.
            assertTrue(client.exec("click 100 75").stream().anyMatch(l -> l.contains("마이크 장치 전환 완료")));
        }
        long played = Files.size(speaker);
        assertTrue(relay.awaitAudio(relay.audioRelayed() + 25, 5000), "audio still reaches the relay");
        // 64000 bytes is 16000 stereo frames of two-byte samples, all played after the switches.
        assertTrue(within5s(() -> speaker.toFile().length() > played + 64000), "and is played");
        client.exec("key ESCAPE");
        client.exec("release V");
    }

    @Test
    void aMicDeviceChosenBetweenSessionsIsTheOneTheNextSessionOpens() {
        session(relay.port());
        client.exec("leave");
        // The device is chosen while joined but with no session open.
        client.exec("join");
        client.exec("key K");
        client.exec("click 100 75");
        client.exec("key ESCAPE");
        session(relay.port());
        client.exec("key K");
        // Choosing the other device again is a switch only if the session opened the one chosen.
        assertTrue(client.exec("click 100 75").stream().anyMatch(l -> l.contains("마이크 장치 전환 완료")));
        client.exec("key ESCAPE");
    }

    @Test
    void ownIdWrongNonceAndUnknownSenderAreNotPlayed() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // receive waits at most 5 s for the client's first packet and then throws.
            server.setSoTimeout(5000);
            UUID friend = UUID.randomUUID();
            byte[] friendKey = "friend-key-00002".getBytes();
            session(server.getLocalPort());
            // The client's own id and the friend are both listed, each with its key.
            peers(peer(ME, "Player", KEY), peer(friend, "Friend", friendKey));
            DatagramPacket keepalive = new DatagramPacket(new byte[256], 256);
            // The first packet the client sends gives the address to reply to.
            server.receive(keepalive);
            SocketAddress to = keepalive.getSocketAddress();

            OpusCodec.Encoder encoder = new OpusCodec.Encoder();
            AesGcm mine = new AesGcm(KEY);
            AesGcm theirs = new AesGcm(friendKey);
            // 320 samples is one 20 ms frame at 16 kHz, encoded again for every seq.
            ByteBuffer pcm = ByteBuffer.wrap(tone(320)).order(ByteOrder.LITTLE_ENDIAN);
            short[] frame = new short[320];
            pcm.asShortBuffer().get(frame);
            for (int seq = 0; seq < 10; seq++) {
                byte[] opus = encoder.encode(frame);
                // Each seq sends three packets that must all be dropped: one with the client's own
                // id, one from the friend with a broken nonce, and one from an unknown id sealed
                // with the session key.
                send(server, to, VoicePacket.buildAudio(ME, seq, opus, mine), false);
                send(server, to, VoicePacket.buildAudio(friend, seq, opus, theirs), true);
                send(server, to, VoicePacket.buildAudio(UUID.randomUUID(), seq, opus, mine), false);
            }
            Thread.sleep(300);
            // Files.size throws if the file is missing, so this also needs the speaker file to
            // exist while still empty.
            assertEquals(0, Files.size(speaker), "nothing played");

            // Seq 10 to 19 go out with the friend's key and a matching nonce.
            for (int seq = 10; seq < 20; seq++) send(server, to, VoicePacket.buildAudio(friend, seq, encoder.encode(frame), theirs), false);
            assertTrue(within5s(() -> loudest() > 2000), "the friend's own packets are played");
        }
    }

    /** Sends a packet; {@code wrongNonce} changes its seq so the nonce no longer matches it. */
    static void send(DatagramSocket s, SocketAddress to, ByteBuffer packet, boolean wrongNonce) throws Exception {
        byte[] b = VoiceWireRulesTest.bytes(packet);
        // Offset 24 is 1 + 16 + 7, past one byte and sixteen bytes and into the seq. XOR with 0x40
        // changes the seq so that it no longer matches the nonce the packet was sealed with.
        if (wrongNonce) b[1 + 16 + 7] ^= 0x40;
        s.send(new DatagramPacket(b, b.length, to));
    }
}
