/*
 * Cataclysm mixin that rewrites an integer literal inside the Ignitium armor's key-packet handler;
 * @Pseudo lets it load when that class is absent.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.cataclysm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * <p>Raises the helmet's brand cap in {@code onKeyPacket} from the constant 2 to 4.
 */
@Pseudo
@Mixin(targets = "com.github.L_Ender.cataclysm.items.Ignitium_Armor", remap = false)
abstract class IgnitiumHelmetStackTweak {
    @ModifyConstant(method = "onKeyPacket", constant = @Constant(intValue = 2), require = 0, remap = false)
    private int linggango$brandUpToFive(int max) {
        // Every literal 2 in onKeyPacket becomes 4, and the incoming value is ignored.
        return 4;
    }
}
