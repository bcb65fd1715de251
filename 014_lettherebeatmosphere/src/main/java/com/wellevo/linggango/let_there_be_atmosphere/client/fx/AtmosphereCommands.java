/*
 * Registers a client-side "atmosphere" command with subcommands that start, stop or toggle the
 * Nether storm and trigger a bat swarm, each answering the local player in chat. The storm branch
 * first checks the current level with NetherAir.here and then the netherStorms setting. The bat
 * branch checks batSwarm and reports whether BatSwarm.trigger succeeded. Every path returns 1
 * through say.
 */
package com.wellevo.linggango.let_there_be_atmosphere.client.fx;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "let_there_be_atmosphere", value = Dist.CLIENT)
public final class AtmosphereCommands {
    private AtmosphereCommands() {}

    @SubscribeEvent
    public static void onAtmosphereCommandsRegister(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Both branches hang off this one root literal before the single register call, so they
        // share the /atmosphere prefix.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("atmosphere");
        root.then(Commands.m_82127_("netherstorm")
                .then(Commands.m_82127_("start").executes(c -> storm(1)))
                .then(Commands.m_82127_("stop").executes(c -> storm(0)))
                .then(Commands.m_82127_("toggle").executes(c -> storm(2))));
        root.then(Commands.m_82127_("batswarm").executes(c -> bats()));
        dispatcher.register(root);
    }

    /**
     * Mode 1 starts, mode 0 stops, and mode 2 toggles by reading NetherDust.stormActive(). Any
     * other value falls through to stop.
     */
    private static int storm(int mode) {
        Minecraft mc = Minecraft.m_91087_();
        if (!NetherAir.here(mc.f_91073_)) {
            return say("Nether storms only blow in the Nether and other ultra warm dimensions.");
        }
        if (!FxConfig.netherStorms) {
            return say("Nether Storms are switched off. Turn them on in the Nether page of the settings first.");
        }
        // For example, toggle while a storm is active gives start false, so the code falls through
        // to stopStorm.
        boolean start = mode == 1 || (mode == 2 && !NetherDust.stormActive());
        if (start) {
            NetherDust.startStorm();
            return say("The Nether storm rolls in.");
        }
        NetherDust.stopStorm();
        return say("The Nether storm is dying down.");
    }

    private static int bats() {
        if (!FxConfig.batSwarm) {
            return say("Bat Swarms are switched off. Turn them on in the Wildlife page of the settings first.");
        }
        return say(BatSwarm.trigger() ? "A swarm of bats pours out of a cave."
                : "No cave mouth found nearby, or a swarm is already out.");
    }

    /**
     * With no local player the message is dropped, but the command still returns 1 as success.
     */
    private static int say(String text) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) mc.f_91074_.m_213846_(Component.m_237113_(text));
        return 1;
    }
}
