package com.seltevia.voice.ui;

import com.seltevia.voice.VoiceConfig;
import com.seltevia.voice.VoiceStatus;
import com.seltevia.voice.capture.MicCapture;
import com.seltevia.voice.net.VoiceClientSession;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sound.sampled.Mixer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * 게임 내 음성 설정 GUI — '2D세카이' 테마로 그린다.
 * <br>
 * 조작:
 * <ul>
 *   <li>발화 방식 행 — 클릭해서 PTT/토글/음성 인식 순환</li>
 *   <li>VAD 슬라이더 — 클릭/드래그, 마우스 휠</li>
 *   <li>마이크 장치 — 클릭해서 다음 장치로 순환</li>
 *   <li>슬라이더(마이크/마스터 볼륨, 플레이어별 볼륨) — 클릭·드래그</li>
 *   <li>마이크 음소거 — 클릭 토글</li>
 * </ul>
 * 모든 변경은 즉시 {@code VoiceConfig}에 쓰이고 onChange 콜백이 호출된다.
 */
public final class VoiceSettingsScreen extends Screen {
    // —— 테마 팔레트 ——
    private static final int BG = 0xE610131C;          // 반투명 배경
    private static final int PANEL = 0x40FFFFFF;       // 항목 배경
    private static final int GOLD = 0xFFF59F0A;        // 헤더·값 강조
    private static final int TEXT = 0xFFEDE3C4;        // 밝은 본문
    private static final int DIM = 0xFF8A8F9C;         // 보조 텍스트
    private static final int BAR_BG = 0xFF2A3344;      // 슬라이더 홈
    private static final int BAR_FG = 0xFF4F8FEF;      // 슬라이더 채움

    private final VoiceConfig config;
    private final Runnable onChange;
    private final VoiceClientSession session;
    private List<MicCapture.InputDevice> devices = List.of();

    // —— 마이크 시험 (GUI가 열려있는 동안만 캡처해 입력 레벨 미터를 구동) ——
    private MicCapture testMic;
    /**
     * This is volatile because the capture thread writes it while the render thread reads it.
     */
    private volatile float micLevel = 0f;           // 테스트 마이크 0~1 (정규화된 RMS) — 캡처 스레드에서 기록
    private float micLevelSmoothed = 0f;            // 렌더에서 이동평균한 미터 표시값
    private volatile boolean micError = false;      // true면 라인 열기 실패 → 미터 자리에 경고

    private int draggingRow = -1; // 현재 드래그 중인 행 번호 (없으면 -1)
    // 드래그 식별자. 플레이어 슬라이더는 100+인덱스로 구분한다.
    private static final int ROW_VAD = 1;
    private static final int ROW_MIC_VOL = 2;
    private static final int ROW_MASTER = 3;
    /**
     * Player drag ids are 100..115. They stay clear of ROW_VAD, ROW_MIC_VOL and ROW_MASTER (1..3).
     */
    private static final int PEER_BASE = 100;

    // extractRenderState()에서 계산해 입력 핸들러와 공유하는 배치 값
    private int left;
    private int top;
    private int contentW;
    private static final int ROW_H = 22;

    public VoiceSettingsScreen(VoiceConfig config, Runnable onChange, VoiceClientSession session) {
        super(Component.literal("2D세카이 음성 설정"));
        this.config = config;
        this.onChange = onChange;
        this.session = session;
    }

    // —— Screen 생명주기 ——

    @Override
    protected void init() {
        this.devices = MicCapture.listInputDevices();
        startTestMic();
    }

    /**
     * 테스트 마이크 시작 — 캡처→(볼륨배율)→RMS→0~1 레벨. 세션이 살아있으면
     * {@link VoiceClientSession#micInputLevel()} 을 대신 읽어 이중 라인을 피한다.
     */
    private void startTestMic() {
        // The old test line is always stopped first, even when an active session means no new line
        // will be opened.
        stopTestMic();
        micError = false;
        micLevel = 0f;
        if (session != null && session.isActive()) return; // 세션 루프가 이미 레벨을 채워줌
        testMic = new MicCapture(this::onTestFrame, e -> micError = true, resolveTestMic());
        testMic.start();
        // A start that fails to open the line is detected here, not through the error callback.
        if (!testMic.isRunning()) micError = true; // 라인 열기 실패
    }

