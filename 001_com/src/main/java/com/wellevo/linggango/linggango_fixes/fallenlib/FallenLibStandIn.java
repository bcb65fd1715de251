/*
 * Registers an empty mod class under the id fallen_lib.
 */
package com.wellevo.linggango.linggango_fixes.fallenlib;

import net.minecraftforge.fml.common.Mod;

@Mod(FallenLibStandIn.MOD_ID)
public final class FallenLibStandIn {
    public static final String MOD_ID = "fallen_lib";
}
