// Stand-in for the L2Hostility mod's TraitEffectCache: the target a trait acts on.
package dev.xkmc.l2hostility.content.logic;

import net.minecraft.world.entity.LivingEntity;

public class TraitEffectCache {
    public final LivingEntity target;

    public TraitEffectCache(LivingEntity target) { this.target = target; }
}
