package com.seltevia.voice;

import com.mojang.blaze3d.platform.InputConstants;
import com.seltevia.voice.capture.MicCapture;
import com.seltevia.voice.net.CameraPose;
import com.seltevia.voice.net.Json;
import com.seltevia.voice.net.VoiceClientSession;
import com.seltevia.voice.net.VoiceControlPayload;
import com.seltevia.voice.ui.VoiceSettingsScreen;

import javax.sound.sampled.Mixer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 음성 클라이언트 진입점 — 핸드셰이크, 서버 제어 메시지, 단축키, 카메라 포즈 갱신.
 *
 * <p>동작:
 * <ol>
 *   <li>{@link ClientPlayConnectionEvents#JOIN}: {@code canSend(sekai:voice)}면
 *       {@code hello}를 송신한다.</li>
 *   <li>{@link ClientPlayNetworking#registerGlobalReceiver}: 서버 제어 메시지 수신 →
 *       {@code session}/{@code peers}를 {@link VoiceClientSession}에 전달.</li>
 *   <li>클라 틱마다 카메라 포즈 갱신 + PTT 입력 → {@link VoiceClientSession#gate}.</li>
 *   <li>단축키: V=말하기, K=설정, 에코 점검=기본 미바인딩(Minecraft KeyMapping — 설정에서 재바인딩).</li>
 * </ol>
 */
public final class SekaiVoiceClient implements ClientModInitializer {

    public static final String MOD_ID = "sekai-voice";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** 단축키 카테고리. */
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "main"));

    private VoiceConfig config;
    private VoiceClientSession session;
    /** 에코 점검 루프백 — 음성 세션과 별개 인스턴스(송신 경로를 타지 않음). 첫 사용 시 생성. */
    private EchoLoop echoLoop;

    private KeyMapping pttKey;
    private KeyMapping settingsKey;
    private KeyMapping echoTestKey;

    /** 클라 틱에서 갱신하는 플레이어 눈 위치·방향. */
    private volatile CameraPose cameraPose = CameraPose.ORIGIN;

    @Override
    public void onInitializeClient() {
        this.config = VoiceConfig.load(LOGGER);

        // The same payload ID carries the outgoing hello and incoming control messages, so it is
        // registered in both directions.
        PayloadTypeRegistry.serverboundPlay().register(VoiceControlPayload.ID, VoiceControlPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(VoiceControlPayload.ID, VoiceControlPayload.CODEC);

        // 서버 제어 메시지 수신 → 클라 스레드에서 처리.
        ClientPlayNetworking.registerGlobalReceiver(VoiceControlPayload.ID, (payload, ctx) ->
                ctx.client().execute(() -> onControl(payload.json())));

        this.pttKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-voice.ptt", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY));
        this.settingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-voice.settings", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, CATEGORY));
        // InputConstants.UNKNOWN leaves the echo test key unbound until the player assigns it.
        echoTestKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.sekai-voice.echo_test", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY));

        ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);

        // Join: canSend로 sekai:voice 채널을 아는 서버에만 hello를 보낸다.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // canSend is true only when the server has announced the sekai:voice channel.
            // Otherwise no hello is sent, and voice stays off.
            if (ClientPlayNetworking.canSend(VoiceControlPayload.ID)) {
                ClientPlayNetworking.send(new VoiceControlPayload(Json.hello()));
                LOGGER.info("[sekai-voice] 핸드셰이크 hello 송신");
            } else {
                LOGGER.info("[sekai-voice] 서버가 sekai:voice 미지원 — 음성 비활성");
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Only stops the session. The instance is kept and reused by the next "session"
            // message, and the echo loop keeps running.
            if (session != null) session.stop();
        });
        // 클라 종료 시 세션과 에코 루프의 마이크·재생 라인을 해제한다.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            if (session != null) session.stop();
            if (echoLoop != null) echoLoop.stop();
        });

        LOGGER.info("[sekai-voice] 초기화 완료 (V=말하기, K=설정, 에코점검=미바인딩)");
    }

    private void onControl(String json) {
        var msg = Json.parse(json);
        // Unparseable messages and messages without a "t" field are ignored.
        if (msg == null || !msg.has("t")) return;
        switch (msg.get("t").getAsString()) {
            case "session" -> {
                // The session is created lazily on the first "session" message and reused for
                // every later one.
                if (session == null) {
                    session = new VoiceClientSession(
                            LOGGER, this::resolvePreferredMic, () -> cameraPose, config);
                }
                session.onServerSession(json);
            }
            case "peers" -> {
                // A "peers" message arriving before any session exists is dropped.
                if (session != null && msg.has("peers")) {
                    session.onPeers(msg.getAsJsonArray("peers"));
                }
            }
            default -> { } // 알 수 없는 메시지 타입은 무시
        }
    }

    private void onEndTick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player != null) {
            // A whole new pose object is published each tick so readers on other threads never see
            // mixed coordinates. While there is no player, the last pose is kept.
            cameraPose = new CameraPose(player.getX(), player.getEyeY(), player.getZ(), player.getYRot());
        }

        if (session != null) {
            if (config.pttMode == VoiceConfig.PttMode.TOGGLE) {
                // 토글: 키 눌림 '엣지'마다 송신 상태 반전.
                while (pttKey.consumeClick()) {
                    session.gate.onToggleKey();
                }
            } else {
                // 그 외 모드: 매 틱 키 눌림 상태를 그대로 공급.
                session.gate.pttKeyDown = pttKey.isDown();
            }
        }

        while (settingsKey.consumeClick()) {
            // Presses made while another screen is open are still consumed, but they open nothing.
            if (client.screen == null) {
                client.setScreen(new VoiceSettingsScreen(config, this::onConfigChanged, session));
            }
        }

        // 에코 점검 토글 — 송신 경로와 무관한 로컬 루프백.
        while (echoTestKey.consumeClick()) {
            // The mic preference is resolved once, when the loop is first created. Later device
            // changes in settings do not reach this echo loop.
            if (echoLoop == null) echoLoop = new EchoLoop(LOGGER, resolvePreferredMic());
            echoLoop.toggle();
        }
    }

    private void onConfigChanged() {
        // The config is saved before it is applied, so the file holds the new values even if
        // applying fails.
        config.save(LOGGER);
        if (session != null) session.applyConfig();
    }

    /** 설정의 마이크 디바이스 이름 → JavaSound Mixer (없음/미매칭이면 OS 디폴트 = null). */
    private Mixer.Info resolvePreferredMic() {
        String want = config.inputDeviceName;
        if (want == null || want.isBlank()) return null;
        // Returns the first device whose name matches exactly, or null (OS default) when none does.
        for (var d : MicCapture.listInputDevices()) if (d.name().equals(want)) return d.mixerInfo();
        return null;
    }
}
