/*
 * Forge mod entry point whose constructor registers the common config, hooks config load and
 * reload events on the mod bus, and registers the server leak guard on the game bus.
 */
package com.wellevo.lightercitadel;

import com.wellevo.lightercitadel.runtime.ServerLeakGuard;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Lighter Citadel: performance fixes for Citadel, applied by its mixins and leak guards. */
@Mod("lightercitadel")
public class LighterCitadel {
    public LighterCitadel() {
        // Registered in the constructor so the spec is known before Forge loads config files and
        // fires the events onConfig handles.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, LighterCitadelConfig.SPEC);
        FMLJavaModLoadingContext.get().getModEventBus().addListener(LighterCitadelConfig::onConfig);
        MinecraftForge.EVENT_BUS.register(ServerLeakGuard.INSTANCE);
    }
}
