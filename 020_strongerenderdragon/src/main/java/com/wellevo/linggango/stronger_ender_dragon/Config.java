/*
 * Declares the mod's common config: three bounded numbers in one section, built once in the static
 * block into SPEC, which the DragonEvents constructor registers. DragonSavedData reads them only
 * to seed new data and to fill keys missing from a saved tag.
 */
package com.wellevo.linggango.stronger_ender_dragon;

import net.minecraftforge.common.ForgeConfigSpec;

public class Config {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue DEFAULT_HP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DEFAULT_DMG_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue DEFAULT_ARMOR_VALUE;

    static {
        BUILDER.push("Ender Dragon Settings");

        DEFAULT_HP_MULTIPLIER = BUILDER
                .comment("Multiplies the vanilla 200HP. (Default 6.0 = 1200HP)")
                .defineInRange("defaultHpMultiplier", 6.0, 0.1, 1000.0);

        DEFAULT_DMG_MULTIPLIER = BUILDER
                .comment("Multiplies dragon damage outputs. (Default 6.0)")
                .defineInRange("defaultDmgMultiplier", 6.0, 0.1, 1000.0);

        DEFAULT_ARMOR_VALUE = BUILDER
                .comment("Flat armor points. (Default 30.0)")
                .defineInRange("defaultArmorValue", 30.0, 0.0, 100.0);

        BUILDER.pop();
        // build comes after pop so every value sits inside the closed section before SPEC is
        // frozen.
        SPEC = BUILDER.build();
    }
}
