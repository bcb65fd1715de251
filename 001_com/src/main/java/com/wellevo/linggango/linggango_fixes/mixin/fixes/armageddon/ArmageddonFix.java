/*
 * Intercepts ArmageddonModMod.queueServerWork so that each non-null action is queued wrapped in a
 * SafeRunnable. The original call is cancelled and the method is called again with the wrapper.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.armageddon;

import com.wellevo.linggango.linggango_fixes.util.SafeRunnable;

import net.mcreator.armageddonmod.ArmageddonModMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class ArmageddonFix {

    @Pseudo
    @Mixin(
            targets = "net.mcreator.armageddonmod.ArmageddonModMod",
            remap = false
    )
    public static class ArmageddonFixMixin {

        @Inject(
                method = "queueServerWork(ILjava/lang/Runnable;)V",
                at = @At("HEAD"),
                cancellable = true
        )
        private static void onQueueServerWork(int tick, Runnable action, CallbackInfo ci) {
            // The instanceof check stops recursion: the re-queued call carries a SafeRunnable, so
            // it falls through to the original body. Null actions also pass through unchanged.
            if (action != null && !(action instanceof SafeRunnable)) {
                ci.cancel();
                ArmageddonModMod.queueServerWork(tick, new SafeRunnable(action));
            }
        }
    }
}
