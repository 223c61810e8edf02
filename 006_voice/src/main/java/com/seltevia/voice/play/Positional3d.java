package com.seltevia.voice.play;

/**
 * 발신자 3D 좌표 → 좌/우 청취 이득(정위 + 거리감쇠) 수학.
 *
 * <p>클라이언트는 발신자별로 {@link #compute} 를 호출해 이득을 얻고,
 * 모노 프레임에 좌우 이득을 곱해 스테레오로 합성한다.</p>
 */
public final class Positional3d {

    /** 좌/우 채널 이득. 완전 차음은 0/0. */
    public record Gain(float left, float right) {}

    private Positional3d() {}

    /**
     * 발신자 좌표 (sx,sy,sz), 청취자 좌표 (lx,ly,lz), 청취자 카메라 yaw(도,
     * 0=+z, 90=-x) → 좌우 이득. rel 각이 양수(sin>0)면 우가 크게, 음수면 좌가 크게 나온다.
     * 거리는 {@code maxDistance} 기준 선형 감쇠,
     * 경계 너머는 (0,0). 이득은 거리감쇠의 1.05배를 넘지 않도록 클램프.
     */
    public static Gain compute(double sx, double sy, double sz,
                               double lx, double ly, double lz,
                               float listenerYaw, double maxDistance) {
        double dx = sx - lx, dy = sy - ly, dz = sz - lz;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A maxDistance of 0 or below makes every sender silent, since dist is never negative.
        if (dist >= maxDistance) return new Gain(0f, 0f);

        // 거리감쇠: 청취 가능 거리 끝(maxDistance)에서 0 으로 떨어지는 선형 곡선.
        float atten = (float) Math.max(0.0, 1.0 - dist / maxDistance);
        // Below 1mm the direction is undefined, so both sides get the plain attenuation.
        if (dist < 1e-3) return new Gain(atten, atten); // 정중앙 — 정위 없음

        // 수평 방위각: yaw(0=+z) 기준 상대각. atan2(-dx, dz) = 월드 방위.
        double worldAngle = Math.toDegrees(Math.atan2(-dx, dz));
        double rel = Math.toRadians(normalizeDeg(worldAngle - listenerYaw)); // -180..180 → rad

        // 좌우 패닝. rel=+90 이면 right↑/left↓.
        // 약한 바닥(0.25)은 한쪽이 통째로 0 이 되는 급변을 완화.
        double pan = Math.sin(rel); // -1=왼쪽 .. +1=오른쪽
        // When pan=0, each side is atten·√0.75 ≈ 0.87. When pan=+1, right is √1.25 ≈ 1.12 (clamped
        // to 1.05) and left is √0.25 = 0.5.
        float left = (float) (atten * Math.sqrt(Math.max(0.0, 0.25 + (1.0 - pan) / 2.0)));
        float right = (float) (atten * Math.sqrt(Math.max(0.0, 0.25 + (1.0 + pan) / 2.0)));
        return new Gain(Math.min(left, atten * 1.05f), Math.min(right, atten * 1.05f));
    }

    /** -180..180 로 정규화. */
    private static double normalizeDeg(double deg) {
        // Java % keeps the dividend's sign, so d lies in (-360, 360). For example, 270 gives -90
        // and -200 gives 160.
        double d = deg % 360.0;
        if (d > 180.0) d -= 360.0;
        else if (d < -180.0) d += 360.0;
        return d;
    }
}
