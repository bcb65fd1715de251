package com.wellevo.linggango.linggango_tweaks.mixin.cataclysm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * <p>{@code ServerEventHandler.onLivingDamage} ignites with a 0.5 chance; this replaces
 * that chance with 1.0 so it always ignites.
 */
@Pseudo
@Mixin(targets = "com.github.L_Ender.cataclysm.event.ServerEventHandler", remap = false)
abstract class IgnitiumLeggingsIgniteTweak {
    /**
     * Every float 0.5 in onLivingDamage becomes 1.0; require = 0 leaves the method untouched when
     * that constant is absent.
     */
    @ModifyConstant(method = "onLivingDamage(Lnet/minecraftforge/event/entity/living/LivingDamageEvent;)V",
            constant = @Constant(floatValue = 0.5F), require = 0, remap = false)
    private float linggango$alwaysIgnite(float chance) {
        return 1.0F;
    }
}
