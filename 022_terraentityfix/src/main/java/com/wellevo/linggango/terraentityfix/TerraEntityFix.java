package com.wellevo.linggango.terraentityfix;

import net.minecraftforge.fml.common.Mod;

/**
 * Main mod class for Terra Entity Fix.
 */
@Mod("terraentityfix")
public class TerraEntityFix {

    /**
     * Nothing is registered here; all behaviour comes from the mixin.
     */
    public TerraEntityFix() {
    }

}
