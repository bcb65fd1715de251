package com.wellevo.linggango.linggango_tweaks.mixin.composite;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * <p>Wraps the duration read in {@code PrimitiveTotem.finishUsingItem}: an infinite
 * effect (duration -1) that is ambient or hidden reports a duration of zero instead.
 */
@Mixin(targets = "io.github.rcneg.compositematerial.common.items.magicitems.PrimitiveTotem", remap = false)
abstract class PrimitiveTotemAbsorbTweak {
    /**
     * Only the duration read inside finishUsingItem is wrapped.
     */
    @WrapOperation(method = {"m_5922_", "finishUsingItem"}, require = 0, remap = false,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/effect/MobEffectInstance;m_19557_()I"))
    private int linggango$skipGrantedEffects(MobEffectInstance effect, Operation<Integer> original) {
        int duration = original.call(effect);
        // For example, an infinite ambient effect reports 0, an infinite visible non-ambient
        // effect still reports -1, and a finite 200 stays 200.
        return duration == -1 && (effect.m_19571_() || !effect.m_19572_()) ? 0 : duration;
    }
}
