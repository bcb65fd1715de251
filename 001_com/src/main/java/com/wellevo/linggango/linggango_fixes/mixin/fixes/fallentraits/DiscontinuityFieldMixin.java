/*
 * Takes over both curio hooks of the Universal Point of Discontinuity. Each hook cancels at its
 * head, so the upstream body never runs. On the server, ticking passes the wearer and the stack's
 * stored mode to DiscontinuityField.tick. Unequipping calls DiscontinuityField.release. On the
 * client, or with no wearer, both hooks do nothing.
 */
package com.wellevo.linggango.linggango_fixes.mixin.fixes.fallentraits;

import com.wellevo.linggango.linggango_fixes.fixes.fallentraits.DiscontinuityField;

import net.kayn.fallen_traits.content.item.curio.UniversalPointOfDiscontinuity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.api.SlotContext;

/** Replaces the Universal Point of Discontinuity's curio behaviour with {@link DiscontinuityField}. */
@Mixin(value = UniversalPointOfDiscontinuity.class, remap = false)
public abstract class DiscontinuityFieldMixin {

	/** Full override: ticks the field on the server using the stack's stored mode. */
	@Inject(method = "curioTick", at = @At("HEAD"), cancellable = true)
	private void linggango$tick(SlotContext slotContext, ItemStack stack, CallbackInfo ci) {
		// Cancel comes before the server check, so the upstream tick is skipped on the client as
		// well.
		ci.cancel();
		LivingEntity wearer = slotContext.entity();
		if (wearer == null || !(wearer.level() instanceof ServerLevel server)) {
			return;
		}
		// A stack with no tag gets mode 0, which is also what getInt returns when the key is
		// absent.
		int mode = stack.getTag() == null ? 0 : stack.getTag().getInt("mode");
		DiscontinuityField.tick(server, wearer, mode);
	}

	/** Full override: releases the wearer's field on unequip. */
	@Inject(method = "onUnequip", at = @At("HEAD"), cancellable = true)
	private void linggango$unequip(SlotContext slotContext, ItemStack newStack, ItemStack stack, CallbackInfo ci) {
		// This also cancels unconditionally, so the original unequip logic never runs on either
		// side.
		ci.cancel();
		LivingEntity wearer = slotContext.entity();
		if (wearer != null && wearer.level() instanceof ServerLevel server) {
			DiscontinuityField.release(server, wearer);
		}
	}
}
