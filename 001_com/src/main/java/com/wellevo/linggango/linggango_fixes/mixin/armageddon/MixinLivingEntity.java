/*
 * Wraps LivingEntity.die so the entity stays on ArmageddonHelper's stack for the whole death call,
 * where handlers without an entity argument can reach it through peek.
 */
package com.wellevo.linggango.linggango_fixes.mixin.armageddon;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.wellevo.linggango.linggango_fixes.fixes.ArmageddonHelper;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Keeps the dying entity on the ArmageddonHelper stack while its die call runs.
 */
@Mixin(LivingEntity.class)
class MixinLivingEntity {
    @WrapMethod(method = "die(Lnet/minecraft/world/damagesource/DamageSource;)V")
    private void aroundDeath(DamageSource source, Operation<Void> original) {
        ArmageddonHelper.push((LivingEntity) (Object) this);
        try {
            original.call(source);
        } finally {
            // Popping in finally keeps pushes and pops balanced even when die throws, so no stale
            // entry is left on the stack.
            ArmageddonHelper.pop();
        }
    }
}
