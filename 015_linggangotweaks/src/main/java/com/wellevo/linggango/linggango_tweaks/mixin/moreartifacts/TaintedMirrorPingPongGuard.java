package com.wellevo.linggango.linggango_tweaks.mixin.moreartifacts;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// MoreArtifacts' damage handler reflects damage back to the attacker through LivingEntity.hurt, which can
// re-enter the same handler and reflect again without end. This guard makes sure a reflected hit never
// reflects again; the first hit still fires, so only the nested echo is silenced.
@Pseudo
@Mixin(targets = "net.gobies.moreartifacts.event.DamageEvents", remap = false)
public abstract class TaintedMirrorPingPongGuard {

    /**
     * One static flag covers every call. A nested call is cancelled at its head before it reaches
     * the wrapped hurt, so the wrap never re-enters and a boolean is enough where a depth counter
     * might seem needed.
     */
    @Unique
    private static boolean linggango$reflecting;

    // A hit that arrives while a reflection is already being dealt is the bounce coming back; ignore it.
    @Inject(method = "onLivingHurt", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void linggango$noNestedReflect(LivingHurtEvent event, CallbackInfo ci) {
        // require = 0 on both injects means the mixin applies nothing if the handler or call is
        // absent. @Pseudo lets the target class itself be absent.
        if (linggango$reflecting) ci.cancel();
    }

    // Flag the reflected-damage dealing window: any hit landed while it is true is a reflection echo, not
    // an attack, and the head inject above drops it on entry. try/finally clears the flag even if damage
    // throws, so a single bad hit cannot latch the guard shut.
    @WrapOperation(
            method = "onLivingHurt",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z"),
            require = 0,
            remap = false
    )
    private static boolean linggango$markReflect(LivingEntity attacker, DamageSource source, float amount, Operation<Boolean> original) {
        // This must be set before the call, because hurt can re-enter onLivingHurt synchronously
        // and the head check has to see it already true.
        linggango$reflecting = true;
        try {
            // m_6469_ is the SRG name of hurt. With remap = false it is written literally and is
            // not remapped.
            return original.call(attacker, source, amount);
        } finally {
            linggango$reflecting = false;
        }
    }
}
