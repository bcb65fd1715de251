/*
 * Defines a Forge config spec under a structure_blending section holding an on/off switch, a list
 * of structure ids never blended, and a slope irregularity value from 0 to 1. Each value is added
 * to the shared BUILDER in declaration order, and SPEC pops the section and builds last, so new
 * values must be declared above it.
 */
package com.wellevo.linggango.linggango_fixes.fixes.blend;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

public final class BlendConfig
{
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder().push("structure_blending");

    public static final ForgeConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Fills under floating structures, cuts the hill out of buried ones and slopes the ground into them. Only affects new chunks")
            .define("enabled", true);

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXCLUDED = BUILDER
            .comment("Structure ids that are never blended, like \"minecraft:village_plains\"")
            .defineListAllowEmpty(List.of("excluded"), List::of,
                    value -> value instanceof String id && ResourceLocation.m_135820_(id) != null);

    public static final ForgeConfigSpec.DoubleValue IRREGULARITY = BUILDER
            .comment("How uneven the blended slopes are. 0 gives smooth even slopes, 1 gives wavy edges and bumpy ground")
            .defineInRange("slope_irregularity", 1.0D, 0.0D, 1.0D);

    public static final ForgeConfigSpec SPEC = BUILDER.pop().build();

    private BlendConfig()
    {
    }
}
