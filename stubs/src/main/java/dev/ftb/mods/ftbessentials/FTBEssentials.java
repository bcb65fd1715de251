// Stand-in for FTB Essentials' mod: registers the player commands that 011 gates, each a plain stand-in that does nothing.
package dev.ftb.mods.ftbessentials;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("ftbessentials")
@Mod.EventBusSubscriber(modid = "ftbessentials")
public class FTBEssentials {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        for (String name : List.of("home", "sethome", "warp", "tpa", "tpahere", "tpaccept", "back", "rtp", "enderchest")) {
            event.getDispatcher().register(Commands.m_82127_(name).executes(context -> 1));
        }
    }
}
