/*
 * Hooks a Forge mod into loading and the game event bus: the constructor registers a common config
 * and a relaxed version check, and the static handlers pass command registration, player logins
 * and missing registry entries on to helper classes.
 */
package com.wellevo.linggango.world_corruption_fixer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod("worldfixer")
@Mod.EventBusSubscriber(modid = "worldfixer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WorldFixerForge {

    public WorldFixerForge() {
        var context = ModLoadingContext.get();
        context.registerConfig(ModConfig.Type.COMMON, WorldFixerConfig.SPEC);
        // IGNORE_ALL_VERSION makes Forge skip version matching for this mod, so clients without it
        // can still join.
        context.registerDisplayTest(IExtensionPoint.DisplayTest.IGNORE_ALL_VERSION);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        WorldFixer.registerCommands(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The cast narrows to ServerPlayer, which greet needs.
        if (event.getEntity() instanceof ServerPlayer player) {
            WorldFixer.greet(player);
        }
    }

    @SubscribeEvent
    public static void onMissingMappings(MissingMappingsEvent event) {
        // Forge fires this when a loaded world names registry entries that no longer exist.
        MaterialSubstitutions.onMissingMappings(event);
    }
}
