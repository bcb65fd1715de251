/*
 * Makes MemoryAccessor.set with a null value call the shadowed m_257971_ on the same instance and
 * skip the normal set body.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.ai;

import net.minecraft.world.entity.ai.behavior.declarative.MemoryAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MemoryAccessor.class)
public abstract class MixinMemoryAccessor<F, Value> {
    @Shadow
    public abstract void m_257971_();

    // A null value erases the memory instead of being set
    @Inject(method = "set", at = @At("HEAD"), cancellable = true)
    private void linggango$preventNullMemorySet(Value pValue, CallbackInfo ci) {
        if (pValue == null) {
            m_257971_();
            // Cancelling after that call means the original set body never receives the null.
            ci.cancel();
        }
    }
}
