package com.seltevia.voice.codec;

import com.seltevia.voice.VoiceConstants;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import io.github.jaredmdobson.concentus.OpusSignal;

/**
 * Opus 16 kHz 모노 20 ms 프레임(한 프레임 = 320샘플) 단위 인코더 / 디코더.
 *
 * <p>pure-Java({@code concentus}) 사용 — JNI 없이 동작한다.
 */
public final class OpusCodec {

    /** 송신용. 스레드 안전하지 않음. */
    public static final class Encoder {
        private final OpusEncoder enc;
        private final byte[] out = new byte[VoiceConstants.MAX_ENCODED_BYTES];

        public Encoder() throws OpusException {
            enc = new OpusEncoder(VoiceConstants.SAMPLE_RATE, VoiceConstants.CHANNELS, OpusApplication.OPUS_APPLICATION_VOIP);
            // 24 000 bit/s over a 20 ms frame averages 24 000 × 0.02 / 8 = 60 bytes per packet.
            enc.setBitrate(VoiceConstants.BITRATE);
            enc.setSignalType(OpusSignal.OPUS_SIGNAL_VOICE);
        }

        /** PCM 320 샘플(20 ms)을 한 패킷으로 인코딩한다. */
        public byte[] encode(short[] pcm) throws OpusException {
            // This always reads exactly 320 samples from the start of pcm, so pcm must hold at
            // least 320. n is the number of bytes written into out.
            int n = enc.encode(pcm, 0, VoiceConstants.FRAME_SAMPLES, out, 0, out.length);
            // The out buffer is reused on every call, so the packet is copied to keep returned
            // arrays from changing under the caller.
            byte[] copy = new byte[n];
            System.arraycopy(out, 0, copy, 0, n);
            return copy;
        }
    }

    /** 수신용. 스레드 안전하지 않음. */
    public static final class Decoder {
        private final OpusDecoder dec;

        public Decoder() throws OpusException {
            dec = new OpusDecoder(VoiceConstants.SAMPLE_RATE, VoiceConstants.CHANNELS);
        }

        /** Opus 패킷(20 ms) 하나를 디코딩한다. */
        public int decode(byte[] opus, short[] outPcm) throws OpusException {
            // outPcm must have room for 320 samples. The return value is the number of samples
            // decoded.
            return dec.decode(opus, 0, opus.length, outPcm, 0, VoiceConstants.FRAME_SAMPLES, false);
        }

        /**
         * 패킷 손실 은폐(PLC) — 누락된 20 ms 한 프레임(PCM 320)을 디코더 내부 상태로부터 합성한다.
         */
        public int decodeLost(short[] outPcm) throws OpusException {
            return dec.decode(null, 0, 0, outPcm, 0, VoiceConstants.FRAME_SAMPLES, false);
        }
    }

    private OpusCodec() {}
}
