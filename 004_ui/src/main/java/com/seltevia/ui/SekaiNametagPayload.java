/*
 * Carries the server's nickname map on the sekai:nametag channel as raw JSON text. The codec
 * writes the string as UTF-8 bytes with no length prefix. The decoder takes every remaining
 * readable byte as the string, so the JSON must be the only content of its buffer. ID binds the
 * record to the channel for registration.
 */
package com.seltevia.ui;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 서버가 보내는 닉네임 맵 — S→C `sekai:nametag`. */
public record SekaiNametagPayload(String json) implements CustomPacketPayload {

    public static final Identifier CHANNEL_ID =
            Identifier.fromNamespaceAndPath("sekai", "nametag");

    public static final Type<SekaiNametagPayload> ID = new Type<>(CHANNEL_ID);

    public static final StreamCodec<ByteBuf, SekaiNametagPayload> CODEC = StreamCodec.of(
            (buf, value) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Sizing from readableBytes consumes the rest of the buffer; this is the only way
                // to find the string's end, since no length is written.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new SekaiNametagPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
