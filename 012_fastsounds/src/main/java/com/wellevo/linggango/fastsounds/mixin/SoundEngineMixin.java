/*
 * Hooks the client sound engine at three points: before a sound is played, when the listener is
 * updated from the camera, and where each channel handle is checked for being stopped. The play
 * hook asks the shared SoundOptimizer whether to keep a sound. Once the number of entries in
 * f_120226_ reaches the configured cap, it has the optimizer pick an active sound to stop. The
 * other two hooks skip listener updates for an unchanged camera and spread stop checks across
 * calls. Each hook is gated by Config's static fields.
 */
package com.wellevo.linggango.fastsounds.mixin;

import com.wellevo.linggango.fastsounds.Config;
import com.wellevo.linggango.fastsounds.Fastsounds;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SoundEngine.class, priority = 999)
public abstract class SoundEngineMixin {

    @Shadow @Final private Map<SoundInstance, ?> f_120226_;
    @Shadow private int f_120225_;
    @Shadow public abstract void m_120274_(SoundInstance sound);

    /**
     * Sounds already chosen for eviction, compared by identity rather than equals. The set is
     * passed to getSoundToEvict and pruned on each play call once a sound is no longer a key of
     * f_120226_.
     */
    @Unique private final Set<SoundInstance> fastsounds$pendingEvictions = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * NaN makes the first updateSource call fail the cache check, so the listener is always set
     * once before throttling can begin.
     */
    @Unique private double fastsounds$lastCamX = Double.NaN, fastsounds$lastCamY = Double.NaN, fastsounds$lastCamZ = Double.NaN;
    @Unique private float fastsounds$lastLookX, fastsounds$lastLookY, fastsounds$lastLookZ;
    @Unique private float fastsounds$lastUpX, fastsounds$lastUpY, fastsounds$lastUpZ;

    @Inject(method = "play", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/resources/sounds/SoundInstance;getSound()Lnet/minecraft/client/resources/sounds/Sound;"), cancellable = true)
    private void fastsounds$onPlaySound(SoundInstance sound, CallbackInfo ci) {
        if (sound == null) return;
        if (Minecraft.m_91087_().m_91104_()) return;

        // Counted before any filtering, so sounds that are later dropped are counted as well.
        Fastsounds.OPTIMIZER.recordSoundProcessed();

        try {
            // Pruning runs before eviction, so the pending set lists only sounds still present in
            // f_120226_. Any exception here is swallowed and play continues.
            fastsounds$pendingEvictions.removeIf(s -> !f_120226_.containsKey(s));
        } catch (Exception ignored) {}

        if (Config.enableDynamicMixing) {
            // Cancelling at this injection point ends the original play before its getSound call,
            // so the sound is never started.
            if (!Fastsounds.OPTIMIZER.shouldPlaySound(sound)) {
                ci.cancel();
                return;
            }
        }

        int activeCount = 0;
        // If reading the size throws, the count stays 0 and the cap branch is skipped.
        try { activeCount = f_120226_.size(); } catch (Exception ignored) {}

        // With the default cap of 230, a play call that finds 230 or more entries must free a
        // slot. A chosen victim is passed to m_120274_, while no victim or an optimizer error
        // drops the new sound instead.
        if (activeCount >= Config.maxConcurrentSounds) {
            SoundInstance soundToKill = null;

            try {
                soundToKill = Fastsounds.OPTIMIZER.getSoundToEvict(f_120226_.keySet(), fastsounds$pendingEvictions, sound);
            } catch (Exception e) {
                ci.cancel();
                return;
            }

            if (soundToKill != null) {
                // Recording the victim lets the optimizer see it on later calls until it leaves
                // f_120226_.
                try { fastsounds$pendingEvictions.add(soundToKill); } catch (Exception ignored) {}
                this.m_120274_(soundToKill);
            } else {
                ci.cancel();
            }
        }
    }

    @Inject(method = "updateSource", at = @At("HEAD"), cancellable = true)
    private void fastsounds$throttleUpdateSource(Camera camera, CallbackInfo ci) {
        if (!Config.enableCameraThrottle) return;
        // With no camera, or when m_90593_ returns false, the original update runs and the cache
        // is left unchanged.
        if (camera == null || !camera.m_90593_()) return;

        Vec3 pos = camera.m_90583_();
        Vector3f look = camera.m_253058_();
        Vector3f up = camera.m_253028_();

        // Skip the listener update when the camera has neither moved nor turned
        if (!Double.isNaN(fastsounds$lastCamX) &&
                Math.abs(fastsounds$lastCamX - pos.f_82479_) < 0.0001 &&
                Math.abs(fastsounds$lastCamY - pos.f_82480_) < 0.0001 &&
                Math.abs(fastsounds$lastCamZ - pos.f_82481_) < 0.0001 &&
                Math.abs(fastsounds$lastLookX - look.x()) < 0.0001f &&
                Math.abs(fastsounds$lastLookY - look.y()) < 0.0001f &&
                Math.abs(fastsounds$lastLookZ - look.z()) < 0.0001f &&
                Math.abs(fastsounds$lastUpX - up.x()) < 0.0001f &&
                Math.abs(fastsounds$lastUpY - up.y()) < 0.0001f &&
                Math.abs(fastsounds$lastUpZ - up.z()) < 0.0001f) {
            ci.cancel();
            return;
        }

        // The cache is updated only on calls that let the original run. Drift below 0.0001 per
        // call therefore adds up against the last applied pose and eventually lets an update
        // through.
        fastsounds$lastCamX = pos.f_82479_;
        fastsounds$lastCamY = pos.f_82480_;
        fastsounds$lastCamZ = pos.f_82481_;

        fastsounds$lastLookX = look.x();
        fastsounds$lastLookY = look.y();
        fastsounds$lastLookZ = look.z();

        fastsounds$lastUpX = up.x();
        fastsounds$lastUpY = up.y();
        fastsounds$lastUpZ = up.z();
    }

    @Redirect(method = "tickNonPaused", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/sounds/ChannelAccess$ChannelHandle;isStopped()Z"))
    private boolean fastsounds$staggeredIsStopped(ChannelAccess.ChannelHandle handle) {
        // When disabled, the hook behaves exactly like the original call.
        if (!Config.enableStaggeredStopped) return handle.m_120151_();

        // Close to the sound limit every handle is queried each tick
        int activeCount = 0;
        try { activeCount = f_120226_.size(); } catch (Exception ignored) {}
        // Example: the default cap of 230 gives a threshold of 210, while the minimum cap of 8
        // gives -12, so every handle is then queried directly.
        if (activeCount >= Config.maxConcurrentSounds - 20) {
            return handle.m_120151_();
        }

        // Otherwise each handle is queried only on its own tick of the interval and reported as playing in between
        if (Math.floorMod(f_120225_ + handle.hashCode(), Config.staggeredTickInterval) == 0) {
            return handle.m_120151_();
        }

        return false;
    }
}
