package com.seltevia.voice.net;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 음성 패킷용 AES-GCM(128비트 태그). 서버와 동일한 논스 규칙 유지 필수.
 *
 * <p>암호문은 {@code [ciphertext][tag 16]} 형태이며, 논스는 {@link #nonceFor(byte, long)}로 만든다.
 * 호출마다 새 {@link Cipher}를 쓰므로 한 인스턴스를 여러 스레드(송신·수신)가 함께 써도 안전하다.
 */
public final class AesGcm {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /** GCM 논스 길이(바이트). */
    private static final int NONCE_LEN = 12;
    /** GCM 인증 태그 길이(비트). */
    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;

    /** @param key AES 키 16/24/32바이트. */
    public AesGcm(byte[] key) {
        // SecretKeySpec copies the array, so later changes to the caller's key do not reach it.
        this.key = new SecretKeySpec(key, "AES");
    }

    /**
     * (type, seq) → 12바이트 논스: {@code [type 1][0 0 0][seq 8, big-endian]}.
     * 한 키 아래에서 같은 (type, seq) 쌍을 다시 쓰면 안 된다.
     */
    public static byte[] nonceFor(byte type, long seq) {
        // Type and seq sit in separate bytes, so every (type, seq) pair gives a different nonce.
        // For example, type 1 and seq 5 give 01 00 00 00 00 00 00 00 00 00 00 05.
        return ByteBuffer.allocate(NONCE_LEN)
                .put(type)
                .put(new byte[3])
                .putLong(seq)
                .array();
    }

    /** 평문을 암호화해 {@code 암호문 + 태그(16바이트)}를 돌려준다. */
    public byte[] encrypt(byte[] plain, byte[] nonce) throws GeneralSecurityException {
        // An empty plaintext is allowed. The result is then the 16-byte tag alone.
        return cipher(Cipher.ENCRYPT_MODE, nonce).doFinal(plain);
    }

    /**
     * {@code 암호문 + 태그}를 검증·복호화한다. 태그가 맞지 않거나(변조·다른 키) 16바이트보다 짧으면
     * GeneralSecurityException(AEADBadTagException)을 던진다.
     */
    public byte[] decrypt(byte[] cipherAndTag, byte[] nonce) throws GeneralSecurityException {
        // Checked here because some JDKs report input shorter than the tag as an unchecked
        // ProviderException instead of a bad tag. VoicePacket.parse lets an empty ciphertext through.
        if (cipherAndTag.length < TAG_BITS / 8) {
            throw new AEADBadTagException("ciphertext shorter than the GCM tag");
        }
        return cipher(Cipher.DECRYPT_MODE, nonce).doFinal(cipherAndTag);
    }

    private Cipher cipher(int mode, byte[] nonce) throws GeneralSecurityException {
        // A new Cipher per call keeps no state between calls, which makes the instance safe to
        // share between the send and receive threads.
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(mode, key, new GCMParameterSpec(TAG_BITS, nonce));
        return c;
    }
}
