/*
 * Cancels Entity.refreshDimensions() at its head whenever EntityTickCostFix reports that the
 * refresh for this entity would change nothing.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.macabre;

import com.wellevo.linggango.linggango_fixes.fixes.macabre.EntityTickCostFix;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
abstract class MacabreEntityDimensionRefreshMixin {

    @Inject(method = "refreshDimensions()V", at = @At("HEAD"), cancellable = true)
    private void linggango_fixes$skipUnchangedMacabreDimensions(CallbackInfo callbackInfo) {
        // The double cast through Object is the usual way to treat the mixin instance as the
        // Entity it is applied to.
        if (EntityTickCostFix.isRedundantDimensionRefresh((Entity) (Object) this)) {
            callbackInfo.cancel();
        }
    }
}
