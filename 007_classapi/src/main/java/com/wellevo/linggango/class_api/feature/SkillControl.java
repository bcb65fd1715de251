package com.wellevo.linggango.class_api.feature;

/**
 * Cooldown control for a skill: reading accessors plus the mutators that let a skill start,
 * cut, or clear its own cooldown.
 */
public interface SkillControl {

    /**
     * The inert control. Every mutation is a no-op, every reading is {@code 0} and
     * {@link #present()} reports {@code false}.
     */
    SkillControl NONE = new SkillControl() {

        @Override
        public boolean present() {
            // Callers check present() to tell NONE from a real slot, because its zero readings
            // look like a ready slot.
            return false;
        }

        @Override
        public int cooldown() {
            return 0;
        }

        @Override
        public int cooldownMax() {
            return 0;
        }

        @Override
        public void startCooldown() {}

        @Override
        public void startCooldown(final int ticks) {}

        @Override
        public void reduceCooldown(final int ticks) {}

        @Override
        public void clearCooldown() {}

        @Override
        public void sync() {}
    };

    /** Whether this control targets a real slot; {@code false} marks the {@link #NONE} stub. */
    boolean present();

    /** The remaining cooldown in ticks. */
    int cooldown();

    /** The configured cooldown length. */
    int cooldownMax();

    /** Whether the cooldown is still running. */
    default boolean coolingDown() {
        // A remaining cooldown of zero or below counts as ready, so NONE never reports cooling
        // down.
        return this.cooldown() > 0;
    }

    /** Starts the cooldown from its configured length. */
    void startCooldown();

    /** Starts the cooldown for {@code cooldownTicks} rather than its configured length. */
    void startCooldown(int cooldownTicks);

    /** Cuts {@code ticks} from the remaining cooldown. */
    void reduceCooldown(int ticks);

    /** Brings the cooldown to zero. */
    void clearCooldown();

    /** Pushes the cooldown state to clients. */
    void sync();
}
