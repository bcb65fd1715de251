// Stand-in for the Fallen Traits mod's ShredderTrait: steals armor on hit; its data records what was stolen per player.
package net.kayn.fallen_traits.content.traits.basic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dev.xkmc.l2damagetracker.contents.attack.AttackCache;
import dev.xkmc.l2hostility.content.logic.TraitEffectCache;
import dev.xkmc.l2hostility.content.traits.base.MobTrait;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ShredderTrait extends MobTrait {
    public ShredderTrait(ResourceLocation name) { super(name); }

    public void onHurtTarget(int level, LivingEntity mob, AttackCache cache, TraitEffectCache cap) {
    }

    public static class Data {
        public final Map<UUID, Double> stolen = new HashMap<>();
    }
}
