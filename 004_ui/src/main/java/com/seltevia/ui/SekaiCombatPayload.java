/*
 * Carries combat-state JSON on the sekai:combat channel as raw UTF-8 bytes. The encoder writes the
 * string's bytes with no length prefix, and the decoder reads every remaining byte back into the
 * string, so the payload must fill the rest of its buffer.
 */
package com.seltevia.ui;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 전투 상태 서버→클라 CustomPayload("sekai:combat").
 *
 * <p>wire 포맷: {@code {"inCombat":[uuid...]}}(JSON UTF-8).
 */
public record SekaiCombatPayload(String json) implements CustomPacketPayload {

    /**
     * The sekai:combat identifier that type() reports through ID.
     */
    public static final Identifier CHANNEL_ID = Identifier.fromNamespaceAndPath("sekai", "combat");
    public static final CustomPacketPayload.Type<SekaiCombatPayload> ID =
        new CustomPacketPayload.Type<>(CHANNEL_ID);

    /**
     * An empty buffer decodes to an empty string; no JSON check is made here.
     */
    public static final StreamCodec<ByteBuf, SekaiCombatPayload> CODEC = StreamCodec.of(
        (buf, value) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
        buf -> {
            // 나머지 전부가 곧 문자열(length-prefix 없음).
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new SekaiCombatPayload(new String(bytes, StandardCharsets.UTF_8));
        });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
