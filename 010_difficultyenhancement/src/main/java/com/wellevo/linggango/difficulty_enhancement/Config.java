/*
 * Declares the mod's Forge configuration schema: one static initializer registers every option on
 * a shared builder inside a single "Difficulty Settings" section, then builds SPEC from it. Each
 * public field is a handle whose value comes from the config file bound to SPEC, so values can be
 * read only after Forge has registered and loaded that spec. Ranged options that fall outside
 * their bounds are corrected by Forge when the file loads.
 */
package com.wellevo.linggango.difficulty_enhancement;

import net.minecraftforge.common.ForgeConfigSpec;

public class Config {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned only at the end of the static block, so every define call must run before build()
     * for its option to be part of the spec.
     */
    public static final ForgeConfigSpec SPEC;

    // Multipliers
    public static final ForgeConfigSpec.DoubleValue EXTREME_HP_MULTIPLIER;
    /**
     * Every multiplier allows 1.0 to 100.0, so a file value such as 0.5 is outside the range and
     * gets corrected on load.
     */
    public static final ForgeConfigSpec.DoubleValue EXTREME_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue EXTREME_FALL_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue TORTURE_HP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue TORTURE_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue TORTURE_FALL_DMG_MULTIPLIER;

    // Toggles
    public static final ForgeConfigSpec.BooleanValue ENABLE_VENGEFUL_AI;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BLEEDING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CRIPPLING;
    public static final ForgeConfigSpec.BooleanValue ENABLE_ADVERTISEMENT;

    // Tuning values
    public static final ForgeConfigSpec.DoubleValue VENGEFUL_SPEED;
    /**
     * Chances are fractions from 0.0 to 1.0, where 0.0 turns the effect off in practice and 1.0 is
     * every hit.
     */
    public static final ForgeConfigSpec.DoubleValue BLEED_CHANCE;
    public static final ForgeConfigSpec.DoubleValue CRIPPLING_CHANCE;
    public static final ForgeConfigSpec.DoubleValue LIFESTEAL_AMOUNT;
    public static final ForgeConfigSpec.DoubleValue EXHAUSTION_AMOUNT; // Food Loss

    static {
        // Nests every key below under this section in the config file until the matching pop.
        BUILDER.push("Difficulty Settings");

        // --- MULTIPLIERS ---

        // Extreme Defaults
        EXTREME_HP_MULTIPLIER = BUILDER.comment("Health multiplier for Extreme Mode (Default: 3.0)")
                .defineInRange("extremeHpMultiplier", 3.0, 1.0, 100.0);
        EXTREME_DMG_MULTIPLIER = BUILDER.comment("Damage multiplier for Extreme Mode (Default: 3.0)")
                .defineInRange("extremeDmgMultiplier", 3.0, 1.0, 100.0);
        EXTREME_FALL_DMG_MULTIPLIER = BUILDER.comment("Fall damage multiplier for Extreme Mode (Default: 2.0)")
                .defineInRange("extremeFallMultiplier", 2.0, 1.0, 100.0);

        // Torture Defaults
        TORTURE_HP_MULTIPLIER = BUILDER.comment("Health multiplier for Torture Mode (Default: 6.0)")
                .defineInRange("tortureHpMultiplier", 6.0, 1.0, 100.0);
        TORTURE_DMG_MULTIPLIER = BUILDER.comment("Damage multiplier for Torture Mode (Default: 6.0)")
                .defineInRange("tortureDmgMultiplier", 6.0, 1.0, 100.0);
        TORTURE_FALL_DMG_MULTIPLIER = BUILDER.comment("Fall damage multiplier for Torture Mode (Default: 2.0)")
                .defineInRange("tortureFallMultiplier", 2.0, 1.0, 100.0);

        // --- FEATURE TOGGLES ---
        ENABLE_VENGEFUL_AI = BUILDER.comment("Whether passive animals should attack players").define("enableVengefulAI", true);
        ENABLE_BLEEDING = BUILDER.comment("Whether mobs can inflict Bleeding (Wither)").define("enableBleeding", true);
        ENABLE_CRIPPLING = BUILDER.comment("Whether mobs can inflict Crippling (Slow/Weakness)").define("enableCrippling", true);

        ENABLE_ADVERTISEMENT = BUILDER.comment("Whether to show 'Try Linggango Modpack' in the selection screen").define("enableAdvertisement", true);

        // Ranges from 1.0 to 5.0 with default 1.4, so angry passive mobs are never configured
        // slower than the base value.
        VENGEFUL_SPEED = BUILDER.comment("Speed multiplier for angry passive mobs").defineInRange("vengefulSpeed", 1.4D, 1.0D, 5.0D);
        BLEED_CHANCE = BUILDER.comment("Chance for mobs to inflict Bleeding (0.1 = 10%)").defineInRange("bleedChance", 0.1D, 0.0D, 1.0D);
        CRIPPLING_CHANCE = BUILDER.comment("Chance for mobs to inflict Crippling (0.1 = 10%)").defineInRange("cripplingChance", 0.1D, 0.0D, 1.0D);
        LIFESTEAL_AMOUNT = BUILDER.comment("Health healed by mobs per hit").defineInRange("lifestealAmount", 4.5D, 0.0D, 100.0D);
        // Capped at 40.0, with default 6.0.
        EXHAUSTION_AMOUNT = BUILDER.comment("Hunger exhaustion applied to player per hit").defineInRange("exhaustionAmount", 6.0D, 0.0D, 40.0D);

        // Closes the section opened by push, returning the builder to the root before build().
        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
