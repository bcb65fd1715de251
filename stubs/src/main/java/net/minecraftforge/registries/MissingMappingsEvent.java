// Stand-in for Forge's MissingMappingsEvent: saved ids whose entries are no longer registered.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registry;
    private final List<? extends Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> registry, List<? extends Mapping<?>> mappings) {
        this.registry = registry;
        this.mappings = mappings;
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> out = new ArrayList<>();
        if (!registryKey.equals(registry)) return out;
        for (Mapping<?> m : mappings) if (m.getKey().m_135827_().equals(namespace)) out.add((Mapping<T>) m);
        return out;
    }

    public static class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        public Mapping(ResourceLocation key) { this.key = key; }

        public ResourceLocation getKey() { return key; }

        /**
         * Only stores the target; Forge's Mapping also records the remap as its chosen action,
         * beside ignore, warn and fail.
         */
        public void remap(T target) { this.target = target; }

        public T getTarget() { return target; }
    }
}
