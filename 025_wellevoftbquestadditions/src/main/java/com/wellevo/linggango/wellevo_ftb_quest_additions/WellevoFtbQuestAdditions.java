/*
 * Forge mod entry point whose constructor registers the config and then attaches five static
 * handlers to the Forge event bus: command registration, two DeferredTaskDetection handlers for
 * server ticks and server stop, and an AsyncTeamSave server-stop handler.
 */
package com.wellevo.linggango.wellevo_ftb_quest_additions;

import com.wellevo.linggango.wellevo_ftb_quest_additions.config.Config;
import com.wellevo.linggango.wellevo_ftb_quest_additions.perf.AsyncTeamSave;
import com.wellevo.linggango.wellevo_ftb_quest_additions.perf.DeferredTaskDetection;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

@Mod(WellevoFtbQuestAdditions.MOD_ID)
public class WellevoFtbQuestAdditions {

    public static final String MOD_ID = "wellevo_ftb_quest_additions";

    public WellevoFtbQuestAdditions() {
        Config.register();
        // addListener infers the event type from the method's parameter, so this call, not the
        // @SubscribeEvent annotation, is what hooks the command in.
        MinecraftForge.EVENT_BUS.addListener(MisaQuestCommand::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(DeferredTaskDetection::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(DeferredTaskDetection::onServerStopped);
        MinecraftForge.EVENT_BUS.addListener(AsyncTeamSave::onServerStopped);
    }
}
