package com.seltevia.chat.mixin;

import com.seltevia.chat.SekaiChatClient;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 채팅 화면 입력 진단용 mixin.
 *
 * <p>채팅이 열린 상태에서 토글키 후보 키 입력을 감지·로깅한다.
 * 현재는 관찰(로깅)만 수행하고 이벤트를 소비하지 않는다.
 */
@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin {

    /**
     * 채팅 화면 키 입력 진입 시 소비 여부를 판단한다.
     *
     * @param event      수신된 키 이벤트.
     * @param cir        반환값 콜백. 소비할 때만 true 로 설정한다.
     */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void sekai$swallowImeToggle(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        if (sekai$shouldSwallow(event)) {
            // Setting a return value cancels vanilla keyPressed, so the key would not reach the
            // chat input.
            cir.setReturnValue(true);
        }
    }

    /**
     * 이벤트 소비 여부를 결정한다. 항상 false(미소비).
     * 토글키 후보(GLFW_KEY_UNKNOWN(-1), GLFW_KEY_RIGHT_ALT(346))만 키코드를 로깅한다.
     */
    private boolean sekai$shouldSwallow(KeyEvent event) {
        int key = event.key();
        // Only these two codes are logged, so ordinary typing adds no log lines.
        if (key == GLFW.GLFW_KEY_UNKNOWN || key == GLFW.GLFW_KEY_RIGHT_ALT) {
            SekaiChatClient.LOGGER.info(
                    "[sekai-chat] 채팅 키 후보 key={} scancode={} (토글키 식별용 — 미소비)",
                    key, event.scancode());
        }
        // Returning false lets every key reach vanilla handling, leaving IME input unchanged.
        return false;
    }

}
