/*
 * Checks, without a client, the two rules the voice wire format rests on. AesGcm seals and opens
 * with the (type, seq) nonce and refuses any change. VoicePacket builds a 38-byte header plus a
 * sealed payload, which parse reads back and refuses when the packet is too short.
 */
package com.seltevia.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.seltevia.voice.net.AesGcm;
import com.seltevia.voice.net.VoicePacket;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The rules the voice path rests on: AES-GCM with the (type, seq) nonce, and the packet layout. */
class VoiceWireRulesTest {
    /**
     * Sixteen ASCII bytes make an AES-128 key.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    void aesGcmRoundTripsAndRejectsTamperingAndAWrongKey() throws Exception {
        AesGcm gcm = new AesGcm(KEY);
        byte[] nonce = AesGcm.nonceFor((byte) 1, 5);
        // Type 1 sits in the first byte, then three zero bytes, then seq 5 as a big-endian long.
        assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5}, nonce);
        byte[] plain = "opus frame".getBytes();
        byte[] sealed = gcm.encrypt(plain, nonce);
        // The 10 bytes of "opus frame" seal to 10 + 16 = 26 bytes with the tag.
        assertEquals(plain.length + 16, sealed.length);
        assertArrayEquals(plain, gcm.decrypt(sealed, nonce));

        byte[] tampered = sealed.clone();
        // Flipping one ciphertext bit breaks the tag check.
        tampered[0] ^= 1;
        assertThrows(GeneralSecurityException.class, () -> gcm.decrypt(tampered, nonce));
        assertThrows(GeneralSecurityException.class, () -> gcm.decrypt(sealed, AesGcm.nonceFor((byte) 1, 6)));
        assertThrows(GeneralSecurityException.class, () -> new AesGcm("fedcba9876543210".getBytes()).decrypt(sealed, nonce));
        // Five bytes trip AesGcm's own length check against the 16-byte tag before the cipher
        // runs.
        assertThrows(GeneralSecurityException.class, () -> gcm.decrypt(new byte[5], nonce), "shorter than the tag");
    }

    @Test
    void aBuiltPacketParsesBackAndAShortOneIsRefused() throws Exception {
        AesGcm gcm = new AesGcm(KEY);
        UUID id = UUID.randomUUID();
        byte[] opus = {7, 8, 9};
        byte[] wire = bytes(VoicePacket.buildAudio(id, 42, opus, gcm));
        // A 38-byte header, 3 sealed opus bytes and the 16-byte tag add up to 57.
        assertEquals(38 + 3 + 16, wire.length);

        VoicePacket p = VoicePacket.parse(wire, wire.length);
        assertEquals(VoicePacket.TYPE_AUDIO, p.type);
        assertEquals(id, p.sessionId);
        assertEquals(42, p.seq);
        assertArrayEquals(AesGcm.nonceFor(VoicePacket.TYPE_AUDIO, 42), p.nonce);
        assertNull(p.coords);
        assertArrayEquals(opus, p.decryptAudio(gcm));

        byte[] ka = bytes(VoicePacket.buildKeepalive(id, 3, gcm));
        VoicePacket k = VoicePacket.parse(ka, ka.length);
        assertEquals(VoicePacket.TYPE_KEEPALIVE, k.type);
        // A keepalive's sealed part opens to zero bytes.
        assertEquals(0, k.decryptAudio(gcm).length);

        assertNull(VoicePacket.parse(wire, 37), "under the 38-byte header");
        byte[] coordsCut = Arrays.copyOf(wire, 38 + 8);
        // Byte 37 is the header's last byte. Setting the coords flag there on a 46-byte copy
        // leaves too few bytes for the coords, so parse returns null.
        coordsCut[37] = VoicePacket.FLAG_HAS_COORDS;
        assertNull(VoicePacket.parse(coordsCut, coordsCut.length), "coords flagged but cut short");
    }

    /**
     * Copies from position to limit and advances the position, so each buffer can be drained this
     * way only once.
     */
    static byte[] bytes(ByteBuffer b) {
        byte[] a = new byte[b.remaining()];
        b.get(a);
        return a;
    }
}
