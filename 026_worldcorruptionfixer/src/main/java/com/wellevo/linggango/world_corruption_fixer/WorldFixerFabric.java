/*
 * Fabric entry point: registers the common config spec under the mod id through the Forge Config
 * API Port, then routes command registration and player joins to WorldFixer.
 */
package com.wellevo.linggango.world_corruption_fixer;

import fuzs.forgeconfigapiport.fabric.api.v5.ConfigRegistry;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.neoforged.fml.config.ModConfig;

public class WorldFixerFabric implements ModInitializer
{
	@Override
	public void onInitialize()
	{
		// WorldFixerConfig getters return their defaults while this config is not loaded.
		ConfigRegistry.INSTANCE.register(WorldFixer.MOD_ID, ModConfig.Type.COMMON, WorldFixerConfig.SPEC);

		// The report commands.
		CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> WorldFixer.registerCommands(dispatcher));

		// Show operators the report when they join.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> WorldFixer.greet(handler.method_32311()));
	}
}
