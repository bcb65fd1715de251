// Stand-in for Minecraft's Registry: ids mapped to values.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    /** get */
    T m_7745_(ResourceLocation id);

    /** getKey */
    ResourceLocation m_7981_(T value);
}
