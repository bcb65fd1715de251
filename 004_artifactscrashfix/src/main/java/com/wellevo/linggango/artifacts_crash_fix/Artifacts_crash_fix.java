/*
 * Declares a Forge mod entry class under its id; it holds no other logic.
 */
package com.wellevo.linggango.artifacts_crash_fix;

import net.minecraftforge.fml.common.Mod;

@Mod(Artifacts_crash_fix.MODID)
public class Artifacts_crash_fix {
    /**
     * Forge matches this id against the mod metadata when loading.
     */
    public static final String MODID = "artifacts_crash_fix";
}
