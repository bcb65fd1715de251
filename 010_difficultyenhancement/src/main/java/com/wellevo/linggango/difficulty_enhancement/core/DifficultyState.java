package com.wellevo.linggango.difficulty_enhancement.core;

import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** The server's difficulty state as other mods read it. */
public final class DifficultyState {
    private DifficultyState() {
    }

    /** The ids of the modifiers active on the server: those of the server's current difficulty (see {@link Modifiers}). */
    public static Set<ResourceLocation> serverActive() {
        return Modifiers.of(LinggangoEvents.getDifficultyDef(LinggangoEvents.serverSideDifficulty));
    }
}
