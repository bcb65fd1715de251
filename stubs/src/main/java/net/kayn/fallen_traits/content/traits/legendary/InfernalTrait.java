// Stand-in for the Fallen Traits mod's InfernalTrait: a damage trait.
package net.kayn.fallen_traits.content.traits.legendary;

import dev.xkmc.l2hostility.content.traits.base.MobTrait;
import net.minecraft.resources.ResourceLocation;

public class InfernalTrait extends MobTrait {
    public InfernalTrait(ResourceLocation name) { super(name); }
}
