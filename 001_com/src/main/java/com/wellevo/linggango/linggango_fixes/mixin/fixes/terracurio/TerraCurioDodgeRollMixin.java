package com.wellevo.linggango.linggango_fixes.mixin.fixes.terracurio;

import net.minecraft.world.entity.LivingEntity;

import org.confluence.mod.misc.ModAttributes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Remembers the last {@link ModAttributes#applyDodge} result per entity and
 * tick, so repeated calls for the same entity within one tick reuse the first
 * roll instead of rolling again.
 */
@Mixin(value = ModAttributes.class, remap = false)
public abstract class TerraCurioDodgeRollMixin {

    /**
     * These statics hold a single entry shared by every caller. A call for another entity in
     * between overwrites it, so alternating entities roll again.
     */
    @Unique private static int lf$lastEntityId = -1;
    @Unique private static int lf$lastTick = -1;
    @Unique private static boolean lf$lastResult;

    @Inject(method = "applyDodge", at = @At("HEAD"), cancellable = true)
    private static void lf$reuseDodgeRoll(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        if (entity.m_19879_() == lf$lastEntityId && entity.f_19797_ == lf$lastTick) {
            cir.setReturnValue(lf$lastResult);
        }
    }

    @Inject(method = "applyDodge", at = @At("RETURN"))
    private static void lf$storeDodgeRoll(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // Runs only when the original body returns; a cached answer from the HEAD hook skips it,
        // so the stored entry stays unchanged.
        lf$lastEntityId = entity.m_19879_();
        lf$lastTick = entity.f_19797_;
        lf$lastResult = cir.getReturnValue();
    }
}
