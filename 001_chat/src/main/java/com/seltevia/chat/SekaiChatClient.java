package com.seltevia.chat;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * sekai-chat 클라이언트 진입점.
 *
 * <p>채팅 입력은 바닐라의 네이티브 IME 처리에 맡기고, 이 모드는 우회 로직을 두지 않는다.
 *
 * <p>init 시 1회만, 하드코딩한 바닐라 클래스명({@code PreeditEvent}·{@code IMEPreeditOverlay})의 존재 여부를
 * 로깅한다.
 */
public final class SekaiChatClient implements ClientModInitializer {

    /** 모드 고유 ID. */
    public static final String MOD_ID = "sekai-chat";

    /** 모드 전용 로깅 채널. */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** 채팅 화면이 열려 있는지 여부. */
    private boolean inChatScreen = false;

    @Override
    public void onInitializeClient() {
        // The listener receives the client each tick, so chat state is sampled once per tick, not
        // per key event.
        ClientTickEvents.END_CLIENT_TICK.register(this::onEndTick);

        probeNativeIme();
        LOGGER.info("[sekai-chat] 초기화 완료 (한글 채팅 최적화 — 네이티브 IME 우선)");
    }

    /** 매 틱 종료 시 호출. 우회 로직 없음 — 상태 추적만. */
    private void onEndTick(Minecraft client) {
        // With no screen open, client.screen is null and instanceof gives false.
        boolean chatOpen = client.screen instanceof ChatScreen;
        if (chatOpen != inChatScreen) {
            inChatScreen = chatOpen;
        }
    }

    /**
     * 네이티브 IME 채팅 클래스(PreeditEvent·IMEPreeditOverlay) 존재 여부를 init 1회 로깅한다.
     * Class.forName + 하드코딩한 클래스명만 사용한다.
     */
    private void probeNativeIme() {
        boolean preeditPresent = classExists("net.minecraft.client.input.PreeditEvent");
        boolean overlayPresent = classExists("net.minecraft.client.gui.components.IMEPreeditOverlay");
        LOGGER.info("[sekai-chat] 네이티브 IME 진단(불변, init 1회): PreeditEvent={}, IMEPreeditOverlay={}. "
                + "한글 입력이 안 되면 OS 한/영 전환 후 다시 시도하세요(네이티브 합성).",
                preeditPresent, overlayPresent);
    }

    /** 클래스 로드 가능 여부. 실패하면 false. 어떤 예외도 던지지 않는다. */
    private static boolean classExists(String fqcn) {
        try {
            // Class.forName also initializes the class, so probing may run its static
            // initializers.
            Class.forName(fqcn);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
