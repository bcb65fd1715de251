// Stand-in for the Fallen Traits mod's FTConfig: the common config values this project reads.
package net.kayn.fallen_traits.init;

import net.minecraftforge.common.ForgeConfigSpec;

public class FTConfig {
    public static final Common COMMON;
    public static final ForgeConfigSpec COMMON_SPEC;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        COMMON = new Common(builder);
        COMMON_SPEC = builder.build();
    }

    public static class Common {
        public final ForgeConfigSpec.IntValue updRepellingRange;
        public final ForgeConfigSpec.DoubleValue updRepellingStrength;
        public final ForgeConfigSpec.IntValue updPullingRange;
        public final ForgeConfigSpec.DoubleValue updPullingStrength;
        public final ForgeConfigSpec.IntValue updAsymptoteRange;
        public final ForgeConfigSpec.DoubleValue updAsymptoteSlowStrength;
        public final ForgeConfigSpec.DoubleValue shredderPercentPerLevel;

        Common(ForgeConfigSpec.Builder builder) {
            updRepellingRange = builder.defineInRange("updRepellingRange", 8, 0, 64);
            updRepellingStrength = builder.defineInRange("updRepellingStrength", 0.5, 0.0, 10.0);
            updPullingRange = builder.defineInRange("updPullingRange", 8, 0, 64);
            updPullingStrength = builder.defineInRange("updPullingStrength", 0.5, 0.0, 10.0);
            updAsymptoteRange = builder.defineInRange("updAsymptoteRange", 8, 0, 64);
            updAsymptoteSlowStrength = builder.defineInRange("updAsymptoteSlowStrength", 0.5, 0.0, 1.0);
            shredderPercentPerLevel = builder.defineInRange("shredderPercentPerLevel", 0.1, 0.0, 1.0);
        }
    }
}
