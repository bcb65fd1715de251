// Stand-in for the L2Hostility mod's MobTrait: a trait type and its registry name.
package dev.xkmc.l2hostility.content.traits.base;

import net.minecraft.resources.ResourceLocation;

public class MobTrait {
    private final ResourceLocation name;

    public MobTrait(ResourceLocation name) { this.name = name; }

    public ResourceLocation getRegistryName() { return name; }
}
