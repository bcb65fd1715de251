// Stand-in for Minecraft's Biomes: only the members this project calls.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceLocation;

import net.minecraft.core.registries.Registries;

import net.minecraft.resources.ResourceKey;

/**
 * Each key's id is just its field's name, not the game's biome id, so keys built from real ids
 * will not equal these.
 */
public class Biomes {
    public static final ResourceKey<Biome> f_220594_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_220594_"));
    public static final ResourceKey<Biome> f_48200_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_48200_"));
    public static final ResourceKey<Biome> f_48199_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_48199_"));
    public static final ResourceKey<Biome> f_48201_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_48201_"));
    public static final ResourceKey<Biome> f_48175_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_48175_"));
    public static final ResourceKey<Biome> f_271432_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_271432_"));
    public static final ResourceKey<Biome> f_186754_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_186754_"));
    public static final ResourceKey<Biome> f_151785_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_151785_"));
    public static final ResourceKey<Biome> f_151784_ = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("f_151784_"));
}
