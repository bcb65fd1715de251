/*
 * Registers Config.SPEC as a client config when the mod is constructed and exposes one static
 * SoundOptimizer that the sound engine hooks share.
 */
package com.wellevo.linggango.fastsounds;

import com.wellevo.linggango.fastsounds.optimization.SoundOptimizer;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("fastsounds")
public class Fastsounds {
    public static final String MODID = "fastsounds";
    public static final SoundOptimizer OPTIMIZER = new SoundOptimizer();

    public Fastsounds() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, Config.SPEC);
    }
}
