/*
 * Lets DodgeGuard take precedence over the Iron's library damage-attribute handler on attack
 * events.
 */
package com.wellevo.linggango.linggango_tweaks.mixin.irons;

import com.wellevo.linggango.linggango_tweaks.combat.DodgeGuard;

import io.redspace.ironslib.attribute.AttributeEventsHandler;

import net.minecraftforge.event.entity.living.LivingAttackEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <p>Skips {@link AttributeEventsHandler#handleDamageAttributes} while {@link DodgeGuard}
 * reports the entity as defending.
 */
@Mixin(value = AttributeEventsHandler.class, remap = false)
public abstract class IronsDodgeGuardMixin {
    @Inject(method = "handleDamageAttributes", at = @At("HEAD"), cancellable = true)
    private static void linggango$skillFirst(LivingAttackEvent event, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole handler for that event while the entity is defending;
        // otherwise it runs unchanged. The injector is static because the target method is static.
        if (DodgeGuard.defending(event.getEntity())) ci.cancel();
    }
}
