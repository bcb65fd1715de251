/*
 * Sends one-time tutorial packets to a player. trigger records each tutorial id in a compound
 * inside the player's persistent data, and sends a TutorialPacket over NetworkHandler.CHANNEL only
 * the first time that id is triggered. The lt_tutorial command needs permission level 2 and sends
 * the packet for any single-word id to the command's player, with the stack from m_21205_ as the
 * icon.
 */
package com.wellevo.linggango.linggango_tweaks.tutorial;

import com.wellevo.linggango.linggango_tweaks.network.NetworkHandler;
import com.wellevo.linggango.linggango_tweaks.network.TutorialPacket;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "linggango_tweaks")
public final class Tutorials {
    /**
     * Name of the compound inside "PlayerPersisted" whose entries record which tutorial ids this
     * player has already been sent.
     */
    private static final String KEY = "lt_tutorials";

    private Tutorials() {}

    public static void trigger(ServerPlayer player, String id, ItemStack icon) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag seen = persisted.m_128469_(KEY);
        // An id that is already recorded returns here, so repeated triggers for the same id send
        // nothing.
        if (seen.m_128471_(id)) return;

        // The id is recorded before the send, and both compounds are written back so the record
        // stays under "PlayerPersisted".
        seen.m_128379_(id, true);
        persisted.m_128365_(KEY, seen);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);

        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new TutorialPacket(id, icon.m_255036_(1)));
    }

    public static void trigger(ServerPlayer player, String id) {
        // Uses the same record as the three-argument form, so an id triggered here is not sent
        // again later with an icon.
        trigger(player, id, ItemStack.f_41583_);
    }

    // Operator command that shows a tutorial without marking it as seen
    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("lt_tutorial")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // Nothing is recorded here, so a later trigger of the same id
                                    // still sends its packet.
                                    NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                            new TutorialPacket(
                                                    StringArgumentType.getString(ctx, "id"),
                                                    player.m_21205_().m_255036_(1)));
                                    return 1;
                                })));
    }
}
