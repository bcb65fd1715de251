// Working replacement for Forge's SimpleChannel: each message is encoded into a FriendlyByteBuf,
// decoded and handled in-process on the other side (client or integrated server).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public ResourceLocation getName() { return name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        // The direction argument is ignored, so a message can be handled on either side;
        // registering the same class again replaces its codec.
        codecs.put(messageType, new Codec<>(index, encoder, decoder, messageConsumer));
    }

    /** From the client: handled on the integrated server with the local player as sender. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = Minecraft.m_91087_().m_91092_();
        ServerPlayer sender = server == null || Minecraft.m_91087_().f_91074_ == null ? null
                : server.m_6846_().m_11259_(Minecraft.m_91087_().f_91074_.m_20148_());
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** From the server: a client-bound target reaches this client when it names the local player or everyone. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.direction() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
            return;
        }
        // No packet goes over a network: a player target other than the local player is dropped,
        // and any other client-bound target reaches the local client.
        if (target.target() instanceof ServerPlayer player && (Minecraft.m_91087_().f_91074_ == null
                || !player.m_20148_().equals(Minecraft.m_91087_().f_91074_.m_20148_()))) {
            return;
        }
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    public <M> void sendTo(M message, Object connection, NetworkDirection direction) {
        if (direction == NetworkDirection.PLAY_TO_SERVER) sendToServer(message);
        else deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(codec.index());
        codec.encoder().accept(message, buf);
        buf.m_130242_();
        M decoded = codec.decoder().apply(buf);
        // The handler runs synchronously on the sender's thread, not on the receiving side as in
        // Forge.
        codec.handler().accept(decoded, () -> context);
    }
}
