// Stand-in for Minecraft's Registry: ids mapped to values.
package net.minecraft.core;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    /** get */
    T m_7745_(ResourceLocation id);

    /** getKey */
    ResourceLocation m_7981_(T value);

    /** getResourceKey */
    default Optional<ResourceKey<T>> m_7854_(T value) { return Optional.empty(); }

    /** getHolderOrThrow */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) { throw new IllegalStateException("Missing key: " + key); }


    /** keySet */
    default Set<ResourceLocation> m_6566_() { return Set.of(); }
}
