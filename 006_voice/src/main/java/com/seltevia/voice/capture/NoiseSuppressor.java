package com.seltevia.voice.capture;

/**
 * DC 오프셋 제거 + 노이즈 게이트.
 *
 * <p>프레임 평균으로 DC 오프셋을 느리게 추정해 빼고, DC 제거 후 RMS가 {@link #GATE_THRESHOLD_DB}를
 * 넘으면 게이트를 열고(빠른 attack) 아니면 닫는다(느린 release). 게이트 엔벨로프를 샘플에 곱해 내보낸다.
 */
public final class NoiseSuppressor {

    /** 게이트 임계값(dBFS). */
    private static final double GATE_THRESHOLD_DB = -55.0;
    /** 게이트가 열릴 때의 엔벨로프 추종 계수. */
    private static final float ATTACK = 0.4f;
    /** 게이트가 닫힐 때의 엔벨로프 추종 계수. */
    private static final float RELEASE = 0.05f;

    private float gateEnv = 0f;
    private float dcEstimate = 0f;

    /**
     * 프레임에 DC 제거와 게이트를 적용한 새 배열을 돌려준다. {@code enabled=false}면 원본을 그대로 돌려준다.
     */
    public short[] process(short[] frame, boolean enabled) {
        // When disabled, this returns the same array, not a copy, and leaves the DC and gate state
        // untouched.
        if (!enabled) return frame;

        // DC 평균 갱신(느린 이동 평균).
        double sum = 0.0;
        for (short s : frame) sum += s;
        float frameMean = (float) (sum / frame.length);
        // Each frame moves the estimate 5% of the way toward that frame's mean, so a steady offset
        // is tracked over many frames.
        dcEstimate += (frameMean - dcEstimate) * 0.05f;

        // DC 제거 후 RMS → dBFS.
        double sq = 0.0;
        for (short s : frame) {
            double v = s - dcEstimate;
            sq += v * v;
        }
        double rms = Math.sqrt(sq / frame.length);
        // RMS is floored at 1.0 to keep log10 away from 0. Digital silence reads about −90.3 dBFS.
        double db = 20.0 * Math.log10(Math.max(rms, 1.0) / 32768.0);

        float target = db > GATE_THRESHOLD_DB ? 1f : 0f;
        float coef = target > gateEnv ? ATTACK : RELEASE;
        // Starting from a closed gate, loud frames open it to 0.4, then 0.64. Quiet frames close
        // it by only 5% of the remaining gap each time.
        gateEnv += (target - gateEnv) * coef;

        short[] out = new short[frame.length];
        for (int i = 0; i < frame.length; i++) {
            float v = (frame[i] - dcEstimate) * gateEnv;
            int s = Math.round(v);
            // Subtracting the DC estimate can push a sample past the 16-bit range, so it is
            // clamped before narrowing.
            out[i] = (short) Math.max(-32768, Math.min(32767, s));
        }
        return out;
    }
}
