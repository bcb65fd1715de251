/*
 * Hooks the return of method_17907 in class_3977 and passes the class_2487 that call produced to
 * MaterialSubstitutions.substituteInChunk before the caller gets it.
 */
package com.wellevo.linggango.world_corruption_fixer.mixin;

import com.wellevo.linggango.world_corruption_fixer.MaterialSubstitutions;

import net.minecraft.class_2487;
import net.minecraft.class_3977;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Substitutes missing blocks in the chunk data returned by the chunk upgrade. */
@Mixin(class_3977.class)
public class ChunkUpgradeMixin {
    @Inject(method = "method_17907(Lnet/minecraft/class_2487;ILnet/minecraft/class_2487;)Lnet/minecraft/class_2487;", at = @At("RETURN"))
    private void worldfixer$substituteMissingBlocks(CallbackInfoReturnable<class_2487> cir) {
        // The return value is never replaced through cir, so the caller gets the same class_2487
        // object, and any substitution has to change that object in place.
        MaterialSubstitutions.substituteInChunk(cir.getReturnValue());
    }
}
