/*
 * Builds the common spec that the constructor registers as linggango_tweaks.toml. Its single key
 * is stone_age.plank_no_damage_chance, a double from 0 to 1 with a default of 0.0.
 */
package com.wellevo.linggango.linggango_tweaks.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Common gameplay tweaks. */
public final class TweaksConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue STONE_AGE_PLANK_NO_DAMAGE;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("stone_age");
        STONE_AGE_PLANK_NO_DAMAGE = b.comment("Chance (0 to 1) that cutting planks with an axe costs the axe no durability.")
                .defineInRange("plank_no_damage_chance", 0.0, 0.0, 1.0);
        b.pop();
        SPEC = b.build();
    }

    private TweaksConfig() {
    }
}
