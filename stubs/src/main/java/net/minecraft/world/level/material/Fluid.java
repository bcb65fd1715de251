// Stand-in for Minecraft's Fluid: the tags it is in and its default state.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    private final Set<TagKey<Fluid>> tags = new HashSet<>();
    private final FluidState defaultState = new FluidState(this);

    /** The tags this fluid is in (filled by whoever loads tag data). */
    public Set<TagKey<Fluid>> tags() { return tags; }

    public FluidState m_76145_() { return defaultState; }
}
