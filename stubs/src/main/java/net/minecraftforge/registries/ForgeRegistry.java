// Stand-in for Forge's ForgeRegistry: a map of ids to values, filled by whoever registers.
package net.minecraftforge.registries;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final Set<TagKey<V>> tags = new HashSet<>();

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
    public void register(ResourceLocation key, V value) { entries.put(key, value); }

    @Override
    public ITagManager<V> tags() { return tags::contains; }

    /** Stand-in control: a tag that the loaded data packs define for this registry. */
    public void bindTag(TagKey<V> tag) { tags.add(tag); }
}
