package com.wellevo.linggango.difficulty_enhancement.core;

import com.wellevo.linggango.difficulty_enhancement.LinggangoEvents;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * The modifiers in effect for a difficulty. A difficulty's modifiers are the traits of its
 * definition that are modifier ids ({@code namespace:path}, e.g. {@code difficulty_enhancement:nomad});
 * the other traits are display lines. Built-in tiers have no traits, so only a custom slot's
 * {@code traits} list in difficulty_enhancement-common.toml makes modifiers active.
 */
public final class Modifiers {
    private final Set<ResourceLocation> active;

    private Modifiers(Set<ResourceLocation> active) { this.active = active; }

    /** The modifiers in effect in a level: those of the level's current difficulty. */
    public static Modifiers effective(Level level) { return new Modifiers(of(LinggangoEvents.getCurrentDifficulty(level))); }

    /** Whether an active modifier turns the rule on. */
    public boolean on(Rule rule) { return active.contains(rule.modifier()); }

    /** The modifier ids among a difficulty's traits. */
    static Set<ResourceLocation> of(@Nullable LinggangoEvents.DifficultyDef difficulty) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        if (difficulty == null) return ids;
        for (String trait : difficulty.traits) {
            if (trait == null || trait.indexOf(':') < 0) continue;
            ResourceLocation id = ResourceLocation.m_135820_(trait.trim());
            if (id != null) ids.add(id);
        }
        return ids;
    }
}
