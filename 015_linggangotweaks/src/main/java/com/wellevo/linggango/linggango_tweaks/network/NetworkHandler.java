package com.wellevo.linggango.linggango_tweaks.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import java.util.Optional;

/** The mod's network channel and the messages sent on it. */
public final class NetworkHandler {
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("linggango_tweaks", "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    private NetworkHandler() {
    }

    /** Registers every message; called once from the mod's constructor. */
    public static void register() {
        int id = 0;
        CHANNEL.registerMessage(id++, TutorialPacket.class, TutorialPacket::encode, TutorialPacket::new,
                TutorialPacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
