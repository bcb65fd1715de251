package com.wellevo.linggango.linggango_fixes.mixin.fixes.terracurio;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.confluence.mod.item.curio.combat.PaladinsShield;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import top.theillusivec4.curios.api.SlotContext;

/**
 * The Paladin's Shield only takes effect for server players that belong to a
 * scoreboard team.
 */
@Mixin(value = PaladinsShield.class, remap = false)
public abstract class TerraCurioPaladinsShieldTeamMixin {

    /**
     * A server player without a team takes the damage unchanged.
     */
    @Inject(method = "apply", at = @At("HEAD"), cancellable = true)
    private static void lf$requireRealTeamForRedirect(
            LivingEntity entity,
            DamageSource source,
            float damage,
            CallbackInfoReturnable<Float> cir
    ) {
        // Returning damage at HEAD skips the whole apply body, so none of the damage is
        // redirected. Entities that are not ServerPlayer go through unchanged.
        if (entity instanceof ServerPlayer player && player.m_5647_() == null) {
            cir.setReturnValue(damage);
        }
    }

    /**
     * The curio tick is skipped for a server player without a team.
     */
    @Inject(method = "curioTick", at = @At("HEAD"), cancellable = true)
    private void lf$requireRealTeamForBuff(SlotContext context, ItemStack stack, CallbackInfo ci) {
        LivingEntity entity = context.entity();
        // Only ServerPlayer is checked, so other living entities and client-side players still run
        // the original tick.
        if (entity instanceof ServerPlayer player && player.m_5647_() == null) {
            ci.cancel();
        }
    }
}
