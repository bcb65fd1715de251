package com.wellevo.linggango.difficulty_enhancement.core;

import net.minecraft.resources.ResourceLocation;

/**
 * A rule a modifier turns on while it is active. Each rule is on when the modifier of its id is
 * among the active ones (see {@link Modifiers}).
 */
public enum Rule {
    /** No homes or warps: the player travels on foot. */
    NOMAD(new ResourceLocation("difficulty_enhancement", "nomad"));

    private final ResourceLocation modifier;

    Rule(ResourceLocation modifier) { this.modifier = modifier; }

    /** The id of the modifier that turns this rule on. */
    public ResourceLocation modifier() { return modifier; }
}
