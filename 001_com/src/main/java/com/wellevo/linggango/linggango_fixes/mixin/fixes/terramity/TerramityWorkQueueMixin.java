/*
 * Raises any delay below one tick that is passed to TerramityMod.queueServerWork up to one, before
 * the method body runs.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.terramity;

import net.mcreator.terramity.TerramityMod;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = TerramityMod.class, remap = false)
public class TerramityWorkQueueMixin {
    // Queued server work waits at least one tick.
    @ModifyVariable(method = "queueServerWork(ILjava/lang/Runnable;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static int linggango_fixes$clampDelay(int tick) {
        // ordinal 0 picks the first int argument, the delay. For example, 0 or -5 becomes 1, while
        // 20 stays 20.
        return Math.max(1, tick);
    }
}
