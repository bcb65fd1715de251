// Stand-in for Minecraft's BiomeTags: the tags this project names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
    public static final TagKey<Biome> f_207603_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_ocean"));
    public static final TagKey<Biome> f_207602_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_deep_ocean"));

    /**
     * From here each tag's path is its field name, not Minecraft's biome tag name.
     */
    public static final TagKey<Biome> f_207605_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("f_207605_"));
    public static final TagKey<Biome> f_207606_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("f_207606_"));
    public static final TagKey<Biome> f_207611_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("f_207611_"));
    public static final TagKey<Biome> f_207609_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("f_207609_"));
    public static final TagKey<Biome> f_207610_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("f_207610_"));
    public static final TagKey<Biome> f_207604_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("f_207604_"));
}