    /** 미터 표시값 단일 출처 — 세션이 켜졌으면 세션 레벨, 아니면 이 화면의 테스트 레벨. */
    private float currentInputLevel() {
        if (session != null && session.isActive()) return session.micInputLevel();
        return micLevel;
    }

    private void stopTestMic() {
        if (testMic != null) { testMic.stop(); testMic = null; }
    }

    /** 설정된 장치명→Mixer.Info (없거나 사라졌으면 null=시스템 기본). */
    private Mixer.Info resolveTestMic() {
        String want = config.inputDeviceName;
        if (want == null || want.isBlank()) return null;
        // Names are matched exactly. A device that has disappeared falls back to null, which means
        // the system default.
        for (MicCapture.InputDevice d : devices) if (d.name().equals(want)) return d.mixerInfo();
        return null;
    }

    /** 테스트 프레임 수신(캡처 스레드) — 볼륨 배율이 적용된 RMS를 0~1로 정규화해 기록. */
    private void onTestFrame(short[] pcm) {
        double sum = 0;
        float mv = config.micVolume;
        for (short s : pcm) { double v = s * mv; sum += v * v; }
        // Math.max(1, ...) avoids dividing by zero, so an empty frame reads as level 0. The
        // micVolume factor is applied before the RMS, so the meter shows what would be sent. For
        // example, an RMS of 3000 gives 0.5, and anything at 6000 or above is clamped to 1.0.
        double rms = Math.sqrt(sum / Math.max(1, pcm.length));
        // RMS 6000을 1.0으로 — 경험적 정규화.
        micLevel = (float) Math.min(1.0, rms / 6000.0);
    }

    @Override
    public void removed() {
        // Stops the test capture when the screen closes so the line is released.
        stopTestMic();
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        return false; // 싱글플레이에서도 게임을 멈추지 않음
    }

    // —— 그리기 ——

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        Minecraft mc = Minecraft.getInstance();
        // This runs before left and contentW are recomputed, so the drag uses the previous frame's
        // layout.
        updateDrag(mouseX);

        // 배경 어둡게
        ctx.fill(0, 0, width, height, BG);

        contentW = Math.min(360, width - 40);
        left = (width - contentW) / 2;
        top = 30;
        int x = left;
        int w = contentW;

        int y = top;
        // 제목
        ctx.centeredText(mc.font, Component.literal("✦ 음성 설정"), width / 2, y, GOLD);
        y += 18;

        // 발화 방식
        drawLabel(ctx, mc, x, y, "발화 방식", pttModeLabel());
        y += ROW_H;
        // VAD 슬라이더 (VAD 모드에서만 표시)
        if (config.pttMode == VoiceConfig.PttMode.VOICE_ACTIVATION) {
            drawSlider(ctx, mc, x, y, w, "음성 인식 감도", vadNorm(), String.format("%.0f dB", config.vadThresholdDb));
            y += ROW_H;
        }
        // 마이크 장치
        drawLabel(ctx, mc, x, y, "마이크 장치", micLabel());
        y += ROW_H;
        // 마이크 입력 레벨 미터 (테스트 캡처 RMS — 마이크가 잡히는지 즉시 확인)
        drawMicMeter(ctx, mc, x, y, w);
        y += ROW_H;
        // 마이크 볼륨
        drawSlider(ctx, mc, x, y, w, "마이크 볼륨", config.micVolume / 2f, Math.round(config.micVolume * 100) + "%");
        y += ROW_H;
        // 출력 볼륨
        drawSlider(ctx, mc, x, y, w, "출력 볼륨", config.masterVolume / 2f, Math.round(config.masterVolume * 100) + "%");
        y += ROW_H;
        // 음소거 (레이블+값 칩으로 표현)
        drawLabel(ctx, mc, x, y, "마이크 음소거", config.muted ? "음소거 켜짐" : "꺼짐");
        y += 28;

