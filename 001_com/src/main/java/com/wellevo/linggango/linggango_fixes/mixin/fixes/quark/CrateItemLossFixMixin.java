package com.wellevo.linggango.linggango_fixes.mixin.fixes.quark;

import net.minecraftforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.violetmoon.quark.addons.oddities.block.be.CrateBlockEntity;
import org.violetmoon.quark.addons.oddities.capability.CrateItemHandler;

/**
 * Gives {@link CrateBlockEntity} one stable, lazily created item handler, returned both by
 * {@code itemHandler()} and by the unsided capability handler, instead of separate instances.
 */
@Mixin(CrateBlockEntity.class)
public class CrateItemLossFixMixin {

    /** The single persistent, lazily-created handler shared by all accessors. */
    @Unique
    private CrateItemHandler linggango$crateHandler;

    /**
     * Created on first call and never replaced afterwards, so every caller gets the same handler
     * and the same contents.
     */
    @Unique
    private CrateItemHandler linggango$handler() {
        if (linggango$crateHandler == null) {
            linggango$crateHandler = new CrateItemHandler();
        }
        return linggango$crateHandler;
    }

    /** Makes {@code itemHandler()} return the stable instance. */
    @Inject(method = "itemHandler", at = @At("HEAD"), cancellable = true, remap = false)
    private void linggango$stableItemHandler(CallbackInfoReturnable<CrateItemHandler> cir) {
        // Setting a return value at HEAD cancels the call, so the original itemHandler body never
        // runs.
        cir.setReturnValue(this.linggango$handler());
    }

    /** Makes the unsided capability handler the same stable instance. */
    @Inject(method = "createUnSidedHandler", at = @At("HEAD"), cancellable = true, remap = false)
    private void linggango$stableCapability(CallbackInfoReturnable<IItemHandler> cir) {
        // Returns the same instance as itemHandler(), so capability users and direct callers share
        // one inventory.
        cir.setReturnValue(this.linggango$handler());
    }
}
