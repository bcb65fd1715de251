/*
 * Mod entry point whose constructor registers the Config spec as a client config, so Forge loads
 * its file.
 */
package com.wellevo.linggango.tips_enhancement;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("tips_enhancement")
public class TipsEnhancement {
    public TipsEnhancement() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
    }
}
