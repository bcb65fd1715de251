// Stand-in for Forge's Tags: only the members this project calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;

import net.minecraft.core.registries.Registries;

import net.minecraft.world.level.biome.Biome;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/**
 * These tag ids fall in the minecraft namespace, while Forge's are in forge.
 */
public class Tags {
    public static class Biomes {
        public static final TagKey<Biome> IS_SWAMP = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_swamp"));
        public static final TagKey<Biome> IS_PLAINS = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_plains"));
    }

    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("ores"));
    }
}
