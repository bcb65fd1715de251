// Stand-in for the Fallen Traits mod's CloneTrait: spawns clones of its mob.
package net.kayn.fallen_traits.content.traits.basic;

import dev.xkmc.l2hostility.content.traits.base.MobTrait;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class CloneTrait extends MobTrait {
    public CloneTrait(ResourceLocation name) { super(name); }

    public void tick(LivingEntity mob, int level) {
    }
}