        // —— 플레이어별 볼륨 ——
        ctx.text(mc.font, Component.literal("주변 플레이어 볼륨"), x, y, GOLD, false);
        y += 12;
        Map<UUID, String> peers = (session != null) ? session.peerNames() : Map.of();
        if (peers.isEmpty()) {
            ctx.text(mc.font, Component.literal("(주변에 발화 중인 플레이어 없음)"), x, y, DIM, false);
            peerCount = 0;
        } else {
            int idx = 0;
            // Names are deduplicated and sorted so rows keep a stable order between frames. Row i
            // maps to peerRowName[i], and the click and drag handlers use that mapping from the
            // last rendered frame.
            for (String name : peers.values().stream().distinct().sorted().toList()) {
                // A player with no saved entry defaults to 1.0 (100%). Gains are keyed by display
                // name, not by UUID.
                float g = config.perPlayerGain.getOrDefault(name, 1.0f);
                drawSlider(ctx, mc, x, y, w, name, g / 2f, Math.round(g * 100) + "%");
                // 어떤 플레이어 행에서 시작한 드래그인지 클릭 핸들러가 알 수 있도록 매핑 기록
                peerRowName[idx] = name;
                y += ROW_H;
                idx++;
                // Only 16 player rows are shown, because peerRowName has that many slots. Any
                // further players get no slider.
                if (idx >= peerRowName.length) break;
            }
            peerCount = idx;
        }

