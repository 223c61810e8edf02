package com.seltevia.ui;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;

/**
 * 서버 푸시(type, json)를 메인 스레드에서 등록된 HUD 소비자로 전달하는 얇은 글루.
 */
public final class SekaiHudPush {
    private SekaiHudPush() {}

    /** 현재 등록된 HUD 푸시 소비자. */
    private static volatile BiConsumer<String, String> consumer;

    /** 소비자 등록(기존 소비자를 대체). */
    public static void setConsumer(BiConsumer<String, String> c) {
        consumer = c;
    }

    /** 현재 소비자가 c 와 동일(identity)할 때만 해제. */
    public static void clearConsumer(BiConsumer<String, String> c) {
        // The identity check keeps a previous owner from clearing a newer consumer.
        if (consumer == c) {
            consumer = null;
        }
    }

    /**
     * 푸시 수신 디스패치. 메인 스레드로 재투입하고, 실행 시점에 소비자가
     * 그대로인지 재확인한다(그 사이 해제·교체되면 버림).
     */
    public static void dispatch(String type, String json) {
        // The consumer is read once, so the null check and the capture use the same value.
        BiConsumer<String, String> c = consumer;
        if (c == null) return; // 등록된 소비자 없음
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            // Rechecked on the main thread, so a push is dropped if the consumer was replaced or
            // cleared meanwhile.
            if (consumer == c) c.accept(type, json);
        });
    }

}
