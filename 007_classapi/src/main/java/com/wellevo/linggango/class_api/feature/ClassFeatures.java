package com.wellevo.linggango.class_api.feature;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** Registry of the reusable active/passive building blocks a class can wire behavior onto. */
public final class ClassFeatures {

    /**
     * Concurrent maps let registration and lookup run on different threads. Null ids or values are
     * rejected with a NullPointerException.
     */
    private static final Map<ResourceLocation, ClassSkill> SKILLS = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, ClassPassive> PASSIVES = new ConcurrentHashMap<>();

    private ClassFeatures() {}

    /** Registers an active skill under its id; a duplicate id throws. */
    public static void registerSkill(final ResourceLocation id, final ClassSkill skill) {
        // putIfAbsent checks and inserts in one atomic step, so of two racing registrations for an
        // id only the first succeeds and is kept.
        if (SKILLS.putIfAbsent(id, skill) != null) {
            throw new IllegalStateException("Duplicate class skill " + id);
        }
    }

    /** Registers a passive building block under its id; a duplicate id throws. */
    public static void registerPassive(final ResourceLocation id, final ClassPassive passive) {
        if (PASSIVES.putIfAbsent(id, passive) != null) {
            throw new IllegalStateException("Duplicate class passive " + id);
        }
    }

    /** The skill registered under {@code id}, or empty when none is registered. */
    public static Optional<ClassSkill> skill(final ResourceLocation id) {
        return Optional.ofNullable(SKILLS.get(id));
    }

    /** The passive registered under {@code id}, or empty when none is registered. */
    public static Optional<ClassPassive> passive(final ResourceLocation id) {
        return Optional.ofNullable(PASSIVES.get(id));
    }

    /** Snapshot of every registered skill id. */
    public static Set<ResourceLocation> skills() {
        // The copy is immutable and does not track later registrations.
        return Set.copyOf(SKILLS.keySet());
    }

    /** Snapshot of every registered passive id. */
    public static Set<ResourceLocation> passives() {
        return Set.copyOf(PASSIVES.keySet());
    }
}