        // 하단 힌트
        ctx.centeredText(mc.font,
                Component.literal("말해보세요 — '마이크 입력' 막대가 차오르면 정상 · 클릭/드래그=조정 · ESC=닫기"),
                width / 2, height - 16, DIM);
    }

    private final String[] peerRowName = new String[16];
    private int peerCount = 0;

    // —— 렌더 헬퍼 ——

    private void drawLabel(GuiGraphicsExtractor ctx, Minecraft mc, int x, int y, String label, String value) {
        // The 18 px panel height matches the 18 px hit height used for label rows in mouseClicked.
        ctx.fill(x, y, x + contentW, y + ROW_H - 4, PANEL);
        ctx.text(mc.font, Component.literal(label), x + 6, y + 5, TEXT, false);
        int vw = mc.font.width(value);
        ctx.text(mc.font, Component.literal(value), x + contentW - vw - 6, y + 5, GOLD, false);
    }

    private void drawMicMeter(GuiGraphicsExtractor ctx, Minecraft mc, int x, int y, int w) {
        // 미터값 자체를 이동평균 → 매 프레임(렌더 스레드) 한 번만 갱신. extract에서 돌려서 프레임률=갱신률.
        float target = currentInputLevel();
        // The meter rises instantly and falls off gradually. For example, when the level drops
        // from 1.0 to 0, it shows 0.75 after one frame and 0.5625 after two.
        if (target > micLevelSmoothed) micLevelSmoothed = target; // 어택 즉시
        else micLevelSmoothed += (target - micLevelSmoothed) * 0.25f; // 릴리즈 완만하게

        // 상태 문구
        ctx.text(mc.font, Component.literal("마이크 입력"), x + 2, y, TEXT, false);
        // 열기 실패/볼륨 0%/정상 상태를 구분.
        String status; int statusColor;
        // Status priority is: open failure first, then zero mic volume, then mute or send state.
        if (micError) { status = "열기 실패 — 권한/장치 확인"; statusColor = 0xFFFF6B81; }
        else if (config.micVolume <= 0.001f) { status = "볼륨 0% — 송신 무음"; statusColor = 0xFFFF6B81; }
        else { status = micStatusLabel(); statusColor = micStatusColor(); }
        ctx.text(mc.font, Component.literal(status), x + w - mc.font.width(status) - 2, y, statusColor, false);

        int barY = y + 11;
        int barH = 7;
        ctx.fill(x, barY, x + w, barY + barH, BAR_BG);
        int fill = (int) (w * Math.max(0f, Math.min(1f, micLevelSmoothed)));
        // 색: 작음→초록, 중간→노랑, 큼(클리핑권)→빨강
        int color = micLevelSmoothed < 0.6f ? 0xFF6BD98C : micLevelSmoothed < 0.85f ? 0xFFE8C84A : 0xFFEF5B5B;
        if (fill > 0) ctx.fill(x, barY, x + fill, barY + barH, color);
        // 발화 임계(VAD) 위치를 눈금으로 표시 — 미터와 같은 /6000 정규화를 쓴다.
        if (config.pttMode == VoiceConfig.PttMode.VOICE_ACTIVATION) {
            // Converts the dBFS threshold to a linear RMS on the 16-bit scale, then applies the
            // same /6000 scale as the meter. For example, -40 dB gives 0.01 × 32768 ≈ 328, which
            // is 328/6000 ≈ 0.055, so the tick sits at about 5.5% of the bar. At -20 dB it gives
            // 3277, or about 0.55, so across the slider's range the tick never goes past about 55%
            // of the width.
            double rmsAtThresh = Math.pow(10.0, config.vadThresholdDb / 20.0) * 32768.0;
            int tx = x + (int) (w * Math.min(1.0, rmsAtThresh / 6000.0));
            ctx.fill(tx, barY - 2, tx + 1, barY + barH + 2, 0xFFFFFFFF);
        }
    }

    /** 미터 옆 상태 문구 — 음소거/송신 중/발화 방식별 안내. */
    private String micStatusLabel() {
        if (config.muted) return "음소거";
        // This reads a JVM system property. Only the exact value "sending" counts as transmitting.
        String s = System.getProperty(VoiceStatus.KEY);
        if (VoiceStatus.SENDING.equals(s)) return "송신 중";
        return switch (config.pttMode) {
            case PUSH_TO_TALK -> "V를 눌러야 송신";
            case TOGGLE -> "V로 송신 토글";
            case VOICE_ACTIVATION -> "말하면 자동 송신";
        };
    }

    private int micStatusColor() {
        if (config.muted) return 0xFFFF6B81;
        String s = System.getProperty(VoiceStatus.KEY);
        return (VoiceStatus.SENDING.equals(s)) ? 0xFF6BD98C : DIM;
    }

    private void drawSlider(GuiGraphicsExtractor ctx, Minecraft mc, int x, int y, int w, String label, float norm, String value) {
        ctx.text(mc.font, Component.literal(label), x + 2, y, TEXT, false);
        int vw = mc.font.width(value);
        ctx.text(mc.font, Component.literal(value), x + w - vw - 2, y, GOLD, false);
        int barY = y + 11;
        int barH = 6;
        ctx.fill(x, barY, x + w, barY + barH, BAR_BG);
        int fill = (int) (w * Math.max(0f, Math.min(1f, norm)));
        ctx.fill(x, barY, x + fill, barY + barH, BAR_FG);
    }

    // —— 입력 ——

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (click.button() != 0) return super.mouseClicked(click, doubled);
        double mx = click.x();
        double my = click.y();
        int x = left;
        int w = contentW;
        // These offsets must match the y steps in extractRenderState exactly: 18 for the title,
        // then 22 per row. If a row is added or resized in one place but not the other, clicks
        // land on the wrong row.
        int y = top + 18;

        // 발화 방식 행 클릭 → 순환
        if (hit(mx, my, x, y, w, 18)) { cyclePttMode(); return true; }
        y += ROW_H;
        // VAD 슬라이더 클릭/드래그 시작
        if (config.pttMode == VoiceConfig.PttMode.VOICE_ACTIVATION) {
            if (hitSlider(mx, my, x, y, w)) { setVadFromMouse(mx, x, w); startDrag(ROW_VAD); return true; }
            y += ROW_H;
        }
        // 마이크 장치 행 → 순환
        if (hit(mx, my, x, y, w, 18)) { cycleMic(); return true; }
        y += ROW_H;
        // The meter row still takes 22 px of layout, so it has to be skipped here to keep the
        // later rows aligned.
        y += ROW_H; // 미터 행은 클릭 대상 아님 (건너뜀)
        // 마이크 볼륨 클릭/드래그
        if (hitSlider(mx, my, x, y, w)) { config.micVolume = norm2vol(mx, x, w); startDrag(ROW_MIC_VOL); change(); return true; }
        y += ROW_H;
        // 마스터 볼륨
        if (hitSlider(mx, my, x, y, w)) { config.masterVolume = norm2vol(mx, x, w); startDrag(ROW_MASTER); change(); return true; }
        y += ROW_H;
        // 음소거 토글
        if (hit(mx, my, x, y, w, 18)) { config.muted = !config.muted; change(); return true; }
        // This is 28 after the mute row plus 12 for the players header, which puts it where the
        // first player slider is drawn.
        y += 40;
        // 플레이어별 볼륨 슬라이더 클릭/드래그
        for (int i = 0; i < peerCount; i++) {
            if (hitSlider(mx, my, x, y, w)) {
                config.perPlayerGain.put(peerRowName[i], norm2vol(mx, x, w));
                startDrag(PEER_BASE + i);
                change();
                return true;
            }
            y += ROW_H;
        }
        return super.mouseClicked(click, doubled);
    }

    /**
     * 드래그 중인 행을 매 프레임 마지막 마우스 x로 갱신한다. {@code draggingRow}는 슬라이더 클릭으로
     * 세워지고 {@code mouseReleased}에서 해제된다.
     */
    private void updateDrag(double mouseX) {
        if (draggingRow < 0) return;
        int x = left, w = contentW;
        switch (draggingRow) {
            case ROW_VAD -> setVadFromMouse(mouseX, x, w);
            case ROW_MIC_VOL -> { config.micVolume = norm2vol(mouseX, x, w); change(); }
            case ROW_MASTER -> { config.masterVolume = norm2vol(mouseX, x, w); change(); }
            default -> {
                int peer = draggingRow - PEER_BASE;
                // peerCount can shrink between frames when players leave, so a stale drag id must
                // not index past the rows still listed.
                if (peer >= 0 && peer < peerCount) {
                    config.perPlayerGain.put(peerRowName[peer], norm2vol(mouseX, x, w));
                    change();
                }
            }
        }
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Releasing any mouse button ends the current drag.
        draggingRow = -1;
        return super.mouseReleased(click);
    }

    // —— 휠 ——

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double hAmt, double vAmt) {
        // 휠로 VAD 임계값 조절 (VAD 모드에서만)
        if (config.pttMode == VoiceConfig.PttMode.VOICE_ACTIVATION) {
            // Each wheel notch moves the threshold 1 dB, clamped to the same -70..-20 range as the
            // slider.
            config.vadThresholdDb = clamp(config.vadThresholdDb + (float) vAmt, -70f, -20f);
            change();
            return true;
        }
        return false;
    }

    // —— 동작 ——

    private void cyclePttMode() {
        VoiceConfig.PttMode[] v = VoiceConfig.PttMode.values();
        config.pttMode = v[(config.pttMode.ordinal() + 1) % v.length];
        change();
    }

    private void cycleMic() {
        if (devices.isEmpty()) return;
        String cur = config.inputDeviceName == null ? "" : config.inputDeviceName;
        int idx = -1;
        for (int i = 0; i < devices.size(); i++) if (devices.get(i).name().equals(cur)) { idx = i; break; }
        // "" (시스템 기본) → devices[0]...[N-1] → "" 순환
        int next = idx + 1;
        config.inputDeviceName = next >= devices.size() ? "" : devices.get(next).name();
        change();
        // Restarts the meter on the newly chosen device. If a session is active, no line is
        // opened.
        startTestMic(); // 새 장치로 미터도 다시 시험
    }

    private void setVadFromMouse(double mx, int x, int w) {
        float norm = (float) Math.max(0, Math.min(1, (mx - x) / w));
        // Maps the full slider width onto -70..-20 dB. The midpoint gives -45 dB.
        config.vadThresholdDb = -70f + norm * 50f; // -70 ~ -20dB
        change();
    }

    private float norm2vol(double mx, int x, int w) {
        float norm = (float) Math.max(0, Math.min(1, (mx - x) / w));
        // The slider midpoint gives 1.0 (100%).
        return norm * 2f; // 0~200%
    }

    /** VAD 임계 dB(-70..-20)을 0~1로 — drawSlider가 기대하는 정규화값. -70dB=0, -20dB=1. */
    private float vadNorm() {
        return (config.vadThresholdDb + 70f) / 50f;
    }

    private String pttModeLabel() {
        return switch (config.pttMode) {
            case PUSH_TO_TALK -> "눌러서 말하기 (V)";
            case TOGGLE -> "토글 on/off (V)";
            case VOICE_ACTIVATION -> "음성 인식 (VAD)";
        };
    }

    private String micLabel() {
        String n = config.inputDeviceName;
        return n == null || n.isBlank() ? "시스템 기본" : n;
    }

    private void startDrag(int row) { draggingRow = row; }

    private void change() { if (onChange != null) onChange.run(); }

    private static boolean hit(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx <= x + w && my >= y && my <= y + h;
    }

    private static boolean hitSlider(double mx, double my, int x, int y, int w) {
        // The 20 px height covers both the label text and the bar, which is drawn at y+11..y+17.
        return mx >= x && mx <= x + w && my >= y && my <= y + (ROW_H - 2);
    }

    private static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }
}
