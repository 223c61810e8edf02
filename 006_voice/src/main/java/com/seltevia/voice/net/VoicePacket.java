package com.seltevia.voice.net;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.UUID;

/**
 * UDP 음성 패킷 직렬화. 서버와 동일한 포맷 유지 필수.
 *
 * <pre>
 * [type 1][sessionId 16][seq 8][nonce 12][flags 1][coords(flags&1) 16][ciphertext+tag]
 * </pre>
 */
public final class VoicePacket {

    public static final byte TYPE_AUDIO = 1;
    public static final byte TYPE_KEEPALIVE = 2;

    public static final byte FLAG_HAS_COORDS = 0x01;

    private static final int NONCE_LEN = 12;
    /**
     * The header is 1 + 16 + 8 + 12 + 1 = 38 bytes.
     */
    private static final int BASE_HEADER = 1 + 16 + 8 + NONCE_LEN + 1; // 38
    /**
     * Four 4-byte floats make 16 bytes.
     */
    private static final int COORDS_BYTES = 16; // x,y,z,yaw × 4

    /** 좌표+회전 — flags&1일 때만 실려옴. */
    public record Coords(float x, float y, float z, float yaw) {}

    public final byte type;
    public final UUID sessionId;
    public final long seq;
    public final byte[] nonce;
    public final Coords coords; // null = 좌표 없음
    public final byte[] ciphertext; // 오디오 타입은 암호화된 Opus 페이로드, keepalive는 빈 평문의 암호문

    private VoicePacket(byte type, UUID sessionId, long seq, byte[] nonce, Coords coords, byte[] ciphertext) {
        this.type = type;
        this.sessionId = sessionId;
        this.seq = seq;
        this.nonce = nonce;
        this.coords = coords;
        this.ciphertext = ciphertext;
    }

    /** Opus 한 프레임을 암호화해 패킷으로 포장. 좌표는 동봉하지 않음(flags=0). */
    public static ByteBuffer buildAudio(UUID sessionId, long seq, byte[] opusFrame, AesGcm gcm)
            throws GeneralSecurityException {
        // The nonce depends only on type and seq. Under one key a (type, seq) pair must never
        // repeat, as AES-GCM requires unique nonces.
        byte[] nonce = AesGcm.nonceFor(TYPE_AUDIO, seq);
        byte[] ct = gcm.encrypt(opusFrame, nonce);

        // The length is the 38-byte header plus the ciphertext. The ciphertext is the plaintext
        // length plus the tag.
        ByteBuffer buf = ByteBuffer.allocate(BASE_HEADER + ct.length);
        buf.put(TYPE_AUDIO);
        putUuid(buf, sessionId);
        buf.putLong(seq);
        buf.put(nonce);
        buf.put((byte) 0); // flags: 좌표 없음
        buf.put(ct);
        // flip sets the limit to the bytes written and the position to 0, ready for sending.
        buf.flip();
        return buf;
    }

    /** 빈 페이로드 keepalive 패킷. */
    public static ByteBuffer buildKeepalive(UUID sessionId, long seq, AesGcm gcm)
            throws GeneralSecurityException {
        byte[] nonce = AesGcm.nonceFor(TYPE_KEEPALIVE, seq);
        // Encrypting an empty plaintext leaves a ciphertext made only of the GCM tag.
        byte[] ct = gcm.encrypt(new byte[0], nonce);

        ByteBuffer buf = ByteBuffer.allocate(BASE_HEADER + ct.length);
        buf.put(TYPE_KEEPALIVE);
        putUuid(buf, sessionId);
        buf.putLong(seq);
        buf.put(nonce);
        buf.put((byte) 0); // flags: 좌표 없음
        buf.put(ct);
        buf.flip();
        return buf;
    }

    /** 수신 바이트를 패킷으로 파싱. 너무 짧거나 좌표가 잘려 있으면 null. */
    public static VoicePacket parse(byte[] data, int len) {
        // Anything shorter than 38 bytes is rejected. An empty ciphertext still passes here and
        // fails only at decryption.
        if (len < BASE_HEADER) {
            return null;
        }
        // Bytes past len are ignored. ByteBuffer defaults to big-endian, matching the write side.
        ByteBuffer buf = ByteBuffer.wrap(data, 0, len);
        // The type is not checked here. Unknown types reach the caller unchanged.
        byte type = buf.get();
        UUID sid = getUuid(buf);
        long seq = buf.getLong();
        byte[] nonce = new byte[NONCE_LEN];
        buf.get(nonce);
        byte flags = buf.get();
        Coords coords = null;
        if ((flags & FLAG_HAS_COORDS) != 0) {
            if (buf.remaining() < COORDS_BYTES) return null;
            coords = new Coords(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat());
        }
        // Everything after the header, and after coords if present, is treated as ciphertext.
        byte[] ct = new byte[buf.remaining()];
        buf.get(ct);
        return new VoicePacket(type, sid, seq, nonce, coords, ct);
    }

    /**
     * 오디오 페이로드 복호화. 검증에 실패하면 GeneralSecurityException 던짐
     * — 호출부가 해당 패킷을 버려야 함.
     */
    public byte[] decryptAudio(AesGcm gcm) throws GeneralSecurityException {
        // The nonce used is the one carried in the packet.
        return gcm.decrypt(ciphertext, nonce);
    }

    private static void putUuid(ByteBuffer buf, UUID u) {
        // The most significant half goes first, which both sides must agree on.
        buf.putLong(u.getMostSignificantBits());
        buf.putLong(u.getLeastSignificantBits());
    }

    private static UUID getUuid(ByteBuffer buf) {
        long hi = buf.getLong();
        long lo = buf.getLong();
        return new UUID(hi, lo);
    }
}
