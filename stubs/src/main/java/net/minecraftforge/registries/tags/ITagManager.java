// Stand-in for Forge's ITagManager: the tag names a registry knows.
package net.minecraftforge.registries.tags;

import net.minecraft.tags.TagKey;

public interface ITagManager<V> {
    boolean isKnownTagName(TagKey<V> name);
}
