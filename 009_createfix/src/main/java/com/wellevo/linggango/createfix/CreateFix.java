package com.wellevo.linggango.createfix;

import net.minecraftforge.fml.common.Mod;

/**
 * Forge constructs this class once when it loads the mod with id "createfix".
 */
@Mod("createfix")
public class CreateFix {

    public CreateFix() {
        // All mod behaviour is delivered through the mixin package
        // (com.wellevo.linggango.createfix.mixin).
    }
}
