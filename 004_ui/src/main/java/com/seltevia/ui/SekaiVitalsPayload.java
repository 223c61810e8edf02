/*
 * Carries the server's HUD state JSON as raw UTF-8 bytes with no length prefix, on the
 * sekai:vitals channel.
 */
package com.seltevia.ui;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 서버 → 클라 HUD 상태 페이로드 — 본문은 UTF-8 JSON 원문.
 */
public record SekaiVitalsPayload(String json) implements CustomPacketPayload {

    public static final Identifier CHANNEL_ID = Identifier.fromNamespaceAndPath("sekai", "vitals");
    public static final Type<SekaiVitalsPayload> ID = new Type<>(CHANNEL_ID);

    public static final StreamCodec<ByteBuf, SekaiVitalsPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // The decoder takes every readable byte, so the JSON must be the whole payload
                // body; an empty body decodes to an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new SekaiVitalsPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
