// Stand-in for the L2Hostility mod's MobTraitCap: a mob's traits, their levels and data.
package dev.xkmc.l2hostility.content.capability.mob;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import dev.xkmc.l2hostility.content.traits.base.MobTrait;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobTraitCap {
    public static final Holder HOLDER = new Holder();

    public final Map<MobTrait, Integer> traits = new LinkedHashMap<>();
    private final Map<ResourceLocation, Object> data = new HashMap<>();
    public boolean summoned;
    public boolean minion;

    public boolean hasTrait(MobTrait trait) { return traits.containsKey(trait); }

    public int getTraitLevel(MobTrait trait) { return traits.getOrDefault(trait, 0); }

    @SuppressWarnings("unchecked")
    public <T> T getData(ResourceLocation id) { return (T) data.get(id); }

    @SuppressWarnings("unchecked")
    public <T> T getOrCreateData(ResourceLocation id, Supplier<T> factory) { return (T) data.computeIfAbsent(id, k -> factory.get()); }

    /** The capability holder: which entities carry a trait cap. */
    public static class Holder {
        /**
         * A cap exists here only after attach puts it in this weak map, while L2Hostility attaches
         * it to the entity as a Forge capability.
         */
        private final Map<LivingEntity, MobTraitCap> caps = new WeakHashMap<>();

        public boolean isProper(LivingEntity entity) { return caps.containsKey(entity); }

        public MobTraitCap get(LivingEntity entity) { return caps.get(entity); }

        public void attach(LivingEntity entity, MobTraitCap cap) { caps.put(entity, cap); }
    }
}
