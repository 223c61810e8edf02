/*
 * Carries one JSON control message over a custom network channel. The codec writes the string's
 * UTF-8 bytes with no length prefix and reads back every remaining readable byte, so each payload
 * must fill its buffer alone.
 */
package com.seltevia.voice.net;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 핸드셰이크 제어 채널(UTF-8 JSON 문자열). */
public record VoiceControlPayload(String json) implements CustomPacketPayload {

    /**
     * The channel is namespace sekai, path voice; type() returns this same ID, so incoming
     * payloads on it are matched to this codec.
     */
    public static final Identifier CHANNEL_ID = Identifier.fromNamespaceAndPath("sekai", "voice");
    public static final Type<VoiceControlPayload> ID = new Type<>(CHANNEL_ID);

    public static final StreamCodec<ByteBuf, VoiceControlPayload> CODEC =
            StreamCodec.of(
                    (buf, value) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new VoiceControlPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
