/*
 * Sends a tutorial id and icon to the client, where handle passes them to TutorialClient.queue;
 * the buffer constructor must read the fields in the same order, and with the same 32 bound, that
 * encode writes them.
 */
package com.wellevo.linggango.linggango_tweaks.network;

import com.wellevo.linggango.linggango_tweaks.client.tutorial.TutorialClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record TutorialPacket(String id, ItemStack icon) {

    public TutorialPacket(FriendlyByteBuf buf) {
        this(buf.m_130136_(32), buf.m_130267_());
    }

    public static void encode(TutorialPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.id, 32);
        buf.m_130055_(msg.icon);
    }

    public static void handle(TutorialPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the queue call off the network thread.
        ctx.get().enqueueWork(() -> TutorialClient.queue(msg.id, msg.icon));
        ctx.get().setPacketHandled(true);
    }
}
