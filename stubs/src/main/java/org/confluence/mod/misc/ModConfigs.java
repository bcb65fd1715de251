// Stand-in for the Confluence mod's ModConfigs: the config values this project reads.
package org.confluence.mod.misc;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfigs {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.DoubleValue LUCKY_HORSESHOE = BUILDER.defineInRange("luckyHorseshoe", 0.0, 0.0, 1024.0);
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
