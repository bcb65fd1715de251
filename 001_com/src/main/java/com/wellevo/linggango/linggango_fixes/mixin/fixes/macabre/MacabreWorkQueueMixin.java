/*
 * Replaces Macabre's delayed server work queue with WorkQueueFix. The first injector intercepts
 * queueServerWork and hands the delay and task to WorkQueueFix.schedule. The second cancels
 * Macabre's tick-event body and calls WorkQueueFix.drain instead. Together they mean Macabre's own
 * queue is never filled or drained, and all delayed work goes through WorkQueueFix.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.macabre;

import com.curseforge.macabre.MacabreMod;
import com.wellevo.linggango.linggango_fixes.fixes.macabre.WorkQueueFix;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MacabreMod.class, remap = false)
abstract class MacabreWorkQueueMixin {

    @Inject(method = "queueServerWork(ILjava/lang/Runnable;)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void linggango_fixes$scheduleWorkByDueTick(int tick, Runnable action, CallbackInfo callbackInfo) {
        // Cancelling before the thread check means work queued from any non-server thread is
        // discarded and never runs.
        callbackInfo.cancel();
        // Only work queued from the server thread is scheduled.
        if (Thread.currentThread().getThreadGroup() == SidedThreadGroups.SERVER) {
            WorkQueueFix.schedule(tick, action);
        }
    }

    /**
     * Non-static, because Macabre's tick method runs on the mod instance.
     */
    @Inject(method = "tick(Lnet/minecraftforge/event/TickEvent$ServerTickEvent;)V", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void linggango_fixes$drainWorkQueueWithoutQuadraticRemoval(TickEvent.ServerTickEvent event, CallbackInfo callbackInfo) {
        // Replace Macabre's queue drain with the scheduled queue's.
        callbackInfo.cancel();
        WorkQueueFix.drain(event);
    }
}
