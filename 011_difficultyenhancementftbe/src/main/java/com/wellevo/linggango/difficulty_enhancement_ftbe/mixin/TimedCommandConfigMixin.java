/*
 * Injects at the start of FTBEssentials' TimedCommandConfig.getCooldown and asks
 * FTBECooldownManager for a difficulty cooldown keyed by the config's name. A positive result
 * replaces the return value; otherwise the original method runs unchanged.
 */
package com.wellevo.linggango.difficulty_enhancement_ftbe.mixin;

import com.wellevo.linggango.difficulty_enhancement_ftbe.integration.ftbe.FTBECooldownManager;

import dev.ftb.mods.ftbessentials.config.TimedCommandConfig;
import dev.ftb.mods.ftbessentials.config.ToggleableConfig;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces FTBEssentials command cooldowns with the difficulty-defined ones, which are longer while
 * the Slow Travel modifier is active.
 */
@Mixin(value = TimedCommandConfig.class, remap = false)
public class TimedCommandConfigMixin {
    @Inject(method = "getCooldown", at = @At("HEAD"), cancellable = true)
    private void difficulty_enhancement_ftbe$difficultyCooldown(ServerPlayer player, CallbackInfoReturnable<Integer> cir) {
        // The cast goes through Object because the mixin class is not statically a
        // ToggleableConfig. At runtime this is the TimedCommandConfig instance, whose name is
        // matched against command names.
        int cooldown = FTBECooldownManager.difficultyCooldown(((ToggleableConfig) (Object) this).name, player);
        // A zero result (creative, ungated or enderchest) leaves FTBE's own cooldown in effect.
        if (cooldown > 0) cir.setReturnValue(cooldown);
    }
}
