/*
 * Cancels TheEndEffect's clientProgramTick at its start whenever
 * AberrationDistortionPostEffect.INSTANCE is still null, so the tick runs only after that instance
 * exists.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.revelationfix;

import com.mega.revelationfix.client.screen.post.custom.AberrationDistortionPostEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pseudo lets this mixin load even when the target class is absent, so the target is named by
 * string.
 */
@Pseudo
@Mixin(
        targets = "com.mega.revelationfix.client.screen.post.custom.TheEndEffect",
        remap = false
)
public abstract class TheEndEffectNullInstanceFixMixin {

    /**
     * Setting require and expect to zero means a missing clientProgramTick simply goes unpatched,
     * without an error.
     */
    @Inject(
            method = "clientProgramTick",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0,
            expect = 0
    )
    private static void linggango_fixes$skipUninitialisedPostEffects(CallbackInfo ci) {
        if (AberrationDistortionPostEffect.INSTANCE == null) {
            ci.cancel();
        }
    }
}
