/*
 * Answers ClientTickRateTracker lookups and rate queries at the method head when Citadel's work
 * would not change the result. getForClient is wrapped twice: the head injection returns a
 * ClientTrackerCache hit, and the return injection stores every non-null result. The pitch and
 * tick-rate overrides apply only while the tracker's tickRateModifierList is empty and fall
 * through to Citadel otherwise.
 */
package com.wellevo.lightercitadel.mixin.client;

import com.github.alexthe666.citadel.client.tick.ClientTickRateTracker;
import com.github.alexthe666.citadel.server.tick.TickRateTracker;
import com.wellevo.lightercitadel.LighterCitadelConfig;
import com.wellevo.lightercitadel.client.ClientTrackerCache;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side tick-rate tracker reads that run every frame.
 */
@Mixin(value = ClientTickRateTracker.class, remap = false)
public abstract class ClientTickRateTrackerMixin {

    /**
     * Returns the cached tracker for {@code mc} when one exists.
     */
    @Inject(method = "getForClient", at = @At("HEAD"), cancellable = true)
    private static void lightercitadel$getCached(Minecraft mc, CallbackInfoReturnable<ClientTickRateTracker> cir) {
        if (!LighterCitadelConfig.cacheClientTracker) return;
        ClientTickRateTracker cached = ClientTrackerCache.lookup(mc);
        if (cached != null) cir.setReturnValue(cached);
    }

    /**
     * Storing is not gated by cacheClientTracker, so the cache keeps filling even while lookups
     * from it are switched off.
     */
    @Inject(method = "getForClient", at = @At("RETURN"))
    private static void lightercitadel$storeInCache(Minecraft mc, CallbackInfoReturnable<ClientTickRateTracker> cir) {
        ClientTickRateTracker result = cir.getReturnValue();
        if (result != null) {
            ClientTrackerCache.store(mc, result);
        }
    }

    @Inject(method = "modifySoundPitch", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$fastSoundPitch(SoundInstance sound, CallbackInfoReturnable<Float> cir) {
        if (LighterCitadelConfig.fastSoundPitch && lightercitadel$noModifiers()) {
            // A fixed pitch of 1.0F, applied only when the modifier list is empty.
            cir.setReturnValue(1.0F);
        }
    }

    @Inject(method = "getClientTickRate", at = @At("HEAD"), cancellable = true)
    private void lightercitadel$fastClientTickRate(CallbackInfoReturnable<Float> cir) {
        // Uses the fastSoundPitch flag, the same flag as the pitch override above, rather than a
        // flag of its own.
        if (LighterCitadelConfig.fastSoundPitch && lightercitadel$noModifiers()) {
            cir.setReturnValue(50.0F);
        }
    }

    @Unique
    private boolean lightercitadel$noModifiers() {
        // Cast through Object because the mixin class has no type relation to the tracker at
        // compile time. Only the modifier list is checked, not specialTickRateEntities.
        return ((TickRateTracker) (Object) this).tickRateModifierList.isEmpty();
    }
}
