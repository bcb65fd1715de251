package com.wellevo.linggango.class_api.feature;

/**
 * An active building block. Only {@link #activate} must be implemented; the other hooks have
 * no-op or neutral defaults.
 */
public interface ClassSkill {

    /** Casts this skill's effect. Returns {@code true} when it went off. */
    boolean activate(final FeatureContext ctx);

    /** Advances the skill. */
    default void tick(final FeatureContext ctx) {}

    /** Applies the skill's persistent effect on equip. */
    default void equip(final FeatureContext ctx) {}

    /** Removes everything {@link #equip} applied. */
    default void unequip(final FeatureContext ctx) {}

    /** Whether this skill is currently active; {@code false} by default. */
    default boolean active(final FeatureContext ctx) {
        // Skills that keep no state need not override these readings.
        return false;
    }

    /** The skill's current stack count; {@code 0} by default. */
    default int stacks(final FeatureContext ctx) {
        return 0;
    }

    /** The skill's meter fill fraction, or the sentinel {@code -1} when it has no meter. */
    default float meter(final FeatureContext ctx) {
        // The negative sentinel keeps "no meter" distinct from an empty meter at 0.
        return -1.0f;
    }
}
