/*
 * Mod entry point: on the client it loads the atmosphere config, then the dynamic fog handler,
 * then the optional Embeddium cloud hook, in that order; on a dedicated server the constructor
 * does nothing.
 */
package com.wellevo.linggango.let_there_be_atmosphere;

import com.wellevo.linggango.let_there_be_atmosphere.client.compat.EmbeddiumClouds;
import com.wellevo.linggango.let_there_be_atmosphere.config.AtmosphereConfigManager;
import com.wellevo.linggango.let_there_be_atmosphere.tweaks.dynamic_fog.DynamicFogHandler;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(Let_there_be_atmosphere.MODID)
public class Let_there_be_atmosphere {
    public static final String MODID = "let_there_be_atmosphere";

    public Let_there_be_atmosphere() {
        // Config and render hooks are client-only.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            AtmosphereConfigManager.load();
            DynamicFogHandler.load();
            hookEmbeddiumClouds();
        }
    }

    // Registers the Embeddium cloud integration only when Embeddium is loaded; any failure is ignored.
    private static void hookEmbeddiumClouds() {
        try {
            // Catching Throwable also swallows linkage errors, such as NoClassDefFoundError, if
            // the Embeddium classes can't be resolved.
            if (ModList.get().isLoaded("embeddium")) {
                EmbeddiumClouds.register();
            }
        } catch (Throwable ignored) {
        }
    }
}
