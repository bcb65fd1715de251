package com.wellevo.linggango.class_api;

/** A player's skill state: cooldown, activity, stacks and meter. */
public record SkillState(
        int cooldown,
        int cooldownMax,
        boolean active,
        int stacks,
        /** Meter fill, or negative for no meter. */
        float meter) {

    /**
     * A negative meter makes hasMeter false, and a zero maximum makes cooldownFraction 0.
     */
    public static final SkillState NONE = new SkillState(0, 0, false, 0, -1F);

    public boolean coolingDown() {
        return cooldown > 0;
    }

    /** Remaining cooldown as a fraction of the maximum, at most 1. */
    public float cooldownFraction() {
        // A zero or negative maximum gives 0 instead of dividing by zero. For example, 30 of 60
        // gives 0.5, and 90 of 60 clamps to 1.
        return cooldownMax <= 0 ? 0F : Math.min(1F, cooldown / (float) cooldownMax);
    }

    public boolean hasMeter() {
        return meter >= 0F;
    }
}
