/* Stand-in for the host (Minecraft / Fabric), written for this project from what the sekai mods call; not the real class. */
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // Registering a channel twice replaces the earlier handler in this stub, while Fabric
        // keeps the first handler and returns false.
        RECEIVERS.put(type.id(), handler);
    }

    /** True while connected to a server that announced this channel. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.serverChannels().contains(type.id());
    }

    @SuppressWarnings("unchecked")
    public static void send(CustomPacketPayload payload) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) throw new IllegalStateException("not connected");
        Identifier channel = payload.type().id();
        ByteBuf buf = Unpooled.buffer();
        ((StreamCodec<ByteBuf, CustomPacketPayload>) PayloadTypeRegistry.serverboundPlay().codec(channel)).encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        connection.send(channel, bytes);
    }

    /** Decodes a payload from the server and hands it to the receiver of its channel. */
    @SuppressWarnings("unchecked")
    public static boolean receive(Identifier channel, byte[] bytes) {
        StreamCodec<? super ByteBuf, ? extends CustomPacketPayload> codec = PayloadTypeRegistry.clientboundPlay().codec(channel);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(channel);
        if (codec == null || handler == null) return false;
        handler.receive(codec.decode(Unpooled.wrappedBuffer(bytes)), Minecraft::getInstance);
        return true;
    }

    /**
     * This Context gives only the client, while Fabric's also supplies the player and a response
     * sender.
     */
    public interface Context {
        Minecraft client();
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }
}
