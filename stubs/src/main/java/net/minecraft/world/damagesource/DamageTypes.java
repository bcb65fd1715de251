// Stand-in for Minecraft's DamageTypes: the damage type keys this project names.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two of the game's damage type keys exist here.
 */
public class DamageTypes {
    public static final ResourceKey<ResourceKey<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    public static final ResourceKey<DamageType> f_268671_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("fall"));
    public static final ResourceKey<DamageType> f_268464_ = ResourceKey.m_135785_(REGISTRY, new ResourceLocation("mob_attack"));
}
