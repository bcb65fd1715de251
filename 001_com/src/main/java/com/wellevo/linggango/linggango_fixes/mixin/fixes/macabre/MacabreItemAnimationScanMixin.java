/*
 * Stops Macabre's per-player tick handler before it runs unless the tick is at START and one of
 * the player's two held stacks holds a GeoItem. In every other case the handler body is skipped
 * entirely.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.macabre;

import com.curseforge.macabre.init.ItemAnimationFactory;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.animatable.GeoItem;

@Mixin(value = ItemAnimationFactory.class, remap = false)
abstract class MacabreItemAnimationScanMixin {

    /**
     * The handler is static, so the injector is static as well; require = 0 lets loading continue
     * if the method signature is absent.
     */
    @Inject(
            method = "animatedItems(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void linggango_fixes$skipHeldItemCopiesWithoutAnimatedItem(TickEvent.PlayerTickEvent event, CallbackInfo callbackInfo) {
        // Run Macabre's scan only at tick start, and only when either hand holds a GeoItem.
        if (event.phase != TickEvent.Phase.START
                || !(event.player.m_21205_().m_41720_() instanceof GeoItem)
                && !(event.player.m_21206_().m_41720_() instanceof GeoItem)) {
            // Example: an END-phase tick is cancelled even when a GeoItem is held, because the
            // phase test alone makes the condition true.
            callbackInfo.cancel();
        }
    }
}
