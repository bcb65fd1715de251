// Stand-in for Forge's ForgeRegistry: a map of ids to values, filled by whoever registers.
package net.minecraftforge.registries;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final Set<TagKey<V>> tags = new HashSet<>();
    private final Map<ResourceLocation, Holder.Reference<V>> holders = new LinkedHashMap<>();
    private final ResourceKey<? extends Registry<V>> key;

    public ForgeRegistry() { this(ResourceKey.m_135788_(new ResourceLocation("unnamed"))); }

    public ForgeRegistry(ResourceKey<? extends Registry<V>> key) { this.key = key; }

    @Override
    public boolean containsKey(ResourceLocation key) { return entries.containsKey(key); }

    @Override
    public V getValue(ResourceLocation key) { return entries.get(key); }

    @Override
    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    @Override
    public ITagManager<V> tags() { return tags::contains; }

    /** Stand-in control: a tag that the loaded data packs define for this registry. */
    public void bindTag(TagKey<V> tag) { tags.add(tag); }
    @Override
    public Iterator<V> iterator() { return entries.values().iterator(); }

    @Override
    public void register(ResourceLocation key, V value) {
        // This stub takes a null value and lets a second value under the same id replace the
        // first, while Forge rejects both.
        entries.put(key, value);
        holders.put(key, Holder.Reference.of(value));
    }

    @Override
    public Collection<V> getValues() { return entries.values(); }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> out = new LinkedHashSet<>();
        entries.forEach((id, v) -> out.add(Map.entry(ResourceKey.m_135785_(key, id), v)));
        return out;
    }

    @Override
    public V m_7745_(ResourceLocation id) { return getValue(id); }

    @Override
    public ResourceLocation m_7981_(V value) { return getKey(value); }

    @Override
    public Optional<ResourceKey<V>> m_7854_(V value) {
        ResourceLocation id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(key, id));
    }

    @Override
    public Holder.Reference<V> m_246971_(ResourceKey<V> key) {
        Holder.Reference<V> holder = holders.get(key.m_135782_());
        if (holder == null) throw new IllegalStateException("Missing key in " + this.key + ": " + key);
        return holder;
    }
}
