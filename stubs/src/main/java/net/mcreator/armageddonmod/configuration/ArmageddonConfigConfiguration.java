// Stand-in for the Armageddon mod's ArmageddonConfigConfiguration: the config values this project reads.
package net.mcreator.armageddonmod.configuration;

import net.minecraftforge.common.ForgeConfigSpec;

public class ArmageddonConfigConfiguration {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.BooleanValue ARE_BOSSES_DESPAWNING_IF_A_PLAYER_IS_KILLED =
            BUILDER.define("areBossesDespawningIfAPlayerIsKilled", false);
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
