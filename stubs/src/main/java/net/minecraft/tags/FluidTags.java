// Stand-in for Minecraft's FluidTags: the tags this project names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> f_13131_ = TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("water"));

    /**
     * Its path is the field name, not Minecraft's fluid tag name.
     */
    public static final TagKey<Fluid> f_13132_ = TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("f_13132_"));
    public static final TagKey<Fluid> WATER = TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("water"));
}
