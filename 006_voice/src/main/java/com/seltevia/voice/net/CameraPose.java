package com.seltevia.voice.net;

/**
 * 청자 자세: 위치(x, y, z)와 시선 방향(yaw).
 */
public record CameraPose(double x, double y, double z, float yaw) {

    /**
     * Records are immutable, so this one all-zero pose can be shared.
     */
    public static final CameraPose ORIGIN = new CameraPose(0, 0, 0, 0f);
}
