// Stand-in for the L2Hostility mod's SplitTrait: splits a dying mob into clones.
package dev.xkmc.l2hostility.content.traits.highlevel;

import dev.xkmc.l2hostility.content.traits.base.MobTrait;
import net.minecraft.resources.ResourceLocation;

public class SplitTrait extends MobTrait {
    public SplitTrait(ResourceLocation name) { super(name); }
}
