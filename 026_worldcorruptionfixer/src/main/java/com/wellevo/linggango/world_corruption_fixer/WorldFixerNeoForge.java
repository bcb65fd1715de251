/*
 * Wires the mod into NeoForge: the constructor registers the common config spec, and the static
 * handlers, found through the event bus subscriber annotation, forward the command dispatcher and
 * logged-in server players to WorldFixer.
 */
package com.wellevo.linggango.world_corruption_fixer;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * NeoForge entrypoint: registers the config and the commands, and shows the repair report
 * to operators when they log in.
 */
@EventBusSubscriber(modid = WorldFixer.MOD_ID)
@Mod(WorldFixer.MOD_ID)
public class WorldFixerNeoForge {

    public WorldFixerNeoForge(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, WorldFixerConfig.SPEC);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Commands are added to the dispatcher this event supplies.
        WorldFixer.registerCommands(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side player instances reach greet; any other entity is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            WorldFixer.greet(player);
        }
    }
}
