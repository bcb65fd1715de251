/*
 * Throttles PlayerTrigger.trigger per player by letting one call through and cancelling the next
 * locationSkipTicks calls. Each trigger instance keeps its own countdown map, registered with
 * ThrottleMaps so that a player's entry is removed on logout.
 */
package com.wellevo.linggango.fastvancements.mixin;

import com.wellevo.linggango.fastvancements.core.FastvancementsConfig;
import com.wellevo.linggango.fastvancements.core.ThrottleMaps;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerTrigger.class)
public abstract class PlayerTriggerMixin {

    @Unique private final Map<UUID, Integer> fastvancements$skipTicks = ThrottleMaps.track(new HashMap<>());

    @Inject(method = "trigger(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("HEAD"), cancellable = true)
    private void fastvancements$throttleTrigger(ServerPlayer player, CallbackInfo ci) {
        if (!FastvancementsConfig.locationTickOpt) return;

        int skip = FastvancementsConfig.locationSkipTicks;
        // A skip of 0 or less leaves every call to vanilla.
        if (skip <= 0) return;

        UUID id = player.getUUID();
        int ticksRemaining = fastvancements$skipTicks.getOrDefault(id, 0);
        // Example with skip 10: the first call runs and stores 10, the next ten calls are
        // cancelled counting down to 0, and the twelfth runs again, so one call in eleven reaches
        // vanilla.
        if (ticksRemaining > 0) {
            fastvancements$skipTicks.put(id, ticksRemaining - 1);
            ci.cancel();
        } else {
            fastvancements$skipTicks.put(id, skip);
        }
    }
}
