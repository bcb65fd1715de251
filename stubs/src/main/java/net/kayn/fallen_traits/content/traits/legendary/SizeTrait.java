// Stand-in for the Fallen Traits mod's SizeTrait: the size scale it gives a mob.
package net.kayn.fallen_traits.content.traits.legendary;

import net.minecraft.world.entity.LivingEntity;

public class SizeTrait {
    public static float getScale(LivingEntity entity) { return 1.0f; }
}
