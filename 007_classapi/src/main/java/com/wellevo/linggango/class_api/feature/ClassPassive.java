package com.wellevo.linggango.class_api.feature;

/**
 * A passive building block. All hooks default to doing nothing.
 */
public interface ClassPassive {

    /** Advances the passive. */
    default void tick(final FeatureContext ctx) {}

    /** Applies the passive to the player on equip. */
    default void equip(final FeatureContext ctx) {}

    /** Removes everything {@link #equip} applied. */
    default void unequip(final FeatureContext ctx) {}
}
