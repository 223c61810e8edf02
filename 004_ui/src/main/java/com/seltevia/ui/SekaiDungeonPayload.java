/*
 * Carries dungeon-run JSON on the sekai:dungeon channel as raw UTF-8 text. Encoding writes the
 * string's bytes with no length prefix, and decoding turns all remaining readable bytes back into
 * the string.
 */
package com.seltevia.ui;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 던전런 상태 서버→클라 CustomPayload("sekai:dungeon") — JSON UTF-8
 * {@code {"active":true,"name":"...","stageIndex":1,"stageTotal":3,
 * "stageLabel":"…","mobsRemaining":n,"lives":l,"maxLives":m,"remainSec":sec}}.
 */
public record SekaiDungeonPayload(String json) implements CustomPacketPayload {

    /**
     * The sekai:dungeon identifier wrapped by ID, which type() returns.
     */
    public static final Identifier CHANNEL_ID = Identifier.fromNamespaceAndPath("sekai", "dungeon");
    public static final CustomPacketPayload.Type<SekaiDungeonPayload> ID =
        new CustomPacketPayload.Type<>(CHANNEL_ID);

    public static final StreamCodec<ByteBuf, SekaiDungeonPayload> CODEC = StreamCodec.of(
        (buf, value) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
        buf -> {
            // Because no length is written, the decoder consumes the whole readable rest of the
            // buffer; an empty buffer decodes to an empty string.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new SekaiDungeonPayload(new String(bytes, StandardCharsets.UTF_8));
        });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
